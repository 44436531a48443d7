/*
 * Runs the favourites, coupons, settings and about screens from a launched home screen against the
 * backend server, with the device fix set before each test. Screens are reached by tapping
 * labelled buttons and then starting whatever activity was requested. List rows are read by
 * building adapter views directly, offset past any header. Tests that stop the server restart it
 * in a finally block, so a failed assertion does not leave later steps or tests without it.
 */
package com.ellenix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.db.LOCDatabase;
import com.ellenix.model.Dish;
import com.ellenix.model.Restaurant;
import com.ellenix.session.AppPreferences;
import com.ellenix.stub.BackendServer;
import com.ellenix.ui.coupon.CouponDetailsActivity;
import com.ellenix.ui.coupon.CouponManageActivity;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.ui.items.ItemDetailsActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.ellenix.util.DateUtil;
import com.ellenix.util.share.TwitterClass;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullAndLoadListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites (J18), coupons near me (J19), settings (J20) and about (J21). */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {

	@Before
	public void setUp() {
		// Every test starts from the same fix, so distances and searches around it are fixed; the
		// coupons test clears it on purpose.
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
	}

	/** J18: stored favourites with their distance, open; a restaurant opens its menu, a dish its details; removing one. */
	@Test
	public void favouritesOpenMenuAndDishAndRemove() {
		Activity home = TestRun.launch();
		// Favourites must be stored before the screen opens, because its lists are filled when it
		// is created.
		addFavourites();
		Activity favourites = open(home, "Favorites");
		ListView restaurants = (ListView) favourites.findViewById(R.id.listRestaurant);
		assertEquals("Burger Republic", rowText(restaurants, 0, R.id.restaurantName));
		// The distance runs from the fix set in setUp to the stored coordinates, shown in miles
		// with two decimals.
		assertEquals("1.23 mi", rowText(restaurants, 0, R.id.restaurentInfo));
		assertEquals(View.GONE, restaurants.getAdapter().getView(0, null, restaurants).findViewById(R.id.restaurant_closed).getVisibility());
		restaurants.performItemClick(null, 0, 0);
		// The menu opens only after a server answer, so awaitNext waits for the request before
		// starting it.
		ItemActivity menu = awaitNext(favourites);
		assertEquals("Burger Republic", text(menu, R.id.restaurant_title));
		assertEquals(View.GONE, menu.findViewById(R.id.restaurant_closed).getVisibility()); // open now
		assertEquals(2, menu.getIntent().getIntExtra("root_activity", 0));
		// addFavourites never set a zipcode, so the stored favourite was updated from the server's
		// answer.
		assertEquals("94114", LOCDatabase.INSTANCE.getFavoriteRestaurant().get(0).getZipcode());

		((View) favourites.findViewById(R.id.favoriteDish).getParent()).performClick();
		ListView dishes = (ListView) favourites.findViewById(R.id.listDish);
		assertEquals(View.VISIBLE, dishes.getVisibility());
		assertEquals("Beef Chow Fun", rowText(dishes, 0, R.id.menu_item_name));
		// The promotion price is shown; the 2.00 saving on 11.50 is about 17.4 %, displayed as
		// -18.
		assertEquals("$9.50", rowText(dishes, 0, R.id.menu_item_promotion));
		assertEquals("-18", rowText(dishes, 0, R.id.promotion_percent));
		dishes.performItemClick(null, 0, 0);
		ItemDetailsActivity dish = awaitNext(favourites);
		assertEquals("Beef Chow Fun", text(dish, R.id.restaurant_title));
		// The dish's restaurant is loaded by its id and kept in the static field
		// ItemDetailsActivity.restaurant.
		assertEquals("1200 Market St", ItemDetailsActivity.restaurant.getAddress());

		// The long click goes through the listener, because performItemClick covers only the short
		// click.
		dishes.getOnItemLongClickListener().onItemLongClick(dishes, null, 0, 0);
		answer(R.id.removeOrder);
		assertTrue(LOCDatabase.INSTANCE.getFavoriteDish().isEmpty());
		// The list is now empty, so its empty view shows.
		assertTrue(favourites.findViewById(R.id.emptyView).isShown());
	}

	/** J18 rules: cancelling keeps a favourite; offline, a restaurant opens from what is stored, a dish opens no restaurant. */
	@Test
	public void favouriteRemovalAsksAndOfflineMenuUsesStoredRestaurant() {
		Activity home = TestRun.launch();
		addFavourites();
		Activity favourites = open(home, "Favorites");
		ListView restaurants = (ListView) favourites.findViewById(R.id.listRestaurant);
		restaurants.getOnItemLongClickListener().onItemLongClick(restaurants, null, 0, 0);
		// Cancel closes the dialog and keeps the favourite under id 8 and location 83.
		answer(R.id.cancelOrder);
		assertTrue(LOCDatabase.INSTANCE.isFavoriteRestaurant("8", 83));

		// start() returns the running server, whose stop() takes it down for the block below; the
		// finally block starts it again.
		BackendServer.start().stop();
		try {
			restaurants.performItemClick(null, 0, 0);
			ItemActivity menu = awaitNext(favourites);
			assertEquals("Burger Republic", text(menu, R.id.restaurant_title));
			// Clearing toasts makes the wait below see only the dish's own error.
			ShadowToast.reset(); // the menu's own failure said so already
			((ListView) favourites.findViewById(R.id.listDish)).performItemClick(null, 0, 0);
			// A dish needs its restaurant from the server, so offline it shows the network error
			// and starts nothing.
			TestRun.waitUntil(() -> favourites.getString(R.string.error_network_connection).equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(favourites).getNextStartedActivity());
		} finally {
			TestRun.startServer();
		}
		restaurants.getOnItemLongClickListener().onItemLongClick(restaurants, null, 0, 0);
		answer(R.id.removeOrder);
		assertFalse(LOCDatabase.INSTANCE.isFavoriteRestaurant("8", 83));
		// Removing the only restaurant empties the adapter as well as the database.
		assertEquals(0, restaurants.getAdapter().getCount());
	}

	/** J19: home's coupons near the device (two taps before its fix open one screen), pull to refresh, one opens its details with its restaurant and a promo code. */
	@Test
	public void couponsNearMeShowPromoCode() {
		Activity home = TestRun.launch();
		LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// Clearing both last-known fixes leaves the app with no location, so the coupon taps must
		// wait for one.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		tapText(home, "Coupons Near Me");
		tapText(home, "Coupons Near Me");
		// Two taps before a fix start nothing yet.
		assertNull(shadowOf(home).getNextStartedActivity());
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		TestRun.settle();
		CouponManageActivity coupons = loaded(TestRun.next(home));
		// Once the fix arrives exactly one screen is started; a second would still be queued here.
		assertNull(shadowOf(home).getNextStartedActivity());
		ListView list = ((PullAndLoadListView) coupons.findViewById(R.id.manange_coupon_list)).getRefreshableView();
		int count = rows(list);
		assertEquals("10% off your order", rowText(list, 0, R.id.coupon_merchant_name));
		assertEquals("10%", rowText(list, 0, R.id.coupon_discount));
		assertEquals("$5", rowText(list, 1, R.id.coupon_discount));
		PullAndLoadListView pull = (PullAndLoadListView) coupons.findViewById(R.id.manange_coupon_list);
		pull.setRefreshing();
		TestRun.waitUntil(() -> !pull.isRefreshing());
		// Refreshing replaces the rows rather than appending to them, so the count is unchanged.
		assertEquals(count, rows(list));

		// The position counts the list header: the details show 10 % off, as row 0 does, not row
		// 1's $5.
		list.performItemClick(null, 1, 1);
		CouponDetailsActivity details = TestRun.next(coupons);
		assertEquals("10% off", text(details, R.id.coupon_discount));
		assertEquals("Golden Gate Noodle House", text(details, R.id.coupon_name_merchant));
		assertEquals("Online & Onsite", text(details, R.id.coupon_applicable));
		// The promo code arrives from the server after the screen has opened.
		TestRun.waitUntil(() -> text(details, R.id.coupon_promocode).startsWith("GGN1-"));
		String code = text(details, R.id.coupon_promocode);
		// the same code again for this device
		list.performItemClick(null, 1, 1);
		CouponDetailsActivity again = TestRun.next(coupons);
		// The reopened screen's progress dialog must close before its code is read.
		TestRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The server gives this device the same code on a second request.
		assertEquals(code, text(again, R.id.coupon_promocode));
	}

	/** J19 rules: loading more stops at the total; without the server the code fails with a message. */
	@Test
	public void couponPagingStopsAtTotalAndCodeErrors() {
		CouponManageActivity coupons = openCoupons(TestRun.launch());
		PullAndLoadListView pull = (PullAndLoadListView) coupons.findViewById(R.id.manange_coupon_list);
		int count = rows(pull.getRefreshableView());
		pull.onLoadMore();
		// Once the total is reached, loading more shows no progress dialog and adds no rows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestRun.settle();
		assertEquals(count, rows(pull.getRefreshableView()));

		BackendServer.start().stop();
		try {
			pull.getRefreshableView().performItemClick(null, 1, 1);
			CouponDetailsActivity details = TestRun.next(coupons);
			TestRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
			// A failed code request shows the server error, not the network error seen offline in
			// favourites.
			assertEquals(details.getString(R.string.error_server_connection), ShadowToast.getTextOfLatestToast());
		} finally {
			TestRun.startServer();
		}
	}

	/** J20: the radius and the first view chosen in settings, kept on the back key, rule the restaurant search. */
	@Test
	public void settingsRadiusAndMapViewRuleRestaurantSearch() {
		Activity home = TestRun.launch();
		Activity settings = open(home, "Settings");
		Spinner miles = (Spinner) settings.findViewById(R.id.spnMiles);
		// Position 0 is Any distance and 1 is 1 mile, as the other checks show; the default is 20
		// miles.
		assertEquals("20 miles", miles.getSelectedItem());
		miles.setSelection(1);
		settings.findViewById(R.id.tg_restaurant_view).performClick();
		// The back key saves both choices and finishes the screen.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		TestRun.tap(home, R.id.txtRestaurant);
		RestaurantActivity restaurants = TestRun.next(home);
		// With the map chosen as the first view, the list container starts hidden;
		// onClickListRestaurant switches to the list.
		assertEquals(View.GONE, restaurants.findViewById(R.id.listViewParent).getVisibility());
		restaurants.onClickListRestaurant(null);
		ListView list = ((PullAndLoadListView) restaurants.findViewById(R.id.pull_loadmore_list_view)).getRefreshableView();
		// Also waits for the loading view to hide, so the rows counted are those of the search
		// with the new radius.
		TestRun.waitUntil(() -> restaurants.findViewById(R.id.loading_view).getVisibility() == View.GONE && rows(list) > 0);
		// Within 1 mile of the fix, the search returns a single restaurant.
		assertEquals(1, rows(list));
		assertEquals("Golden Gate Noodle House", rowText(list, 0, R.id.restaurantName));

		settings = open(home, "Settings");
		assertEquals("1 mile", ((Spinner) settings.findViewById(R.id.spnMiles)).getSelectedItem());
		assertTrue(((ToggleButton) settings.findViewById(R.id.tg_restaurant_view)).isChecked());
	}

	/** J20 rule: the first radius entry, kept by the title bar's Back, turns the limit off. */
	@Test
	public void radiusPositionZeroTurnsLimitOff() {
		Activity home = TestRun.launch();
		Activity settings = open(home, "Settings");
		((Spinner) settings.findViewById(R.id.spnMiles)).setSelection(0);
		// The title bar's Back saves the choice just as the back key does.
		tapText(settings, "Back");
		assertFalse(AppPreferences.INSTANCE.useRadiusRes());
		ListView list = ((PullAndLoadListView) openCoupons(home).findViewById(R.id.manange_coupon_list)).getRefreshableView();
		// With the limit off, the coupon list ends with this row.
		assertEquals("10% off dumplings", rowText(list, rows(list) - 1, R.id.coupon_merchant_name));
		assertEquals("Any distance", ((Spinner) open(home, "Settings").findViewById(R.id.spnMiles)).getSelectedItem());
	}

	/** J20: the Facebook and Twitter toggles show the sign-ins and log out. */
	@Test
	public void sharingTogglesShowSignInsAndLogOut() {
		Activity home = TestRun.launch();
		Activity settings = open(home, "Settings");
		// With no sign-ins, both log-out toggles are disabled.
		assertFalse(settings.findViewById(R.id.fb_log_out).isEnabled());
		assertFalse(settings.findViewById(R.id.twitter_log_out).isEnabled());
		settings.finish();

		// Opening a Facebook session and signing in to Twitter before settings reopens makes both
		// toggles start checked and enabled.
		Session.openActiveSession(home, true, null);
		TwitterClass twitter = new TwitterClass(home, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		signInToTwitter(twitter);
		settings = open(home, "Settings");
		ToggleButton facebook = (ToggleButton) settings.findViewById(R.id.fb_log_out);
		ToggleButton tweets = (ToggleButton) settings.findViewById(R.id.twitter_log_out);
		assertTrue(facebook.isChecked() && facebook.isEnabled());
		assertTrue(tweets.isChecked() && tweets.isEnabled());
		// Each toggle click logs that service out and disables the toggle.
		facebook.performClick();
		tweets.performClick();
		TestRun.settle();
		assertFalse(facebook.isChecked() || facebook.isEnabled());
		assertFalse(tweets.isChecked() || tweets.isEnabled());
		assertTrue(Session.getActiveSession().isClosed());
		// A fresh session that is not opened shows that no token was kept for a later start.
		assertFalse(new Session(home).isOpened());
		assertFalse(twitter.hasAccessToken());
	}

	/** J21: version from the manifest, build date of the installed package, copyright year. */
	@Test
	public void aboutShowsVersionBuildDateAndCopyright() throws Exception {
		Activity home = TestRun.launch();
		Activity about = open(home, "About");
		assertEquals("Version 1.0", text(about, R.id.tvVersion));
		ApplicationInfo app = about.getPackageManager().getApplicationInfo(about.getPackageName(), 0);
		// The build date is the modification time of the installed package file, formatted month
		// first.
		assertEquals("Build date: " + DateUtil.getStringTime(new File(app.sourceDir).lastModified(), "MM/dd/yyyy"),
				text(about, R.id.tvBuildDate));
		// The year is the current one, read when the screen is built.
		assertEquals("Copyright \u00a9 " + Calendar.getInstance().get(Calendar.YEAR) + ". All rights reserved.",
				text(about, R.id.tvCopyright));
	}

	// ---- helpers

	/** The favourites the details screens store: a restaurant location and a dish on promotion. */
	private static void addFavourites() {
		// The removal test looks this restaurant up by id 8 and location 83; its coordinates feed
		// the distance row.
		Restaurant burgers = new Restaurant();
		burgers.setId("8");
		burgers.location_id = 83;
		burgers.setName("Burger Republic");
		burgers.setAddress("450 Castro St");
		burgers.setPhone("(415) 555-0183");
		burgers.setLat(37.762);
		burgers.setLng(-122.435);
		LOCDatabase.INSTANCE.addFavorite(burgers);
		Dish dish = new Dish();
		dish.setId("101");
		dish.setName("Beef Chow Fun");
		dish.setRestaurantId("1");
		dish.setPrice("11.5");
		dish.setPromotionPrice("9.5");
		dish.setCurrency("USD");
		// The dish favourite also carries its restaurant's name and location 11.
		LOCDatabase.INSTANCE.addFavorite(dish, true, true, "Golden Gate Noodle House", 11);
	}

	/** The coupon screen as the home screen opens it: around the device's fix. */
	private static CouponManageActivity openCoupons(Activity home) {
		return loaded((CouponManageActivity) open(home, "Coupons Near Me"));
	}

	/** Waits for the coupon screen's first rows. */
	private static CouponManageActivity loaded(CouponManageActivity coupons) {
		ListView list = ((PullAndLoadListView) coupons.findViewById(R.id.manange_coupon_list)).getRefreshableView();
		// Waits for both rows and the progress dialog closing, so later reads see a finished load.
		TestRun.waitUntil(() -> rows(list) > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return coupons;
	}

	/** Allows the app on the Twitter stand-in's sign-in page, as the user would. */
	private static void signInToTwitter(TwitterClass twitter) {
		// authorize shows a dialog whose content is a WebView on the sign-in page.
		twitter.authorize();
		TestRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog page = ShadowDialog.getLatestDialog();
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The page is fetched again over HTTP from the WebView's last URL, since the WebView
		// renders nothing here; the \A delimiter reads the whole reply as one token.
		try (Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
			Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]*)\"").matcher(in.useDelimiter("\\A").next());
			assertTrue(allow.find());
			// The allow link's escaped ampersands are undone, and its URL is handed to the
			// WebView's client as if the user had followed it.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow.group(1).replace("&amp;", "&"));
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// The token exchange finishes asynchronously, so it is polled.
		TestRun.waitUntil(twitter::hasAccessToken);
	}

	private static Activity open(Activity home, String button) {
		tapText(home, button);
		return TestRun.next(home);
	}

	private static <T extends Activity> T awaitNext(Activity from) {
		// The request follows a server answer, so calling next at once could find no intent.
		TestRun.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return TestRun.next(from);
	}

	private static void answer(int button) {
		// The first settle lets the dialog show before its button is looked up; the second runs
		// the click's work.
		TestRun.settle();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		TestRun.settle();
	}

	private static int rows(ListView list) {
		// Header and footer views count in the adapter, so they are subtracted to leave data rows
		// only.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ListView list, int row, int id) {
		// Builds a fresh row view at the row's position past the headers, so the row need not be
		// on screen.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button that shows the label (the home and title-bar buttons have no id). */
	private static void tapText(Activity activity, String label) {
		Button button = find(activity.getWindow().getDecorView(), label);
		assertTrue("no button " + label, button != null);
		button.performClick();
		TestRun.settle();
	}

	private static Button find(View view, String label) {
		// Matches a Button's whole text exactly; the search is depth-first, so the first match in
		// child order wins.
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		// The instanceof test in the loop condition ends the search at leaf views, which have no
		// children.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Button found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
