/*
 * Robolectric tests for the restaurant list tab, the map tab and the sliding category menu, each
 * run from the home screen with a device location fixed in setUp. Results arrive asynchronously,
 * so tests wait on row counts or marker counts instead of sleeping a fixed time. Touch helpers
 * turn drags and taps into MotionEvent sequences, and map helpers convert LatLng to screen points
 * through the map's projection. Reflection reads the main looper's private message list, which
 * lets a test hold back an HTTP answer, and the map's private marker list. The stale-answer check
 * depends on order: a refresh answer is captured, removed and re-posted after the answer of a
 * search that started later.
 */
package com.ellenix.ui.restaurant;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.session.AppPreferences;
import com.handmark.pulltorefresh.library.PullAndLoadListView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.TouchableWrapper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantsTest {

	/**
	 * Fixing the location before each test keeps the distances and the set of restaurants near the
	 * device the same from run to run.
	 */
	@Before
	public void setUp() {
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
	}

	/** J2: the list tab pages the restaurants near the device, refreshes and opens a menu. */
	@Test
	public void listPagesRefreshesAndOpensMenu() {
		RestaurantActivity activity = openRestaurants(false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listViewParent).getVisibility());
		PullAndLoadListView pull = (PullAndLoadListView) activity.findViewById(R.id.pull_loadmore_list_view);
		ListView list = pull.getRefreshableView();
		// The first page has 10 rows; the next page brings the total to 12.
		TestRun.waitUntil(() -> rows(list) == 10);
		assertEquals("Golden Gate Noodle House", rowText(list, 0, R.id.restaurantName));
		// The distance is shown in miles in the row's info text.
		assertEquals("0.25 mi", rowText(list, 0, R.id.restaurentInfo));

		scrollToEnd(list);
		TestRun.waitUntil(() -> rows(list) == 12);
		assertEquals("Burger Republic", rowText(list, 11, R.id.restaurantName));

		pull.setRefreshing();
		// A refresh drops the second page and returns to the first 10 rows.
		TestRun.waitUntil(() -> rows(list) == 10 && !pull.isRefreshing());

		TestRun.settle();
		// Position 1 opens the first restaurant because the pull list has a header row ahead of
		// it, the same header that rows and rowText account for.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity menu = TestRun.next(activity);
		assertEquals("Golden Gate Noodle House", ((TextView) menu.findViewById(R.id.restaurant_title)).getText().toString());
	}

	/** J2 rules: paging stops at the total, a superseded answer is dropped, errors and no matches show. */
	@Test
	public void listStopsAtTotalDropsStaleAnswersAndShowsFailures() throws IOException {
		RestaurantActivity activity = openRestaurants(false);
		PullAndLoadListView pull = (PullAndLoadListView) activity.findViewById(R.id.pull_loadmore_list_view);
		ListView list = pull.getRefreshableView();
		// This view shows while the next page loads and goes back to GONE when the page is in.
		View loading = activity.findViewById(R.id.loading_view);
		TestRun.waitUntil(() -> rows(list) == 10);
		scrollToEnd(list);
		TestRun.waitUntil(() -> rows(list) == 12 && loading.getVisibility() == View.GONE);
		TestRun.settle();
		// The list already holds all 12 rows, so dragging far past its end asks for no further
		// page and the loading view stays hidden.
		drag(list, list.getWidth() / 2, list.getHeight() - 10, list.getWidth() / 2, -2 * list.getHeight());
		assertEquals(View.GONE, loading.getVisibility()); // no page after the last

		// A refresh is answered after a keyword search that started later.
		pull.setRefreshing();
		// The refresh's answer is caught while still queued; its callback and target handler are
		// kept so it can be replayed later.
		Message refreshed = awaitAnswers(1).get(0);
		Runnable late = refreshed.getCallback();
		Handler ui = refreshed.getTarget();
		setKeyword(activity, "sushi");
		// Closing the menu that setKeyword opened applies the keyword, starting a search after the
		// refresh.
		activity.onClickToMenu(null);
		awaitAnswers(2);
		// Removing the refresh answer and posting it again puts it behind the search's answer, so
		// the older answer is handled last; one sushi row remaining shows it was dropped.
		ui.removeCallbacks(late);
		ui.post(late);
		TestRun.settle();
		assertEquals(1, rows(list));
		assertEquals("Ferry Plaza Sushi", rowText(list, 0, R.id.restaurantName));
		// The dropped answer still ends the refresh indicator.
		assertFalse(pull.isRefreshing());

		ProxySelector network = ProxySelector.getDefault();
		// Every request now goes through a proxy on a port where nothing listens; the finally
		// block restores the previous selector so later tests still reach the server.
		ProxySelector.setDefault(deadNetwork());
		try {
			pull.setRefreshing();
			TestRun.waitUntil(() -> !pull.isRefreshing());
		} finally {
			ProxySelector.setDefault(network);
		}
		assertEquals(activity.getString(R.string.error_network_connection), ShadowToast.getTextOfLatestToast());
		// After the failure the loading view is hidden again, next to the network-error toast.
		assertEquals(View.GONE, loading.getVisibility());

		setKeyword(activity, "nothing like this");
		activity.onClickToMenu(null);
		// No matches leave 0 rows, and the list's empty view then shows the no-results message.
		TestRun.waitUntil(() -> rows(list) == 0);
		TestRun.settle();
		assertTrue(list.getEmptyView().isShown());
		assertEquals("No restaurants found.", ((TextView) list.getEmptyView().findViewById(R.id.mes_empty)).getText().toString());
	}

	/** J3: the map tab (the first view when so set) shows pins, info windows and follows pans. */
	@Test
	public void mapShowsPinsInfoWindowAndFollowsPans() {
		// Type 0 makes the map the first view; radius false searches around the camera centre
		// instead of the user's miles.
		AppPreferences.INSTANCE.saveTypeViewRestaurant(0);
		AppPreferences.INSTANCE.saveRadiusRes(false);
		RestaurantActivity activity = openRestaurants(false);
		assertEquals(View.GONE, activity.findViewById(R.id.listViewParent).getVisibility());
		GoogleMap map = map(activity);
		// Every restaurant near the device gets a pin, 12 in all, and the icon depends on its kind
		// and promotion.
		TestRun.waitUntil(() -> markers(map).size() == 12);
		assertEquals(R.drawable.ic_pin_foodtruck, marker(map, "Green Truck Salads").getIcon().getResourceId());
		assertEquals(R.drawable.ic_pin_foodtruck_promotion, marker(map, "Mission Taco Truck").getIcon().getResourceId());
		assertEquals(R.drawable.ic_pin_catering, marker(map, "Bay Catering Co.").getIcon().getResourceId());
		assertEquals(R.drawable.ic_pin_pickup, marker(map, "Ferry Plaza Sushi").getIcon().getResourceId());
		LatLng sushi = marker(map, "Ferry Plaza Sushi").getPosition();
		LatLng coffee = marker(map, "Embarcadero Coffee").getPosition();
		assertNotEquals(sushi, coffee);
		// The two pins end up exactly 0.00002 apart in latitude, with a tolerance of 1e-6.
		assertEquals(0.00002, Math.abs(sushi.latitude - coffee.latitude), 1e-6);

		// Touches go to the map through its TouchableWrapper, found by descending from the
		// fragment's view.
		ViewGroup wrapper = touchableWrapper(activity.getSupportFragmentManager().findFragmentById(R.id.mapview).getView());
		tapMarker(wrapper, map, "Nob Hill Bistro");
		assertEquals("Nob Hill Bistro", ((TextView) wrapper.findViewById(R.id.title)).getText().toString());
		assertEquals("1000 California St, San Francisco, CA 94108", ((TextView) wrapper.findViewById(R.id.snippet)).getText().toString());

		panTo(wrapper, map, new LatLng(37.445, -122.162));
		// With the radius around the camera centre, panning to the new spot reloads the pins,
		// leaving only the one restaurant near that point.
		TestRun.waitUntil(() -> markers(map).size() == 1);
		tapMarker(wrapper, map, "Palo Alto Dumplings");
		// The info window is the second child of the wrapper's first child.
		View window = ((ViewGroup) wrapper.getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, window.getVisibility());
		// Tapping the middle of the info window opens that restaurant's menu.
		tapAt(wrapper, window.getLeft() + window.getWidth() / 2, window.getTop() + window.getHeight() / 2);
		Activity menu = TestRun.next(activity);
		assertEquals("Palo Alto Dumplings", ((TextView) menu.findViewById(R.id.restaurant_title)).getText().toString());
	}

	/** J3 rules: the user's miles around the device, else the camera centre; a keyword searches everywhere. */
	@Test
	public void mapRadiusFollowsSettingsAndKeyword() {
		AppPreferences.INSTANCE.saveTypeViewRestaurant(0);
		// With a 5-mile radius around the device, 11 restaurants get pins.
		AppPreferences.INSTANCE.saveMiles(5);
		RestaurantActivity activity = openRestaurants(false);
		GoogleMap map = map(activity);
		TestRun.waitUntil(() -> markers(map).size() == 11);
		Marker before = marker(map, "Golden Gate Noodle House");
		ViewGroup wrapper = touchableWrapper(activity.getSupportFragmentManager().findFragmentById(R.id.mapview).getView());
		panTo(wrapper, map, new LatLng(37.445, -122.162));
		// The pan reloads the markers, and reloaded markers are new objects, so the old one
		// disappearing marks the reload; the count stays 11 because the search still centres on
		// the device.
		TestRun.waitUntil(() -> !markers(map).contains(before));
		assertEquals(11, markers(map).size()); // still around the device

		AppPreferences.INSTANCE.saveRadiusRes(false);
		setKeyword(activity, "burger");
		activity.onClickToMenu(null);
		// A keyword searches without a radius, giving 4 matches, and the camera moves to the match
		// nearest the device.
		TestRun.waitUntil(() -> markers(map).size() == 4);
		assertEquals(new LatLng(37.8044, -122.2712), map.getCameraPosition().target); // the nearest match
	}

	/** J4: the sliding menu lists the categories and its choices filter the list. */
	@Test
	public void categoryMenuFiltersTheList() {
		// With the home delivery switch on, only 9 restaurants are listed.
		RestaurantActivity activity = openRestaurants(true);
		PullAndLoadListView pull = (PullAndLoadListView) activity.findViewById(R.id.pull_loadmore_list_view);
		ListView list = pull.getRefreshableView();
		TestRun.waitUntil(() -> rows(list) == 9);

		activity.onClickToMenu(null); // the title bar's Filter button
		ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.list_category);
		// The menu's two groups load asynchronously; settle then lays out their rows.
		TestRun.waitUntil(() -> menu.getExpandableListAdapter().getGroupCount() == 2);
		TestRun.settle();
		// menuRows lists group headers and entries in screen order, so the first six rows are the
		// Services group, its two entries, then the Cuisines group and its first two entries.
		assertEquals(List.of("Services", "Delivery", "Online Ordering", "Cuisines", "American", "Asian"),
				menuRows(menu).subList(0, 6));
		// Delivery shows its check mark without a tap while the home delivery switch is on.
		assertTrue(tapMenuRow(menu, "Delivery", false));
		assertTrue(tapMenuRow(menu, "Online Ordering", true));
		assertFalse(tapMenuRow(menu, "Cafe", true));
		activity.onClickToMenu(null);
		// Closing the menu applies the checked filters, leaving 7 rows.
		TestRun.waitUntil(() -> rows(list) == 7);
		assertEquals("Golden Gate Noodle House", rowText(list, 0, R.id.restaurantName));
		for (int i = 0; i < 7; i++) {
			assertNotEquals("Embarcadero Coffee", rowText(list, i, R.id.restaurantName));
		}

		activity.onClickToMenu(null);
		EditText keyword = (EditText) activity.findViewById(R.id.search_category);
		keyword.setText("  burger ");
		// IME_ACTION_DONE alone leaves the menu open; only IME_ACTION_SEARCH closes it and runs
		// the search.
		keyword.onEditorAction(EditorInfo.IME_ACTION_DONE); // no key event, not a search
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		// The keyword with its surrounding spaces still yields the 4 burger matches.
		TestRun.waitUntil(() -> rows(list) == 4);
		assertEquals("Burger Republic", rowText(list, 3, R.id.restaurantName));
	}

	// ---- helpers

	private RestaurantActivity openRestaurants(boolean delivery) {
		Activity home = TestRun.launch();
		if (delivery) {
			// The delivery switch has to be set on the home screen before the restaurants screen
			// is opened.
			TestRun.tap(home, R.id.adjust_hand_switch);
		}
		TestRun.tap(home, R.id.txtRestaurant);
		return TestRun.next(home);
	}

	private static int rows(ListView list) {
		// The adapter count includes the pull list's header and footer rows, so they are
		// subtracted to count restaurants only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// The view is asked from the adapter rather than read off screen, so rows that are
		// scrolled out of view can still be read; the header offset maps restaurant index to
		// adapter position.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger dragging the list up until its end shows. */
	private static void scrollToEnd(ListView list) {
		// The first settle gives the list its size before that size is used for the drag
		// coordinates.
		TestRun.settle();
		int x = list.getWidth() / 2, y = list.getHeight() - 10;
		// Dragging three list heights upward from near the bottom edge scrolls past the last row,
		// e.g. on an 800-pixel list from y 790 to y -1610.
		drag(list, x, y, x, y - 3 * list.getHeight());
		TestRun.settle();
	}

	/** Touches view at (x, y), moves to (toX, toY) and lifts. */
	private static void drag(View view, float x, float y, float toX, float toY) {
		// All events share one down time; the moves are 10 ms apart and the lift comes 120 ms
		// after the touch.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Equal start and end points send no moves, so the down and up together form a tap.
		if (x != toX || y != toY) {
			for (int i = 1; i <= 10; i++) {
				// Ten evenly spaced steps, e.g. from y 790 to y -1610 each step moves 240 pixels.
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
						x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
			}
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static void tapAt(View view, float x, float y) {
		drag(view, x, y, x, y);
		TestRun.settle();
	}

	/** The texts of the menu's rows on screen. */
	private static List<String> menuRows(ExpandableListView menu) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			View row = menu.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.category_name);
			// Group headers have no category_name view, so their text is read from
			// header_txt_category instead.
			if (text == null) {
				text = (TextView) row.findViewById(R.id.header_txt_category);
			}
			texts.add(text.getText().toString());
		}
		return texts;
	}

	/** Taps the menu's entry (scrolling to it) when tap is set; returns whether it shows its check mark. */
	private static boolean tapMenuRow(ExpandableListView menu, String name, boolean tap) {
		// The first pass scans the rows on screen and then jumps to the last row; the second pass
		// scans there and, on a miss, returns to the top before failing, so only entries seen at
		// the top or at the end can be found.
		for (int pass = 0; pass < 2; pass++) {
			TestRun.settle();
			for (int i = 0; i < menu.getChildCount(); i++) {
				View row = menu.getChildAt(i);
				TextView text = (TextView) row.findViewById(R.id.category_name);
				if (text != null && name.equals(text.getText().toString())) {
					if (!tap) {
						return row.findViewById(R.id.category_check).getVisibility() == View.VISIBLE;
					}
					row.performClick();
					// After the click the row is looked up again with tap false, because the
					// settle may have rebound the rows.
					return tapMenuRow(menu, name, false);
				}
			}
			menu.setSelection(pass == 0 ? menu.getCount() - 1 : 0);
		}
		throw new AssertionError("no menu entry " + name);
	}

	/** Waits, without handling them, until that many HTTP answers are queued on the UI thread; returns them. */
	private static List<Message> awaitAnswers(int count) {
		// This waits at most 15 seconds and checks every 10 ms, failing with "no answer queued"
		// once time runs out.
		long end = System.currentTimeMillis() + 15000;
		List<Message> answers;
		while ((answers = queuedAnswers()).size() < count) {
			assertTrue("no answer queued", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return answers;
	}

	private static List<Message> queuedAnswers() {
		List<Message> answers = new ArrayList<>();
		MessageQueue queue = getMainLooper().getQueue();
		try {
			// mMessages heads the queue's private linked list and next links each message to the
			// one after it.
			Field head = MessageQueue.class.getDeclaredField("mMessages");
			Field next = Message.class.getDeclaredField("next");
			head.setAccessible(true);
			next.setAccessible(true);
			// The test reads the list while locked on the queue object.
			synchronized (queue) {
				for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
					// Only messages whose callback class name starts with AndroidHttpClient's name
					// are kept, which also takes in its nested and anonymous classes.
					if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(AndroidHttpClient.class.getName())) {
						answers.add(m);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return answers;
	}

	/** A network on which every connection fails. */
	private static ProxySelector deadNetwork() throws IOException {
		int port;
		// Port 0 asks the system for a free port, and the socket is closed at once, so nothing
		// listens there when the proxy is used.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Proxy nowhere = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
		return new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI gets the same proxy, so no request can get through.
				return List.of(nowhere);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		};
	}

	private static void setKeyword(RestaurantActivity activity, String keyword) {
		// onClickToMenu toggles the menu, so it is called only when the menu is closed; otherwise
		// it would close it.
		if (!activity.getSlidingMenu().isMenuShowing()) {
			activity.onClickToMenu(null);
		}
		((EditText) activity.findViewById(R.id.search_category)).setText(keyword);
	}

	/** Taps the marker; the finger's lift reloads the markers, so waits until the reloaded ones are shown. */
	private static void tapMarker(ViewGroup wrapper, GoogleMap map, String title) {
		Marker tapped = marker(map, title);
		// The marker's position is projected to screen pixels, and the tap lands 2 pixels above
		// that point.
		Point pin = map.getProjection().toScreenLocation(tapped.getPosition());
		tapAt(wrapper, pin.x, pin.y - 2);
		// Reloaded markers are new objects, so this waits until the tapped one is gone and its
		// replacement with the same title shows its info window.
		TestRun.waitUntil(() -> !markers(map).contains(tapped) && marker(map, title).isInfoWindowShown());
	}

	/** A finger dragging the map until the given point is in the middle. */
	private static void panTo(ViewGroup wrapper, GoogleMap map, LatLng target) {
		Point to = map.getProjection().toScreenLocation(target);
		int x = wrapper.getWidth() / 2, y = wrapper.getHeight() / 2;
		// Dragging from the centre c to 2c - p moves the map by c - p, so the point at p lands in
		// the centre; e.g. centre (540,960) and target (700,900) give a drag to (380,1020).
		drag(wrapper, x, y, 2 * x - to.x, 2 * y - to.y);
		TestRun.settle();
	}

	private static ViewGroup touchableWrapper(View view) {
		// This follows only first children, and the cast fails if a non-ViewGroup comes before the
		// wrapper.
		while (!(view instanceof TouchableWrapper)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return (ViewGroup) view;
	}

	private static GoogleMap map(RestaurantActivity activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
	}

	/** The markers the map shows (the map keeps them for its view). */
	@SuppressWarnings("unchecked")
	private static List<Marker> markers(GoogleMap map) {
		try {
			Method markers = GoogleMap.class.getDeclaredMethod("markers");
			markers.setAccessible(true);
			// The map's private markers list is copied, so a later reload does not change the list
			// a caller is holding.
			return new ArrayList<>((List<Marker>) markers.invoke(map));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : markers(map)) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// A missing title fails at once, so a waitUntil condition that calls this raises the error
		// as soon as no marker has that title.
		throw new AssertionError("no marker " + title);
	}
}
