/*
 * Robolectric tests that drive the app from the home screen through the restaurant list into one
 * restaurant's menu, then on to dish details, coupon, order, cart and image-viewer screens,
 * asserting what each screen shows. Every test begins with openMenu, which sets the location,
 * launches home, taps the restaurants entry, clicks the row whose Restaurant has the given name
 * and returns once the menu's loading view is GONE; openDish then opens a dish from the expandable
 * list. The helpers rows, categories, shows and text turn views into strings, so a whole screen is
 * checked with one assertEquals. State shared between tests lives outside the class:
 * LOCDatabase.INSTANCE holds favourites, and the sold flag in BackendServer is restored in a
 * finally block.
 */
package com.ellenix.ui.items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.db.LOCDatabase;
import com.ellenix.model.Restaurant;
import com.ellenix.stub.BackendServer;
import com.ellenix.ui.coupon.CouponDetailsActivity;
import com.ellenix.ui.order.CartActivity;
import com.ellenix.ui.order.OrderItemActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J7 a restaurant's menu (ItemActivity) and J8 a dish's details (ItemDetailsActivity). */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Expected output of rows(): "[name]" for each section, then each dish's name followed by
	 * whichever of the regular price, promotion price and percent views are visible, separated by
	 * spaces. Tests that clear the search compare against this full list to show that nothing
	 * stays filtered.
	 */
	private static final List<String> MENU = Arrays.asList("[Chef's picks]", "Beef Chow Fun $11.50 $9.50 -18",
			"[Noodles]", "Beef Chow Fun $11.50 $9.50 -18", "Dan Dan Noodles $10.00", "[Soups]", "Wonton Soup $9.00",
			"[Drinks]", "Jasmine Iced Tea $3.50");

	/** J7: a list row opens the menu: dishes by tags_order and index, promotions, header, coupon, call, cart. */
	@Test
	public void menuFromRestaurantList() {
		ItemActivity menu = openMenu("Golden Gate Noodle House");
		// Chef's picks (order 0) leads; a dish shows in each section it is tagged with, by index;
		// Dan Dan Noodles' promotion has expired, so its regular price shows alone.
		assertEquals(MENU, rows(menu));
		// The sliding category list must hold the same sections in the same order as the dish
		// list's groups.
		assertEquals(Arrays.asList("Chef's picks", "Noodles", "Soups", "Drinks"), categories(menu));
		assertEquals("1200 Market St, San Francisco, CA 94102", text(menu, R.id.restaurant_address));
		assertEquals(View.GONE, menu.findViewById(R.id.restaurant_closed).getVisibility());
		// The rating is read back from the bar with id rating_star_4, with a 0.01 tolerance
		// because RatingBar stores a float.
		RatingBar stars = (RatingBar) menu.findViewById(R.id.rating_star_4);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(4.5f, stars.getRating(), 0.01);
		assertEquals("2 Reviews", text(menu, R.id.reviews_comment));

		ViewGroup coupons = (ViewGroup) menu.findViewById(R.id.coupon_list_of_restaurant);
		// openMenu only waited for the loading view, so the test waits for the coupon container to
		// fill before counting its children.
		TestRun.waitUntil(() -> coupons.getChildCount() > 0);
		assertEquals("Coupons", text(menu, R.id.category_coupon_title));
		assertEquals(4, coupons.getChildCount()); // two coupons, each followed by a divider
		assertEquals("10%", ((TextView) coupons.getChildAt(0).findViewById(R.id.coupon_discount)).getText().toString());
		// Child 2 is the second coupon, because each coupon is followed by a divider: 0 is a
		// coupon, 1 a divider, 2 a coupon.
		coupons.getChildAt(2).performClick();
		CouponDetailsActivity coupon = TestRun.next(menu);
		assertEquals("$5 off orders over $30", text(coupon, R.id.coupon_offer_detail));

		TestRun.tap(menu, R.id.call);
		Intent dial = shadowOf(menu).getNextStartedActivity();
		// The call button must start a dial intent, not a call, with the restaurant's number as a
		// tel: URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:(415) 555-0101", dial.getDataString());

		// Order a dish from its row; back on the menu the cart shows it.
		assertEquals(View.GONE, menu.findViewById(R.id.cost_order_restaurant).getVisibility());
		ExpandableListView list = (ExpandableListView) menu.findViewById(android.R.id.list);
		// Group 3 is Drinks and child 0 its only dish, so this orders the 3.50 tea. The row is
		// built straight from the adapter, so it need not be on screen to be clicked.
		list.getExpandableListAdapter().getChildView(3, 0, false, null, list).findViewById(R.id.make_order_add).performClick();
		OrderItemActivity order = TestRun.next(menu);
		// Save is pressed only after the order screen's option container has children, which shows
		// that its dish has loaded.
		TestRun.waitUntil(() -> ((ViewGroup) order.findViewById(R.id.content_addion_option)).getChildCount() > 0);
		order.findViewById(R.id.id_save_to_database).performClick();
		// The cart badge and the cart total are asserted only after the menu has gone through
		// onPause and onResume, which are driven by hand here.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(menu); // as the order screen came up
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(menu); // and went
		// One item in the cart, with the cart total equal to the tea's price.
		assertEquals("1", text(menu, R.id.cart_bagge));
		assertEquals("$3.50", text(menu, R.id.cost_order_restaurant)); // the drink has a tax of 0
		assertEquals(View.VISIBLE, menu.findViewById(R.id.cost_order_restaurant).getVisibility());
		TestRun.tap(menu, R.id.cost_order_restaurant);
		assertEquals(CartActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** The category menu's search filters by category or dish name; a tapped category closes the menu and scrolls to it. */
	@Test
	public void searchAndCategoryJump() {
		// The filter is driven through the search field and settled by search(), then read back
		// through rows() and categories().
		ItemActivity menu = openMenu("Golden Gate Noodle House");
		// Spaces around the term and a different case still match "Fun", so the search is expected
		// to trim the term and ignore case.
		search(menu, " FUN ");
		assertEquals(Arrays.asList("[Chef's picks]", "Beef Chow Fun $11.50 $9.50 -18", "[Noodles]",
				"Beef Chow Fun $11.50 $9.50 -18"), rows(menu));
		assertEquals(Arrays.asList("Chef's picks", "Noodles"), categories(menu));
		search(menu, "noodles"); // a section whose name matches keeps all its dishes
		assertEquals(Arrays.asList("[Noodles]", "Beef Chow Fun $11.50 $9.50 -18", "Dan Dan Noodles $10.00"), rows(menu));
		// A term that matches nothing empties both lists and shows the empty view.
		search(menu, "pizza");
		assertTrue(rows(menu).isEmpty());
		assertTrue(categories(menu).isEmpty());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.dish_empty_view).getVisibility());
		// Tapping the search action clears the field, restores the full menu and hides the empty
		// view.
		TestRun.tap(menu, R.id.action_search_item);
		assertEquals("", text(menu, R.id.search_item));
		assertEquals(MENU, rows(menu));
		assertEquals(View.GONE, menu.findViewById(R.id.dish_empty_view).getVisibility());

		// jump returns how far the list moved for a category. Noodles (index 1) must land below
		// the top and above Drinks (index 3), so the distance grows with the category's position.
		int noodles = jump(menu, 1);
		int drinks = jump(menu, 3);
		assertTrue(noodles + " < " + drinks, 0 < noodles && noodles < drinks);
	}

	/** Opens the category menu from a section's header, taps a category: returns how far the list scrolled. */
	private static int jump(ItemActivity menu, int category) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(android.R.id.list);
		// The category menu is opened from the show_category button in group 0's header view,
		// built through the adapter.
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.show_category).performClick();
		assertTrue(menu.getSlidingMenu().isMenuShowing());
		((ListView) menu.findViewById(R.id.list_category)).performItemClick(null, category, category);
		// Settling lets the sliding menu close and the scroll finish before the list's position is
		// read.
		TestRun.settle();
		assertFalse(menu.getSlidingMenu().isMenuShowing());
		// The first visible position stays 0, so the distance is taken as the negated top of the
		// first child: a child top of -300 returns 300.
		assertEquals(0, list.getFirstVisiblePosition());
		return -list.getChildAt(0).getTop();
	}

	/** A closed restaurant says so; one without dishes leaves its menu for its details. */
	@Test
	public void closedAndEmptyRestaurants() {
		ItemActivity closed = openMenu("Nob Hill Bistro");
		assertEquals(View.VISIBLE, closed.findViewById(R.id.restaurant_closed).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.reviews_content).getVisibility()); // no rating
		assertEquals(Arrays.asList("[Mains]", "Steak Frites $26.00"), rows(closed));

		// A restaurant with no dishes finishes its menu while it opens, so isFinishing is already
		// true when openMenu returns.
		ItemActivity empty = openMenu("Bay Catering Co.");
		assertTrue(empty.isFinishing());
		Intent details = shadowOf(empty).getNextStartedActivity();
		assertEquals(RestaurantDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen receives the restaurant id as a string extra and restaurant_menu as
		// false; the default of true passed to getBooleanExtra makes a missing extra fail the
		// assertion.
		assertEquals("4", details.getStringExtra("restaurant_id"));
		assertFalse(details.getBooleanExtra("restaurant_menu", true));
	}

	/** J8: a dish row opens its details: prices, image slider and viewer, favourite on and off, order, cart. */
	@Test
	public void dishDetails() {
		ItemActivity menu = openMenu("Golden Gate Noodle House");
		// Group 1, child 0 is Beef Chow Fun under Noodles, the dish with a running promotion.
		ItemDetailsActivity dish = openDish(menu, 1, 0);
		// The image list fills after the details load; settle then lets the slider build its
		// pages.
		TestRun.waitUntil(() -> !dish.getListImage().isEmpty());
		TestRun.settle();
		assertEquals("Beef Chow Fun", text(dish, R.id.restaurant_title));
		assertEquals("$9.50", text(dish, R.id.dish_cost));
		TextView original = (TextView) dish.findViewById(R.id.original_cost);
		assertEquals("$11.50", original.getText().toString());
		// The old price is shown struck through, which is checked through the
		// STRIKE_THRU_TEXT_FLAG bit of its paint flags.
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		ViewPager slider = (ViewPager) dish.findViewById(R.id.restaurantDetailPage);
		assertEquals(2, slider.getAdapter().getCount());
		((ViewGroup) slider.getChildAt(0)).getChildAt(0).performClick();
		ItemDetailsViewImageActivity viewer = TestRun.next(dish);
		ViewPager full = (ViewPager) viewer.findViewById(R.id.restaurantDetailPage_full_screen);
		// The viewer must receive the same image list, in the same order, through the ListImage
		// extra.
		assertEquals(dish.getListImage(), viewer.getIntent().getStringArrayListExtra("ListImage"));
		assertEquals(2, full.getAdapter().getCount());
		// The viewer is moved to image 1; once its result is handed back to the details screen
		// with receiveResult, the slider must show the same page.
		full.setCurrentItem(1);
		TestRun.settle();
		viewer.onBackPressed();
		shadowOf(dish).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), null);
		assertEquals(1, slider.getCurrentItem());

		// The tap goes to the favourite icon's parent view, the view expected to handle it.
		View favourite = (View) dish.findViewById(R.id.detail_retaurant_favorite).getParent();
		favourite.performClick();
		// Dish id 101 is checked in the shared database and checked again below when the favourite
		// is removed.
		assertTrue(LOCDatabase.INSTANCE.isFavoriteDish("101"));
		assertEquals("Added to favorites.", ShadowToast.getTextOfLatestToast());

		TestRun.tap(dish, R.id.btn_view_menu);
		assertEquals(OrderItemActivity.class.getName(), shadowOf(dish).getNextStartedActivity().getComponent().getClassName());
		TestRun.tap(dish, R.id.idShopHeader);
		assertEquals(CartActivity.class.getName(), shadowOf(dish).getNextStartedActivity().getComponent().getClassName());

		// The favourite opens the same details from the home screen's favourites, and is taken off there.
		Activity home = TestRun.launch();
		TestRun.tap(home, R.id.txtFavourist);
		Activity favourites = TestRun.next(home);
		ListView dishes = (ListView) favourites.findViewById(R.id.listDish);
		// The count of 1 holds only while no other favourite is stored in LOCDatabase.INSTANCE.
		assertEquals(1, dishes.getAdapter().getCount());
		dishes.performItemClick(null, 0, 0);
		// The test waits until a started activity is recorded before taking it with TestRun.next.
		TestRun.waitUntil(() -> shadowOf(favourites).peekNextStartedActivity() != null);
		ItemDetailsActivity again = TestRun.next(favourites);
		TestRun.waitUntil(() -> !again.getListImage().isEmpty());
		assertEquals("$9.50", text(again, R.id.dish_cost));
		((View) again.findViewById(R.id.detail_retaurant_favorite).getParent()).performClick();
		// A second tap on the same control removes the favourite again.
		assertFalse(LOCDatabase.INSTANCE.isFavoriteDish("101"));
	}

	/** A dish taken off the menu after the list loaded: the details say so and offer no order nor favourite; an expired promotion shows no old price. */
	@Test
	public void dishNoLongerSold() {
		ItemActivity menu = openMenu("Golden Gate Noodle House");
		// The dish is marked unsold after the menu has loaded, so the list still shows it but the
		// details do not find it on sale. The finally block restores the flag, because
		// BackendServer's state carries over into later tests.
		BackendServer.setDishSold(102, false);
		try {
			// Group 1, child 1 is Dan Dan Noodles, id 102, whose promotion has expired.
			ItemDetailsActivity dish = openDish(menu, 1, 1);
			TestRun.waitUntil(() -> "This dish is not available".equals(ShadowToast.getTextOfLatestToast()));
			// The order button is INVISIBLE rather than GONE, so it keeps its space in the layout.
			assertEquals(View.INVISIBLE, dish.findViewById(R.id.btn_view_menu).getVisibility());
			// Only the regular price shows; the struck-through old price is hidden because the
			// expired promotion does not apply.
			assertEquals("$10.00", text(dish, R.id.dish_cost));
			assertEquals(View.GONE, dish.findViewById(R.id.original_cost).getVisibility());
			((View) dish.findViewById(R.id.detail_retaurant_favorite).getParent()).performClick();
			assertFalse(LOCDatabase.INSTANCE.isFavoriteDish("102")); // nothing to store without the details
		} finally {
			BackendServer.setDishSold(102, true);
		}
	}

	// ---- the way there and what the screens show

	private static ItemActivity openMenu(String name) {
		// Every test starts from the home screen with the same location, so the restaurant list is
		// the same each time.
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		Activity home = TestRun.launch();
		TestRun.tap(home, R.id.txtRestaurant);
		Activity list = TestRun.next(home);
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// The row is looked up by name because the list loads asynchronously; row() returns -1
		// until the name appears, and the wait treats that as not ready.
		TestRun.waitUntil(() -> row(rows, name) > 0);
		rows.performItemClick(null, row(rows, name), 0);
		ItemActivity menu = TestRun.next(list);
		// Returns only once the loading view is GONE, so callers always read a loaded menu.
		TestRun.waitUntil(() -> menu.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return menu;
	}

	/**
	 * Scans the adapter from position 1 for a Restaurant with exactly that name; position 0 is
	 * skipped and items that are not Restaurant are ignored. Returns -1 while the adapter is null
	 * or when no name matches.
	 */
	private static int row(ListView rows, String name) {
		for (int i = 1; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
			Object row = rows.getAdapter().getItem(i);
			if (row instanceof Restaurant && name.equals(((Restaurant) row).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks the dish row the adapter builds for that group and child and returns the activity it
	 * starts, without waiting for that activity's data.
	 */
	private static ItemDetailsActivity openDish(ItemActivity menu, int group, int child) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(android.R.id.list);
		list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
		return TestRun.next(menu);
	}

	/**
	 * Setting the text applies the filter; settle lets the filtered lists redraw before they are
	 * read.
	 */
	private static void search(ItemActivity menu, String text) {
		((EditText) menu.findViewById(R.id.search_item)).setText(text);
		TestRun.settle();
	}

	/**
	 * Casts to TextView, so the id must name a TextView in that activity's layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds every category row through the adapter and reads its category_name label, in adapter
	 * order.
	 */
	private static List<String> categories(ItemActivity menu) {
		ListView categories = (ListView) menu.findViewById(R.id.list_category);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < categories.getAdapter().getCount(); i++) {
			out.add(((TextView) categories.getAdapter().getView(i, null, categories).findViewById(R.id.category_name)).getText().toString());
		}
		return out;
	}

	/** The menu as its rows show it: each section's name, then each dish's name and the prices it shows. */
	private static List<String> rows(ItemActivity menu) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(android.R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> out = new ArrayList<>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			out.add("[" + ((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.category_name)).getText() + "]");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				StringBuilder shown = new StringBuilder(((TextView) row.findViewById(R.id.menu_item_name)).getText());
				// The price views are read in a fixed order, regular then promotion then percent,
				// which gives rows such as "Beef Chow Fun $11.50 $9.50 -18".
				for (int id : new int[] { R.id.make_order_price, R.id.menu_item_promotion, R.id.promotion_percent }) {
					// A view counts only if it and every ancestor up to the row are VISIBLE, so a
					// price inside a hidden container is left out.
					if (shows(row, row.findViewById(id))) {
						shown.append(' ').append(((TextView) row.findViewById(id)).getText());
					}
				}
				out.add(shown.toString());
			}
		}
		return out;
	}

	/**
	 * Walks from the view up through its parents to root and returns false at the first view that
	 * is not VISIBLE; root itself is not checked, and the view must sit inside root.
	 */
	private static boolean shows(View root, View view) {
		for (View v = view; v != root; v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				return false;
			}
		}
		return true;
	}
}
