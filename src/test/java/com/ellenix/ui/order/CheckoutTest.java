/*
 * Robolectric tests that drive the app's screens from a cart built through the menus to a
 * submitted order, then check the outcome against the stub backend over HTTP. Each test begins
 * with toCart, which walks from home through the restaurant list, menu and dish screen. The card
 * tests then go on through toCardPage, where the HostedPage shadow records what the app posts to
 * its WebView, and hostedPageRequests plays the hosted page's navigations back to the app. Results
 * are read from the server's order list and detail, the local cart database and toasts. The
 * yourInfo field carries the your-info screen from toCardPage to the approval test, which hands it
 * the card page's result.
 */
package com.ellenix.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.db.LOCDatabase;
import com.ellenix.session.AppPreferences;
import com.ellenix.stub.BackendServer;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.ui.payment.MercuryWebActivity;
import com.ellenix.ui.payment.PaymentBillingFragment;
import com.ellenix.ui.payment.PaymentTypeActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.handmark.pulltorefresh.library.PullAndLoadListView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Checkout (J13), card payment (J14) and the payment type screen (J15), from the cart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CheckoutTest.HostedPage.class)
public class CheckoutTest {

	/** The WebView as far as the card checkout needs: it records what the app posts to the hosted page. */
	@Implements(WebView.class)
	public static class HostedPage extends ShadowWebView {
		/**
		 * Written by postUrl and read by polling lambdas; volatile so a value set on one thread is
		 * seen on the other. Stays null until the app has posted its payment id request.
		 */
		volatile String posted;

		/**
		 * Replaces the real postUrl, so nothing is loaded. The URL and the UTF-8 body are joined
		 * by one space, the shape toCardPage's pattern expects: a post of PaymentID=abc to the
		 * checkout URL records the URL, a space, then PaymentID=abc.
		 */
		@Implementation
		protected void postUrl(String url, byte[] body) {
			posted = url + " " + new String(body, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Matched exactly against the row text in the restaurant list by toCart, and also passed to
	 * the billing form.
	 */
	private static final String NOODLES = "Golden Gate Noodle House";

	/** J13: pickup order paid at pickup, for a time tomorrow within the location's hours. */
	@Test
	public void cashOrderFromTheCart() throws Exception {
		// A pickup cart holding two of the dish; the device is then moved so the geocoded city
		// differs from the start location.
		CartActivity cart = toCart(NOODLES, "Dan Dan Noodles");
		TestRun.setLocation(37.8044, -122.2712); // the device has moved to Oakland
		TestRun.tap(cart, R.id.btn_pay_at_type);
		YourInfoActivity info = TestRun.next(cart);
		// Waiting on the text rather than a fixed delay keeps the test independent of how long the
		// geocoder takes.
		TestRun.waitUntil(() -> text(info, R.id.info_city).equals("Oakland")); // from the geocoder

		// The date button opens the picker dialog with one row per day, row n being n days from
		// today, so row 1 is tomorrow and row 3 is three days ahead.
		TestRun.tap(info, R.id.btn_today);
		pickRow(1); // tomorrow
		assertEquals("12:00 AM", text(info, R.id.id_submit_asap)); // the location opens at midnight
		// In the time list, row n is n half-hour slots after opening, so row 3 counted from 00:00
		// gives 01:30.
		TestRun.tap(info, R.id.id_submit_asap);
		pickRow(3); // the time slots are half-hourly
		assertEquals("01:30 AM", text(info, R.id.id_submit_asap));
		fillYourInfo(info);
		((Spinner) info.findViewById(R.id.spnState)).setSelection(28); // Nevada
		// The wait ends once the next screen is started; by then the success toast is shown and
		// the order is on the server, as the checks below read.
		TestRun.tap(info, R.id.btn_submit_your_info);
		TestRun.waitUntil(() -> shadowOf(info).peekNextStartedActivity() != null);

		assertEquals(info.getString(R.string.success_submit), ShadowToast.getTextOfLatestToast());
		// Unlike the peek used in the wait, getNextStartedActivity consumes the intent.
		Intent back = shadowOf(info).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), back.getComponent().getClassName());
		// -1 means the stored cart for restaurant 1 at location 11 is gone once the order is
		// submitted.
		assertEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("1", 11));
		// The name typed in the form is kept in the preferences for the next checkout.
		assertEquals("Ann Lee", AppPreferences.INSTANCE.getFullName());
		JSONObject order = onlyOrder();
		assertEquals("pick_up", order.getString("order_type"));
		assertEquals(102, order.getJSONArray("dishes").getJSONObject(0).getInt("id"));
		assertEquals(2, order.getJSONArray("dishes").getJSONObject(0).getInt("amount"));
		// Expected pickup time is tomorrow at 01:30:00 in the default zone. set leaves the current
		// milliseconds in place, but dividing by 1000 drops them, which matches the server's whole
		// seconds.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), 1, 30, 0);
		assertEquals(tomorrow.getTimeInMillis() / 1000, order.getJSONObject("order_info").getLong("date_delivery"));
		assertEquals("Ann Lee", order.getJSONObject("order_info").getString("fullname"));
		assertEquals("NV", order.getJSONObject("order_info").getString("state"));
		assertFalse(order.getBoolean("is_paid"));

