/*
 * Robolectric tests of the orders list, order details, re-ordering, and push registration and
 * messages, run against the stub backend. Orders are placed directly through ServiceManager with
 * the same nonce-then-submit calls the app makes. Unsent carts are written into LOCDatabase before
 * the orders screen is opened from home. The list is read by measuring and laying out its
 * ExpandableListView at a fixed size, then reading each row's visible texts. Push tests send
 * broadcasts as the push service would and run the IntentService they start synchronously on the
 * test thread.
 */
package com.ellenix.ui.order;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.db.LOCDatabase;
import com.ellenix.model.Cart;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.stub.BackendServer;
import com.ellenix.ui.HomeActivity;
import com.ellenix.util.notification.C2DMMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/** J16: the home screen's orders button lists unsent carts and a placed order, refreshes them, opens its details. */
	@Test
	public void ordersListRefreshAndDetails() throws Exception {
		// One placed order of two dishes, the first with one option in each of two extras, plus
		// two unsent carts for the same restaurant at two locations.
		Activity home = TestRun.launch();
		int id = placeOrder(dish(101, 2, 1012, 151, 1511, 152, 1521), dish(104, 1, 1041));
		for (int location : new int[] { 81, 82 }) {
			// Each call returns the local order id that the food line is then attached to; the two
			// locations make two current rows with the same name and total.
			int local = LOCDatabase.INSTANCE.addOrderRestaurant("8", "Burger Republic", location, "SoMa", 2.5, 10, "USD", "", true, 0);
			LOCDatabase.INSTANCE.addOrderFood(local, "804", "2", "5.5", "", 10, "8041", "[]", "", "");
		}
		OrdersActivity orders = openOrders(home);
		assertEquals(Arrays.asList("Current Orders", "Burger Republic | Dishes: 2 | Total: $12.10",
				"Burger Republic | Dishes: 2 | Total: $12.10", "Order History",
				"Order #GGN-" + id + " | Golden Gate Noodle House | $42.56 | Pending"), shown(orders));

		// The status is changed only on the server, so the list shows it only after a refresh.
		BackendServer.setOrderStatus(id, 1);
		orders.getExpandableListView().requestLayout(); // back to its size on screen
		TestRun.settle();
		PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) orders.findViewById(R.id.list_order);
		// setRefreshing starts the list's refresh as a pull would; the wait ends once it
		// completes.
		pull.setRefreshing();
		TestRun.settle(); // a frame is drawn while the answer is awaited
		TestRun.waitUntil(() -> !pull.isRefreshing());
		// Row 4 is the placed order, after the current header, the two carts and the history
		// header.
		assertTrue(shown(orders).get(4).endsWith("Confirmed"));

		// On failure, the message shows the date text that was found.
		OrderDetailsActivity details = openDetails(orders, 4);
		assertEquals("Status: Confirmed", text(details, R.id.status_order_history));
		assertTrue(text(details, R.id.order_date_order_history),
				text(details, R.id.order_date_order_history).contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
		// The detail lines include the dish with its size, its price, the extras' titles, the
		// second dish and the order total.
		List<String> lines = texts(details.findViewById(R.id.content_cart_detail_order_history));
		assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Beef Chow Fun (Large)", "$36.00", "Spice level",
				"Add-ons", "Jasmine Iced Tea (16 oz)", "$42.56")));

		TestRun.tap(orders, R.id.idBackHeader);
		assertEquals(HomeActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
	}

	/** J17: re-ordering a past order puts its dishes with their sizes and extras into the cart and opens it. */
	@Test
	public void reorderIntoCart() throws Exception {
		// Position 1 is the first order under the history header, since there are no unsent carts.
		Activity home = TestRun.launch();
		placeOrder(dish(101, 2, 1012, 151, 1511, 152, 1521), dish(104, 1, 1041));
		OrderDetailsActivity details = openDetails(openOrders(home), 1);
		TestRun.tap(details, R.id.btn_re_order);
		// The cart lines are written by the time the next screen starts, so cart() can be read as
		// soon as it has.
		TestRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
		assertEquals(Arrays.asList("Beef Chow Fun Large 2 18.0 [Mild, Extra beef]", "Jasmine Iced Tea 16 oz 1 3.5 []"),
				cart());
		CartActivity cart = TestRun.next(details);
		assertTrue(texts(cart.findViewById(android.R.id.content)).contains("Beef Chow Fun (Large)"));
	}

	/** J17 rule: dishes no longer sold are left out of a re-order; when none is left, the message says so. */
	@Test
	public void reorderWithDishesGone() throws Exception {
		// The first dish has one extra with one option.
		Activity home = TestRun.launch();
		placeOrder(dish(103, 1, 1032, 153, 1532), dish(104, 1, 1041));
		OrderDetailsActivity details = openDetails(openOrders(home), 1);
		try {
			// Availability is changed on the stub server and restored in finally, so the other
			// tests can still sell both dishes.
			BackendServer.setDishSold(104, false);
			TestRun.tap(details, R.id.btn_re_order);
			TestRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
			// Only dish 103's line was added; dish 104 was left out.
			assertEquals(Arrays.asList("Wonton Soup Bowl 1 10.25 [Chili oil]"), cart());
			// With both dishes gone, the second re-order adds nothing, and the cart keeps the
			// single line from the first.
			BackendServer.setDishSold(103, false);
			TestRun.tap(details, R.id.btn_re_order);
			TestRun.waitUntil(() -> "None of these dishes is sold any more.".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(1, cart().size());
		} finally {
			BackendServer.setDishSold(103, true);
			BackendServer.setDishSold(104, true);
		}
	}

	/** J16 rules: the cart's unsent orders are current, placed ones history; an unknown status shows as unprocessed. */
	@Test
	public void currentAndHistoryGroupsAndStatusTexts() throws Exception {
		// The two orders differ only in quantity, one drink and then three, so their totals of
		// $3.50 and 3 × 3.50 = $10.50 tell them apart.
		Activity home = TestRun.launch();
		int ready = placeOrder(dish(104, 1, 1041));
		int unknown = placeOrder(dish(104, 3, 1041));
		// Status 4 shows as Food Ready; 9 is not a status the app names, so it shows as
		// Unprocessed.
		BackendServer.setOrderStatus(ready, 4);
		BackendServer.setOrderStatus(unknown, 9);
		int local = LOCDatabase.INSTANCE.addOrderRestaurant("8", "Burger Republic", 81, "SoMa", 2.5, 10, "USD", "", true, 0);
		LOCDatabase.INSTANCE.addOrderFood(local, "804", "2", "5.5", "", 10, "8041", "[]", "", "");
		OrdersActivity orders = openOrders(home);
		// The history lists the later order first.
		assertEquals(Arrays.asList("Current Orders", "Burger Republic | Dishes: 2 | Total: $12.10", "Order History",
				"Order #GGN-" + unknown + " | Golden Gate Noodle House | $10.50 | Unprocessed",
				"Order #GGN-" + ready + " | Golden Gate Noodle House | $3.50 | Food Ready"), shown(orders));
		// Row 0 is the current header, 1 the cart, 2 the history header, 3 the unknown-status
		// order and 4 the ready one.
		List<View> rows = rows(orders);
		TextView unprocessed = rows.get(3).findViewById(R.id.order_submit);
		// An unprocessed status is drawn in red and its status icon is hidden.
		assertEquals(orders.getResources().getColor(R.color.red_bold), unprocessed.getCurrentTextColor());
		assertEquals(View.GONE, rows.get(3).findViewById(R.id.img_order_submit).getVisibility());

		// Tapping the cart row opens the cart and sets CartActivity's static restaurant to that
		// cart's.
		rows.get(1).performClick();
		Intent toCart = shadowOf(orders).getNextStartedActivity();
		assertEquals(CartActivity.class.getName(), toCart.getComponent().getClassName());
		assertEquals("Burger Republic", CartActivity.restaurant.name);
	}

	/** J16: holding a finger on an unsent cart's row asks to delete it and does not also open the cart. */
	@Test
	public void longPressOnCurrentOrderOnlyAsksToDelete() throws Exception {
		Activity home = TestRun.launch();
		int local = LOCDatabase.INSTANCE.addOrderRestaurant("8", "Burger Republic", 81, "SoMa", 2.5, 10, "USD", "", true, 0);
		LOCDatabase.INSTANCE.addOrderFood(local, "804", "2", "5.5", "", 10, "8041", "[]", "", "");
		OrdersActivity orders = openOrders(home);
		View row = rows(orders).get(1);
		// The touch is built by hand: a down event, then the main looper advanced past the
		// long-press timeout so the pending long-press fires, then an up event at the same point.
		long down = SystemClock.uptimeMillis();
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		TestRun.settle();
		// The delete dialog is open, and the up event did not also count as a click that opens the
		// cart.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(orders).getNextStartedActivity());
	}

	/** J22: the push service's broadcasts: registration (sent to the server), order-status messages, the older one opening its own order. */
	@Test
	public void pushRegistrationAndOrderStatusNotification() throws Exception {
		Activity home = TestRun.launch();
		Application app = RuntimeEnvironment.getApplication();
		// Launching the app has already asked the push service for a registration.
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		int user = Integer.parseInt(AppPreferences.INSTANCE.getUserID());

		// The registration id is stored locally and then sent to the server asynchronously, hence
		// the wait.
		push(new Intent(C2DMMessageReceiver.KEY_RECEIVE_REGISTRATION).putExtra("registration_id", "APA91-reg-1"));
		assertEquals("APA91-reg-1", AppPreferences.INSTANCE.getRegistrationId());
		TestRun.waitUntil(() -> "APA91-reg-1".equals(BackendServer.pushId(user)));

		// Two status messages for different orders; each one's content is a JSON string inside the
		// intent.
		push(new Intent(C2DMMessageReceiver.KEY_RECEIVE_MESSAGE).putExtra("content", new JSONObject()
				.put("message", "Sorry, we are out of noodles.").put("order_id", "5123").put("order_code", "GGN-5123")
				.put("status", 2).put("restaurant_phone", "4155550111").put("restaurant_id", "1").toString()));
		push(new Intent(C2DMMessageReceiver.KEY_RECEIVE_MESSAGE).putExtra("content", new JSONObject()
				.put("message", "Your order is ready.").put("order_id", "5124").put("order_code", "GGN-5124")
				.put("status", 4).put("restaurant_phone", "4155550112").put("restaurant_id", "1").toString()));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are keyed by order id, and status 2's title calls the order declined.
		Notification notification = shadowOf(manager).getNotification(5123);
		assertEquals("Order #GGN-5123 has been declined", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The first notification's content intent opens the orders screen with a dialog showing
		// its message; the button dials that order's restaurant phone, not the second order's.
		OrdersActivity orders = TestRun.start(shadowOf(notification.contentIntent).getSavedIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Sorry, we are out of noodles.", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.removeOrder).performClick();
		Intent dial = shadowOf(orders).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4155550111", dial.getDataString());
	}

	/** J22 rule: a registration the push service could not do yet is retried by the alarm it sets. */
	@Test
	public void pushRegistrationRetriedAfterServiceNotAvailable() throws Exception {
		TestRun.launch();
		Application app = RuntimeEnvironment.getApplication();
		// Services started by the launch are cleared, so the next one seen comes from the alarm.
		shadowOf(app).clearStartedServices();
		// A SERVICE_NOT_AVAILABLE error sets an alarm instead of retrying at once.
		push(new Intent(C2DMMessageReceiver.KEY_RECEIVE_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Firing the alarm's PendingIntent by hand stands in for the delay passing.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		TestRun.settle();
		Intent retry = shadowOf(app).getNextStartedService();
		assertEquals(C2DMMessageReceiver.INTENT_RETRY, retry.getAction());
		// Running the retry sends a fresh registration request.
		run(retry);
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	// ---- helpers

	/** Sends a broadcast as the device's push service would, then runs the service it starts. */
	private static void push(Intent broadcast) {
		Application app = RuntimeEnvironment.getApplication();
		// Tagged with the app's package as its category, as a push broadcast to this app is.
		// settle delivers it, and the receiver must have started a service, which is then run.
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		TestRun.settle();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("no service started", service);
		run(service);
	}

	/** Runs the push IntentService on the intent, as the system does. */
	private static void run(Intent service) {
		// Only the push service is expected here. Calling onHandleIntent directly runs its work on
		// the test thread rather than on the IntentService's own worker.
		assertEquals(C2DMMessageReceiver.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(C2DMMessageReceiver.class, service).create().get().onHandleIntent(service);
		TestRun.settle();
	}

	/** The cart database's lines at Golden Gate Noodle House: dish, size, quantity, unit cost and chosen options. */
	private static List<String> cart() {
		// Lines for restaurant 1 at location 11: dish name, size name, quantity, stored cost, and
		// the names of the checked options in extra order.
		List<String> lines = new ArrayList<>();
		for (Cart c : LOCDatabase.INSTANCE.listOrderFoodOfLocation("1", 11)) {
			List<String> options = new ArrayList<>();
			c.getDishExtras().forEach(x -> x.getListOption().stream().filter(o -> o.isChecked()).forEach(o -> options.add(o.getName())));
			lines.add(c.getDishName() + " " + c.getDishInstance().getName() + " " + c.getTotalBuy() + " " + c.getTotalCost() + " " + options);
		}
		return lines;
	}

	/**
	 * Builds the dish JSON of an order: id, amount, instance id, then extras from pairs of extra
	 * id and one option id. For example, dish(101, 2, 1012, 151, 1511) gives one extra {id 151,
	 * options [1511]}. An odd count of pair values reads past the array and throws.
	 */
	private static JSONObject dish(int id, int amount, int instance, int... extraOptionPairs) throws Exception {
		JSONArray extras = new JSONArray();
		for (int i = 0; i < extraOptionPairs.length; i += 2) {
			extras.put(new JSONObject().put("id", extraOptionPairs[i])
					.put("options", new JSONArray().put(extraOptionPairs[i + 1])));
		}
		return new JSONObject().put("id", id).put("amount", amount).put("id_instance", instance).put("extras", extras);
	}

	/** Places a pick-up order at Golden Gate Noodle House as YourInfoActivity does (nonce, then submit); its id. */
	private static int placeOrder(JSONObject... dishes) throws Exception {
		// The order matches the app's pickup submission: restaurant 1, location 11, delivery time
		// now in Unix seconds, and no tax.
		String user = AppPreferences.INSTANCE.getUserID(), secret = AppPreferences.INSTANCE.getSecretCode();
		JSONObject order = new JSONObject().put("dishes", new JSONArray(Arrays.asList(dishes)))
				.put("restaurant_id", 1).put("location_id", 11).put("order_type", "pick_up")
				.put("user_id", Integer.valueOf(user))
				.put("order_info", new JSONObject().put("fullname", "Ann Lee").put("email", "ann@example.com")
						.put("phone", "4155550100").put("date_delivery", System.currentTimeMillis() / 1000)
						.put("flag_asap", false).put("tax", 0));
		// A one-slot array lets the inner callback pass the reply out of the lambda. submitOrder
		// starts only once the nonce has arrived, so the wait covers both calls.
		String[] reply = new String[1];
		ServiceManager.submitNonce(user, secret, callback(body -> {
			String nonce = new JSONObject(body).getString("nonce");
			ServiceManager.submitOrder(user, secret, nonce, order, callback(submitted -> reply[0] = submitted));
		}));
		TestRun.waitUntil(() -> reply[0] != null);
		JSONObject json = new JSONObject(reply[0]);
		// The raw reply is the failure message, so a refusal shows what the server said; otherwise
		// the new order's id is returned.
		assertEquals(reply[0], "success", json.getString("status"));
		return json.getJSONObject("result").getInt("id");
	}

	/**
	 * A consumer of the body that may throw checked exceptions, so callbacks can parse JSON
	 * without wrapping.
	 */
	private interface Body {
		void on(String body) throws Exception;
	}

	/**
	 * Adapts a Body to AsyncCallback; any exception, whether from the body or reported as the
	 * request's error, is rethrown as an AssertionError.
	 */
	private static AsyncCallback callback(Body body) {
		return new AsyncCallback() {
			@Override
			public void onComplete(HttpResponse response) {
				try {
					body.on(response.getBodyAsString());
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}

			@Override
			public void onError(Exception e) {
				throw new AssertionError(e);
			}
		};
	}

	/**
	 * Waits until the loading view is gone, which means the list has its data.
	 */
	private static OrdersActivity openOrders(Activity home) {
		TestRun.tap(home, R.id.txtOrder);
		OrdersActivity orders = TestRun.next(home);
		TestRun.waitUntil(() -> orders.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return orders;
	}

	/** Taps the orders list's row at the position (0 is the first group's header). */
	private static <T extends Activity> T openDetails(OrdersActivity orders, int position) {
		// Tapping an order row loads its details; the loading view is awaited again before the
		// started screen is taken. The return type is inferred at the call site.
		rows(orders).get(position).performClick();
		TestRun.waitUntil(() -> orders.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return TestRun.next(orders);
	}

	/** The orders list's rows (group headers and orders), laid out as on screen. */
	private static List<View> rows(OrdersActivity orders) {
		// Measuring and laying out at 480 by 1600 px makes the list create its row views, which
		// getChildAt then returns in order; rows below that height are not included. The list is
		// left at that size, which is why the refresh test asks for a new layout.
		ExpandableListView list = orders.getExpandableListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	/** Each row of the orders list as shown: a group's title, or an order's name, dishes, cost and status. */
	private static List<String> shown(OrdersActivity orders) {
		// Header rows carry only header_txt_order, while order rows carry the other ids. Only
		// visible fields are joined, so a hidden field leaves no empty part between the bars.
		List<String> shown = new ArrayList<>();
		for (View row : rows(orders)) {
			List<String> parts = new ArrayList<>();
			for (int id : new int[] { R.id.header_txt_order, R.id.order_restaurant, R.id.order_total_dish, R.id.order_cost,
					R.id.order_submit }) {
				if (row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE) {
					parts.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
			shown.add(String.join(" | ", parts));
		}
		return shown;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown texts under the view, in order. */
	private static List<String> texts(View view) {
		// Depth-first, so the texts come in the order of the view tree.
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	/**
	 * A hidden or gone view drops its whole subtree. Texts are trimmed, and buttons count as
	 * TextViews.
	 */
	private static void collect(View v, List<String> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			into.add(((TextView) v).getText().toString().trim());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
