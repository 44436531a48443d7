/*
 * Drives the launched home screen through its start-up work and every way out of it, using TestRun
 * to start activities, run the UI thread and wait for server answers. It first checks the push
 * registration request. It then waits for the device registration to store a user id and secret,
 * and for the banner pager to fill from the server. Started intents are first read with peek to
 * inspect their extras, then consumed by TestRun.next, which builds the requested screen; the
 * order matters because getNextStartedActivity removes the intent.
 */
package com.ellenix;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenix.session.AppPreferences;
import com.ellenix.ui.AboutActivity;
import com.ellenix.ui.FavoriteActivity;
import com.ellenix.ui.SettingActivity;
import com.ellenix.ui.order.OrdersActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void homeLoadsBannersRegistersAndOpensEveryScreen() {
		Activity home = TestRun.launch();

		// push registration asked of the push service with the app's sender id
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The registration is sent as a started service, so Robolectric's record of started
		// services holds it; null means nothing was sent.
		assertNotNull(push);
		assertEquals("com.google.android.c2dm.intent.REGISTER", push.getAction());
		assertEquals(AppConfig.PUSH_NOTIFICATION_ID, push.getStringExtra("sender"));

		// device registered: user id and secret saved
		TestRun.waitUntil(() -> !TextUtils.isEmpty(AppPreferences.INSTANCE.getSecretCode()));
		// The id is stored as a string; parseInt throws on an empty or non-numeric value, which
		// also fails the test.
		assertTrue(Integer.parseInt(AppPreferences.INSTANCE.getUserID()) > 0);

		// banner pager filled from api/banner/list, placeholder hidden
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		TestRun.waitUntil(() -> pager.getAdapter().getCount() > 0);
		TestRun.settle();
		// settle runs the pending UI work that hides the placeholder after the adapter fills.
		assertEquals(View.GONE, home.findViewById(R.id.pagerBackground).getVisibility());

		// The pager slides on by itself every few seconds (app time runs on while the test waits),
		// so the banners are found by their index, not by the page showing.
		TestRun.waitUntil(() -> banner(home, 0).getDrawable() != null);

		// a restaurant banner opens the restaurant's details
		banner(home, 0).performClick();
		// peek leaves the intent queued, so TestRun.next below can still start it.
		assertTrue(shadowOf(home).peekNextStartedActivity().getBooleanExtra("comFromBanner", false));
		Activity details = TestRun.next(home);
		assertEquals(RestaurantDetailsActivity.class, details.getClass());
		TextView name = (TextView) details.findViewById(R.id.restaurant_detail_name);
		// The name comes from a later server answer, so the text is polled rather than read once.
		TestRun.waitUntil(() -> "Golden Gate Noodle House".contentEquals(name.getText()));

		// a news banner opens nothing
		pager.setCurrentItem(2, false);
		TestRun.settle();
		banner(home, 2).performClick();
		// getNextStartedActivity returns null when nothing was requested since the last intent was
		// consumed.
		assertNull(shadowOf(home).getNextStartedActivity());

		// the five buttons; the order-type switch set to delivery goes with the restaurants
		TestRun.tap(home, R.id.adjust_hand_switch);
		assertTrue(assertOpens(home, "Restaurants near me", RestaurantActivity.class)
				.getBooleanExtra("can_delivery", false));
		assertOpens(home, "My orders", OrdersActivity.class);
		assertOpens(home, "Favorites", FavoriteActivity.class);
		assertOpens(home, "About", AboutActivity.class);
		assertOpens(home, "Settings", SettingActivity.class);
	}

	/** Taps the button with that text, checks that its screen starts, and gives the intent. */
	private static Intent assertOpens(Activity home, String button, Class<? extends Activity> screen) {
		ArrayList<View> found = new ArrayList<>();
		home.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match; a missing label throws IndexOutOfBoundsException rather than an
		// assertion.
		found.get(0).performClick();
		Intent intent = shadowOf(home).peekNextStartedActivity();
		Activity next = TestRun.next(home);
		assertEquals(screen, next.getClass());
		// A screen that finishes itself during setup would still pass the class check, so
		// isFinishing is checked too.
		assertFalse(next.isFinishing());
		return intent;
	}

	/** The image of the banner at that index in the list, on one of the pages the pager holds. */
	private static ImageView banner(Activity home, int index) {
		for (Fragment page : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			// The fragment list can hold null entries and pages whose views are destroyed, and
			// both are skipped; a page's banner index comes from its arguments, not its place in
			// the list.
			if (page != null && page.getView() != null && page.getArguments().getInt("index") == index) {
				return (ImageView) page.getView().findViewById(R.id.slide_content);
			}
		}
		throw new AssertionError("no page for banner " + index);
	}
}
