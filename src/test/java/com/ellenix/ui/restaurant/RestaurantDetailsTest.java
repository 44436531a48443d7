/*
 * Robolectric tests that reach the restaurant details screen in one of two ways and then check its
 * texts, image slider, favourite flag, dial and directions intents, refresh, menu hand-off and
 * reviews screen. openBanner taps a home banner and waits until contentView is visible, so each
 * test starts from a loaded screen. openDetails skips the home screen: it sets the static
 * RestaurantDetailsActivity.resOriginal, starts the server and only then starts the activity, so
 * that field has to be assigned before the start. LOCDatabase.INSTANCE holds the favourites that
 * the tests read back after tapping the star. text and assertReview read TextViews and RatingBars
 * by id and throw if the cast fails.
 */
package com.ellenix.ui.restaurant;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.db.LOCDatabase;
import com.ellenix.model.BusinessHours;
import com.ellenix.model.FactoryBusinessDate;
import com.ellenix.model.Restaurant;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 restaurant details and J6 reviews, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailsTest {

	/** J5: a restaurant banner opens the details; slider, viewer, hours, favourite, call, directions, refresh, menu. */
	@Test
	public void bannerOpensDetails() {
		// Index 0 is the first banner of the home pager; openBanner returns only after the details
		// content is shown.
		RestaurantDetailsActivity details = openBanner(TestRun.launch(), 0);
		assertEquals("Golden Gate Noodle House", text(details, R.id.restaurant_detail_name));
		assertEquals("1200 Market St\nSan Francisco, CA 94102\n415-555-0101", text(details, R.id.restaurant_detail_address));
		assertEquals("Everyday 12:00 AM - 12:00 AM", text(details, R.id.restaurant_detail_working_hours));
		assertEquals("Chinese, Noodles", text(details, R.id.restaurant_detail_cuisines));
		// GONE here is the open case; closedRestaurantAndHours expects VISIBLE for a closed
		// restaurant.
		assertEquals(View.GONE, details.findViewById(R.id.restaurant_closed).getVisibility());
		ViewPager slider = (ViewPager) details.findViewById(R.id.restaurantDetailPage);
		// Two pages, one per image of this restaurant; the full-screen viewer below must report
		// the same count.
		assertEquals(2, slider.getAdapter().getCount());

		// The full-screen viewer opens at the tapped image; the page left there comes back to the slider.
		((ViewGroup) slider.getChildAt(0)).getChildAt(0).performClick();
		RestaurantDetailsViewImageActivity viewer = TestRun.next(details);
		ViewPager full = (ViewPager) viewer.findViewById(R.id.restaurantDetailPage_full_screen);
		assertEquals(2, full.getAdapter().getCount());
		// Page 1 is chosen and then settled before back is pressed, so the viewer finishes while
		// on that page.
		full.setCurrentItem(1);
		TestRun.settle();
		viewer.onBackPressed();
		// The viewer's result code is handed back to details by hand with no data intent; the
		// slider's move to page 1 is the check that it was received.
		shadowOf(details).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), null);
		assertEquals(1, slider.getCurrentItem());

		// The favourite is keyed by the restaurant id "1" together with location 11, and a second
		// tap clears it again.
		tapFavorite(details);
		assertTrue(LOCDatabase.INSTANCE.isFavoriteRestaurant("1", 11));
		tapFavorite(details);
		assertFalse(LOCDatabase.INSTANCE.isFavoriteRestaurant("1", 11));

		TestRun.tap(details, R.id.restaurant_detail_call);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// The dial URI carries the number in parenthesised form, while the address line shows it
		// with dashes.
		assertEquals("tel:(415) 555-0101", call.getDataString());
		TestRun.tap(details, R.id.restaurant_detail_mapview);
		// The directions intent puts the destination as latitude,longitude in its daddr parameter.
		assertTrue(shadowOf(details).getNextStartedActivity().getDataString().contains("daddr=37.7777,-122.4165"));

		PullToRefreshScrollView scroll = (PullToRefreshScrollView) details.findViewById(R.id.restaurant_detail_scrollview);
		// setRefreshing starts a reload; waitUntil polls until the indicator stops, and the name
		// check shows the reload kept the same restaurant.
		scroll.setRefreshing();
		assertTrue(scroll.isRefreshing());
		TestRun.waitUntil(() -> !scroll.isRefreshing());
		assertEquals("Golden Gate Noodle House", text(details, R.id.restaurant_detail_name));

		TestRun.tap(details, R.id.btn_view_menu);
		// The menu opens ItemActivity with its static restaurant set to location 11, and details
		// finishes itself after starting it.
		assertEquals(ItemActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals(11, ItemActivity.restaurant.location_id);
		assertTrue(details.isFinishing());
	}

	/** J6: the rating opens the reviews, each row with its rating; "read all" slides in the web page. */
	@Test
	public void reviewsShowRatingsAndPage() {
		RestaurantDetailsActivity details = openBanner(TestRun.launch(), 0);
		// Tapping the rating is what opens the reviews screen.
		TestRun.tap(details, R.id.reviews_rating);
		RestaurantReviewsActivity reviews = TestRun.next(details);
		assertEquals("Golden Gate Noodle House", text(reviews, R.id.restaurant_name));
		// The reviews screen joins street and city with a comma on one line and leaves out the
		// phone, unlike the three-line details address.
		assertEquals("1200 Market St, San Francisco, CA 94102", text(reviews, R.id.restaurant_address));
		assertEquals("2 reviews", text(reviews, R.id.reviews_comment));
		ViewGroup rows = (ViewGroup) reviews.findViewById(R.id.restaurant_reviews_content);
		assertEquals(2, rows.getChildCount());
		// The bar whose id matches the star count is the one made visible, e.g. rating_user_5 for
		// a 5-star review.
		assertReview(rows.getChildAt(0), "Ana P.", "The chow fun is the best in town.", R.id.rating_user_5, 5f);
		assertReview(rows.getChildAt(1), "Tom K.", "Great soup, a bit of a wait at lunch.", R.id.rating_user_4, 4f);

		WebView page = (WebView) reviews.findViewById(R.id.webview);
		// The web page is loaded into a WebView inside the same activity rather than in a new one.
		TestRun.tap(reviews, R.id.btn_text_reviews);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("https://m.yelp.com/biz/golden-gate-noodle-house-san-francisco", shadowOf(page).getLastLoadedUrl());
		// The first back only hides the web page; settle lets the hiding finish before the
		// visibility check.
		reviews.onBackPressed();
		TestRun.settle();
		assertEquals(View.GONE, page.getVisibility());
		assertFalse(reviews.isFinishing());
		// With the page already hidden, the second back finishes the activity.
		reviews.onBackPressed();
		assertTrue(reviews.isFinishing());
	}

	/** Several locations: the first one when none was asked for, a picker for directions, the asked one kept. */
	@Test
	public void severalLocations() {
		// Banner 1 is a restaurant with several locations; with no location asked for, the first
		// one is shown.
		RestaurantDetailsActivity details = openBanner(TestRun.launch(), 1);
		assertTrue(text(details, R.id.restaurant_detail_address).startsWith("400 Howard St"));
		// View more fills the zipcode view with the other locations only, so the shown address
		// must not appear in it.
		TestRun.tap(details, R.id.restaurant_detail_viewmore);
		String others = text(details, R.id.restaurant_detail_zipcode);
		assertTrue(others, others.contains("2100 Chestnut St") && others.contains("450 Castro St")
				&& others.contains("1400 Broadway") && !others.contains("400 Howard St"));

		TestRun.tap(details, R.id.restaurant_detail_mapview);
		// With several locations, the directions button opens a picker dialog instead of a map
		// intent.
		ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_list);
		// populateItems makes Robolectric build the rows so that getChildAt(1) returns a real row.
		shadowOf(picker).populateItems();
		assertEquals(4, picker.getCount());
		picker.getChildAt(1).performClick();
		// Row 1 is the second location, so daddr carries that location's coordinates.
		assertTrue(shadowOf(details).getNextStartedActivity().getDataString().contains("daddr=37.8005,-122.438"));

		// As the menu's header opens it, with the location the list row had.
		details = openDetails("8", "Burger Republic", 83);
		// details is reassigned above, so the lambda needs this effectively final copy.
		RestaurantDetailsActivity shown = details;
		TestRun.waitUntil(() -> shown.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		assertTrue(text(details, R.id.restaurant_detail_address).startsWith("450 Castro St"));
		// These hours come out grouped as a weekday range plus separate Saturday and Sunday lines.
		assertEquals("Monday to Friday 12:00 AM - 12:00 AM\nSaturday 12:00 AM - 12:00 AM\nSunday 12:00 AM - 12:00 AM",
				text(details, R.id.restaurant_detail_working_hours));
		tapFavorite(details);
		// The favourite is stored under id "8" and the asked location 83.
		assertTrue(LOCDatabase.INSTANCE.isFavoriteRestaurant("8", 83));
	}

	/** A closed restaurant shows its badge and its hours; several lines for one day merge for the time slots. */
	@Test
	public void closedRestaurantAndHours() {
		// Location -1 means that no location was asked for.
		RestaurantDetailsActivity details = openDetails("7", "Nob Hill Bistro", -1);
		TestRun.waitUntil(() -> details.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, details.findViewById(R.id.restaurant_closed).getVisibility());
		assertEquals("Everyday 11:00 AM - 10:00 PM", text(details, R.id.restaurant_detail_working_hours));

		// Two single-day lines for Monday (the range lines' merge is FactoryRulesTest's).
		List<BusinessHours> days = FactoryBusinessDate.factoryBusinessHour(Arrays.asList("Monday 14:00 - 00:00",
				"Monday 09:00 - 12:00"), details);
		assertEquals(1, days.size());
		Calendar date = Calendar.getInstance();
		// getMonth is 1-based, hence the minus one for Calendar's 0-based month.
		date.set(days.get(0).getDateSubmit().getYear(), days.get(0).getDateSubmit().getMonth() - 1, days.get(0).getDateSubmit().getDay());
		assertEquals(Calendar.MONDAY, date.get(Calendar.DAY_OF_WEEK));
		assertEquals(DateUtil.getLongFromString("09:00", "HH:mm"), days.get(0).getStartHours());
		// The merged end compares equal to "24:00" parsed the same way, not to 00:00 of the same
		// day.
		assertEquals(DateUtil.getLongFromString("24:00", "HH:mm"), days.get(0).getEndHours());
	}

	/** Details the server does not have: the header's share and the menu button wait for them. */
	@Test
	public void detailsNotFoundShareAndMenuWait() {
		// Id "99" is one the server has no details for.
		RestaurantDetailsActivity details = openDetails("99", "Closed Down Diner", -1);
		// The latest dialog at this point is the loading dialog, so this waits for the failed
		// lookup to finish.
		TestRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
		TestRun.tap(details, R.id.idShareOption);
		// Without details there is nothing to share, so the tap opens no dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TestRun.tap(details, R.id.btn_view_menu);
		// The menu button starts nothing and leaves the activity open, unlike bannerOpensDetails
		// where it finishes.
		assertNull(shadowOf(details).getNextStartedActivity());
		assertFalse(details.isFinishing());
	}

	/** Opens the details as the menu's header does, with the restaurant (and location) the list row had. */
	private static RestaurantDetailsActivity openDetails(String id, String name, int locationId) {
		Restaurant restaurant = new Restaurant();
		restaurant.setId(id);
		restaurant.setName(name);
		restaurant.location_id = locationId;
		// The activity reads the restaurant from this static field, since the intent below carries
		// no extras.
		RestaurantDetailsActivity.resOriginal = restaurant;
		// The server is started before the activity, so the activity's first request has something
		// to answer it.
		TestRun.startServer();
		return TestRun.start(new Intent(RuntimeEnvironment.getApplication(), RestaurantDetailsActivity.class));
	}

	/** The star sits in the tappable favourite area. */
	private static void tapFavorite(Activity details) {
		((View) details.findViewById(R.id.detail_retaurant_favorite).getParent()).performClick();
	}

	/**
	 * reviews_title holds the reviewer's name and reviews_user the review text; the rating is
	 * compared to within 0.01.
	 */
	private static void assertReview(View row, String user, String text, int bar, float rating) {
		assertEquals(user, ((TextView) row.findViewById(R.id.reviews_title)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(R.id.reviews_user)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(bar).getVisibility());
		assertEquals(rating, ((RatingBar) row.findViewById(bar)).getRating(), 0.01);
	}

	/** Swipes the home banner pager to the banner at index and taps it. */
	private static RestaurantDetailsActivity openBanner(Activity home, int index) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Banners load asynchronously, so this waits until the adapter exists and has at least one
		// page.
		TestRun.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		// false jumps without animation; settle then lets the pager attach the page's fragment.
		pager.setCurrentItem(index, false);
		TestRun.settle();
		// The pager keeps neighbouring pages as fragments too, so the one to click is picked by
		// its "index" argument; null fragments and fragments without a view are skipped.
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getArguments().getInt("index") == index) {
				f.getView().findViewById(R.id.slide_content).performClick();
			}
		}
		// TestRun.next returns the activity that home started from the click.
		RestaurantDetailsActivity details = TestRun.next(home);
		// contentView becomes visible only once the details have loaded.
		TestRun.waitUntil(() -> details.findViewById(R.id.contentView).getVisibility() == View.VISIBLE);
		return details;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