		// The next checkout offers the state chosen, also while the device has no fix for the geocoder.
		TestRun.setLocation(0, 0);
		// A fresh your-info screen, started from the same intent, stands for the next checkout.
		YourInfoActivity next = TestRun.start(info.getIntent());
		// A failed geocode changes no view, so there is nothing to wait on: the test lets a second
		// pass, then checks that the state chosen and the old city still show.
		long opened = System.currentTimeMillis();
		TestRun.waitUntil(() -> System.currentTimeMillis() > opened + 1000); // the geocoder has answered
		assertEquals("Nevada", ((Spinner) next.findViewById(R.id.spnState)).getSelectedItem());
		assertEquals("Oakland", text(next, R.id.info_city));
	}

	/** J13: the device's first fix, after the screen opened, fills the city; a later day with fewer slots than days. */
	@Test
	public void lateFixAndALaterDay() throws Exception {
		CartActivity cart = toCart("Embarcadero Coffee", "Croissant");
		// Clearing the last fix of both providers makes the your-info screen open with no location
		// at all.
		LocationManager locations = (LocationManager) cart.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		TestRun.tap(cart, R.id.btn_pay_at_type);
		YourInfoActivity info = TestRun.next(cart);
		// The fix arrives only after the screen is open, so the city has to come from a later
		// location update.
		TestRun.setLocation(37.8044, -122.2712); // Oakland
		TestRun.waitUntil(() -> text(info, R.id.info_city).equals("Oakland")); // from the geocoder

		TestRun.tap(info, R.id.btn_today);
		pickRow(3); // the shop opens 07:00 - 08:00: two slots a day
		// Three days ahead, in the picker's month/day/year format with two-digit month and day;
		// for example, month 3 day 5 prints as 03/05 followed by the year.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		assertEquals(String.format("%02d/%02d/%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DATE), day.get(Calendar.YEAR)),
				text(info, R.id.btn_today));
		// On a later day the first slot is the opening time.
		assertEquals("07:00 AM", text(info, R.id.id_submit_asap));
	}

	/** J14: pay now for a delivery, the hosted page completes, verified, the order is submitted paid. */
	@Test
	public void cardPaymentApproved() throws Exception {
		// A delivery cart reaches the card page with a payment id already posted.
		MercuryWebActivity web = toCardPage();
		// The stub approves verification only while this flag is set; clearing it in finally means
		// a failing assertion cannot leave later tests approving.
		BackendServer.setPaymentApproved(true);
		try {
			// The completion URL makes the card page check the payment with the backend before it
			// finishes.
			hostedPageRequests(web, "https://hc.mercurypay.com/mobile/COMPLETED");
			TestRun.waitUntil(web::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
			// Robolectric does not pass a finished activity's result to its caller, so the test
			// delivers it to your-info, which then submits the paid order.
			shadowOf(yourInfo).receiveResult(web.getIntent(), Activity.RESULT_OK, shadowOf(web).getResultIntent());
			TestRun.waitUntil(() -> shadowOf(yourInfo).peekNextStartedActivity() != null);
		} finally {
			BackendServer.setPaymentApproved(false);
		}
		assertEquals(yourInfo.getString(R.string.success_submit), ShadowToast.getTextOfLatestToast());
		// The delivery fields come from the form filled in toCardPage; the state comes from the
		// geocoder.
		JSONObject order = onlyOrder();
		assertEquals("deliver", order.getString("order_type"));
		assertEquals("500 Grand Ave", order.getJSONObject("order_info").getString("address"));
		assertEquals("CA", order.getJSONObject("order_info").getString("state")); // the geocoder's state, as its key
		assertTrue(order.getBoolean("is_paid")); // a transaction with status 1 came with it
		assertEquals("25.20", order.getString("total_price")); // 20.00 + 8.5 % tax + 3.50 delivery
	}

	/** J14: a declined card submits nothing and says so; the page's cancel returns unpaid. */
	@Test
	public void declinedOrCanceledPaymentSubmitsNothing() throws Exception {
		// Approval stays off here, so the completion below fails verification.
		MercuryWebActivity web = toCardPage();
		hostedPageRequests(web, "https://hc.mercurypay.com/mobile/COMPLETED");
		// Verification answers asynchronously, hence the wait for the alert; the card page stays
		// open for another try.
		TestRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(web.getString(R.string.msg_verify_payment),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(web.isFinishing());

		// The cancel navigation finishes the page right away, with no wait, and returns
		// RESULT_CANCELED.
		hostedPageRequests(web, "https://hc.mercurypay.com/mobile/CANCELED");
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
		assertEquals(0, get("api/order/list").getJSONArray("result").length());
		assertNotEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("1", 11)); // the cart is kept
	}

	/** J13 rules: no pickup slot left today, then a missing name, then the server's closed location. */
	@Test
	public void closedTimeAndMissingFieldAreRefused() throws Exception {
		// TimeZone.setDefault changes the whole JVM, so the previous zone is put back in finally
		// for the tests that follow.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(zoneWhereItIs(22, 10)); // Nob Hill Bistro's location opens 11:00 - 22:00
		try {
			CartActivity cart = toCart("Nob Hill Bistro", "Steak Frites");
			TestRun.tap(cart, R.id.btn_pay_at_type);
			YourInfoActivity info = TestRun.next(cart);
			// With local time 22:10 no pickup slot is left today. The time button therefore shows
			// the closed notice, and submitting is refused on the device with the restaurant's
			// name.
			assertEquals(info.getString(R.string.closed_time_notice), text(info, R.id.id_submit_asap));
			fillYourInfo(info);
			TestRun.tap(info, R.id.btn_submit_your_info);
			assertEquals(info.getString(R.string.closed_time, "Nob Hill Bistro"), ShadowToast.getTextOfLatestToast());

			// Tomorrow's first slot is the opening hour.
			TestRun.tap(info, R.id.btn_today);
			pickRow(1); // tomorrow
			assertEquals("11:00 AM", text(info, R.id.id_submit_asap));
			((TextView) info.findViewById(R.id.info_full_name)).setText("");
			// With a valid time, the emptied name is now the first thing refused.
			TestRun.tap(info, R.id.btn_submit_your_info);
			assertEquals(info.getString(R.string.err_full_name), ShadowToast.getTextOfLatestToast());

			// With every field valid on the device, the refusal now comes from the server, and the
			// toast carries its message.
			fillYourInfo(info);
			TestRun.tap(info, R.id.btn_submit_your_info);
			TestRun.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("closed now"));
			// No screen is started, nothing reaches the server's order list, and the cart for
			// restaurant 7 at location 71 is kept.
			assertNull(shadowOf(info).peekNextStartedActivity());
			assertEquals(0, get("api/order/list").getJSONArray("result").length());
			assertNotEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("7", 71));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * J15: nothing in the app starts PaymentTypeActivity, so the test starts it as a caller would,
	 * with the cart's order (handed over by the cart's checkout button) and the billing form's
	 * your-info as order_info; card goes on to your info, cash submits.
	 */
	@Test
	public void paymentTypeScreen() throws Exception {
		CartActivity cart = toCart(NOODLES, "Dan Dan Noodles");
		TestRun.tap(cart, R.id.btn_pay_at_type);
		shadowOf(cart).getNextStartedActivity(); // the cart's own way on, not taken here
		// PaymentTypeActivity takes its order and restaurant from static fields, not from the
		// intent, so they are copied in before it starts.
		final JSONObject order = YourInfoActivity.jsSubmit;
		PaymentTypeActivity.jsSubmitOrder = order;
		PaymentTypeActivity.restaurant = YourInfoActivity.restaurant;
		// The extras carry the ids and the total; 21.7 is shown as $21.70 below.
		Intent intent = new Intent(cart, PaymentTypeActivity.class).putExtra("pick_up", true).putExtra("root_activity", 0)
				.putExtra("restaurant_id", "1").putExtra("location_id", 11).putExtra("total_price", 21.7);
		PaymentTypeActivity pay = TestRun.start(intent);
		assertEquals("$21.70", text(pay, R.id.payment_sales));

		PaymentBillingFragment form = PaymentBillingFragment.newInstance(null, null, 2, "pick_up", false, NOODLES);
		// The listener gets the form's fields as a JSON string and stores them as the order's
		// order_info. A parse failure becomes an AssertionError, so it fails the test instead of
		// being lost.
		form.setOnDismissListener((ok, json, type, useBilling) -> {
			try {
				order.put("order_info", new JSONObject(json));
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		});
		// Shown through the payment screen's fragment manager; settle lets the transaction run so
		// that getView is not null.
		form.show(pay.getSupportFragmentManager(), "billing");
		TestRun.settle();
		View sheet = form.getView();
		// An empty form is refused with the same name message the your-info screen uses.
		sheet.findViewById(R.id.btn_submit_your_info).performClick();
		assertEquals(pay.getString(R.string.err_full_name), ShadowToast.getTextOfLatestToast());
		((TextView) sheet.findViewById(R.id.info_full_name)).setText("Bo Chan");
		((TextView) sheet.findViewById(R.id.info_phone)).setText("4155550123");
		((TextView) sheet.findViewById(R.id.info_email)).setText("bo@example.com");
		// Valid fields fire the listener; settle runs it before the check.
		sheet.findViewById(R.id.btn_submit_your_info).performClick();
		TestRun.settle();
		assertEquals("Bo Chan", order.getJSONObject("order_info").getString("fullname"));

		// Credit plus process opens your-info with payment_type payment_now.
		// getNextStartedActivity also removes that intent, so the cash wait below sees only the
		// next one.
		TestRun.tap(pay, R.id.payment_type_credit);
		TestRun.tap(pay, R.id.payment_process);
		Intent card = shadowOf(pay).getNextStartedActivity();
		assertEquals(YourInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("payment_now", card.getStringExtra("payment_type"));

		// Cash plus process submits the order with the billing form's info and returns to the
		// restaurant list, emptying the cart.
		TestRun.tap(pay, R.id.payment_type_cash);
		TestRun.tap(pay, R.id.payment_process);
		TestRun.waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(RestaurantActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("1", 11));
		assertEquals("Bo Chan", onlyOrder().getJSONObject("order_info").getString("fullname"));
	}

	/**
	 * J15 rebuilt by the system: a rotation keeps the payment screen with its order and closes
	 * the billing form, which has lost its caller; after a process restore, with no order left,
	 * the screen closes.
	 */
	@Test
	public void paymentScreenRebuiltBySystem() {
		CartActivity cart = toCart(NOODLES, "Dan Dan Noodles");
		TestRun.tap(cart, R.id.btn_pay_at_type);
		PaymentTypeActivity.jsSubmitOrder = YourInfoActivity.jsSubmit;
		PaymentTypeActivity.restaurant = YourInfoActivity.restaurant;
		Intent intent = new Intent(cart, PaymentTypeActivity.class).putExtra("restaurant_id", "1")
				.putExtra("location_id", 11).putExtra("total_price", 21.7);
		// Built through a controller so the test can drive recreation and state saving itself;
		// setup runs create, start and resume.
		ActivityController<PaymentTypeActivity> pay = Robolectric.buildActivity(PaymentTypeActivity.class, intent).setup();
		// A billing form is left open to see what recreation does with it.
		PaymentBillingFragment.newInstance(null, null, 2, "pick_up", false, NOODLES).show(pay.get().getSupportFragmentManager(), "billing");
		TestRun.settle();

		// The static order survives recreate, so the rebuilt screen still shows the total; the
		// form is not restored under its tag.
		pay.recreate();
		TestRun.settle();
		assertEquals("$21.70", text(pay.get(), R.id.payment_sales));
		assertNull(pay.get().getSupportFragmentManager().findFragmentByTag("billing"));

		// A saved bundle together with cleared static fields stands for the system ending the
		// process and restoring the screen, which then finishes because it has no order.
		Bundle saved = new Bundle();
		pay.saveInstanceState(saved).pause().stop().destroy();
		PaymentTypeActivity.jsSubmitOrder = null;
		PaymentTypeActivity.restaurant = null;
		assertTrue(Robolectric.buildActivity(PaymentTypeActivity.class, intent).setup(saved).get().isFinishing());
	}

	// ---- helpers

	/** A time zone in which the local time now is hour:minute. */
	private static TimeZone zoneWhereItIs(int hour, int minute) {
		// The offset is taken from the minutes since UTC midnight. The gap to the wanted local
		// minute is reduced mod 1440, then moved into -719..720. For example, at 03:00 UTC asking
		// for 22:10 gives 1330 - 180 = 1150, which is above 720, so -290, giving GMT-04:50, where
		// it is 22:10 the day before.
		long utc = System.currentTimeMillis() / 60000 % 1440;
		int offset = (int) Math.floorMod(hour * 60 + minute - utc, 1440L);
		offset = offset > 720 ? offset - 1440 : offset;
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
	}

	/**
	 * Set by toCardPage to the your-info screen it reached; the approval test then delivers the
	 * card page's result to it.
	 */
	private YourInfoActivity yourInfo;

	/** Cart (delivery) → Pay now → your info → the card page, which has asked for a payment id. */
	private MercuryWebActivity toCardPage() {
		// The same noodle cart, switched to delivery, which uses the pay-now button instead of
		// pay-at-pickup.
		CartActivity cart = toCart(NOODLES, "Dan Dan Noodles");
		TestRun.tap(cart, R.id.adjust_hand_switch); // delivery
		TestRun.tap(cart, R.id.btn_process);
		yourInfo = TestRun.next(cart);
		// Waits for the city geocoded from toCart's start location before the form is filled.
		TestRun.waitUntil(() -> text(yourInfo, R.id.info_city).equals("San Francisco"));
		fillYourInfo(yourInfo);
		((TextView) yourInfo.findViewById(R.id.info_address)).setText("500 Grand Ave");
		((TextView) yourInfo.findViewById(R.id.info_zipcode)).setText("94110");
		TestRun.tap(yourInfo, R.id.btn_submit_your_info);
		MercuryWebActivity web = TestRun.next(yourInfo);
		// The shadow class named in @Config makes every WebView's shadow a HostedPage, so extract
		// can return it as one.
		HostedPage page = Shadow.extract(web.findViewById(R.id.webViewMercury));
		TestRun.waitUntil(() -> page.posted != null); // init_payment answered
		// The pattern needs the exact checkout URL, one space and a PaymentID of word characters
		// only; on a mismatch the message shows what was posted.
		assertTrue(page.posted, page.posted.matches("https://hc.mercurypay.com/mobile/mCheckout.aspx PaymentID=\\w+"));
		return web;
	}

	/** The hosted checkout page loads a URL: the WebView asks its client from a worker thread. */
	private static void hostedPageRequests(MercuryWebActivity web, String url) throws InterruptedException {
		// shouldInterceptRequest is called on a separate thread, as a WebView calls it. join waits
		// for the call to end, then settle runs whatever it handed to the main looper.
		WebView view = web.findViewById(R.id.webViewMercury);
		Thread page = new Thread(() -> shadowOf(view).getWebViewClient().shouldInterceptRequest(view, url));
		page.start();
		page.join();
		TestRun.settle();
	}

	/** Home → restaurants → the restaurant's menu → the dish's Add → two of it → cart. */
	private CartActivity toCart(String restaurant, String dish) {
		// Each journey starts at the default location, whatever an earlier step set.
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		Activity home = TestRun.launch();
		TestRun.tap(home, R.id.txtRestaurant);
		RestaurantActivity list = TestRun.next(home);
		// The pull-to-refresh widget wraps the list; getRefreshableView returns the inner ListView
		// whose rows are clicked.
		ListView rows = ((PullAndLoadListView) list.findViewById(R.id.pull_loadmore_list_view)).getRefreshableView();
		View name = scrollTo(rows, restaurant);
		// Clicking through the list, with the position taken from the found row, fires the item
		// listener as a tap would.
		rows.performItemClick(name, rows.getPositionForView(name), 0);
		ItemActivity menu = TestRun.next(list);
		ExpandableListView dishes = ((PullToRefreshExpandableListView) menu.findViewById(R.id.list_dish)).getRefreshableView();
		// Once groups exist, the dish is scrolled into view. Its Add button is the one found two
		// parents above the name's text, in the same row.
		TestRun.waitUntil(() -> dishes.getExpandableListAdapter().getGroupCount() > 0);
		((View) scrollTo(dishes, dish).getParent().getParent()).findViewById(R.id.make_order_add).performClick();
		OrderItemActivity item = TestRun.next(menu);
		// The dish screen shows a total cost only once its data has loaded.
		TestRun.waitUntil(() -> text(item, R.id.id_total_cost).length() > 0);
		TestRun.tap(item, R.id.id_add_dishes);
		// Saving stores the cart line and closes the dish screen.
		TestRun.tap(item, R.id.id_save_to_database);
		assertTrue(item.isFinishing());
		TestRun.tap(menu, R.id.cost_order_restaurant);
		CartActivity cart = TestRun.next(menu);
		// The pay button turns visible only once the cart has loaded.
		TestRun.waitUntil(() -> cart.findViewById(R.id.btn_pay_at_type).getVisibility() == View.VISIBLE);
		return cart;
	}

	/**
	 * Fills name, phone and email with values the forms accept; every other field is left as it
	 * is.
	 */
	private static void fillYourInfo(Activity info) {
		((TextView) info.findViewById(R.id.info_full_name)).setText("Ann Lee");
		((TextView) info.findViewById(R.id.info_phone)).setText("4155550199");
		((TextView) info.findViewById(R.id.info_email)).setText("ann@example.com");
	}

	/** Taps a row of the open DialogTimePicker, then Done. */
	private static void pickRow(int position) {
		// getChildAt counts only the rows laid out on screen, so position must be a row visible
		// without scrolling; the settle before it lets the list lay those rows out.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = dialog.findViewById(R.id.list_date);
		TestRun.settle();
		rows.getChildAt(position).performClick();
		dialog.findViewById(R.id.doneAsap).performClick();
		TestRun.settle();
	}

	/** The signed-in device's only order on the server, in full (api/order/detail). */
	private static JSONObject onlyOrder() throws Exception {
		// Asserting exactly one order means each test starts with an empty order list on the
		// server; the detail call then fetches the full record by the listed id.
		JSONArray orders = get("api/order/list").getJSONArray("result");
		assertEquals(1, orders.length());
		return get("api/order/detail/" + orders.getJSONObject(0).getInt("id")).getJSONObject("result");
	}

	/**
	 * GET on the stub backend with HTTP Basic auth built from the signed-in user's id and secret.
	 * NO_WRAP keeps Base64 from adding a newline to the header. An error status makes
	 * getInputStream throw, which fails the test.
	 */
	private static JSONObject get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.BASE_URL + path).openConnection();
		String pair = AppPreferences.INSTANCE.getUserID() + ":" + AppPreferences.INSTANCE.getSecretCode();
		c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(), Base64.NO_WRAP));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Throws if the id is absent or is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls the list, as a finger would, until a row shows the text; returns that text view. */
	private static View scrollTo(ListView list, String text) {
		// Searches only after more than two rows have loaded. Each pass looks through the rows on
		// screen, then selects row i to bring later rows into view. After getCount passes the test
		// fails, so the return after fail is never reached.
		TestRun.waitUntil(() -> list.getCount() > 2);
		for (int i = 0; i < list.getCount(); i++) {
			View found = find(list, text);
			if (found != null) {
				return found;
			}
			list.setSelection(i);
			TestRun.settle();
		}
		fail("no row " + text);
		return null;
	}

	/**
	 * Depth-first search for a TextView whose whole text equals the given one. The first match in
	 * child order wins; null means no match under v.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
