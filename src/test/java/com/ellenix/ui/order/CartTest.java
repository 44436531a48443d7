/*
 * Robolectric tests for adding a dish to the cart on the order screen, editing a saved line on the
 * update screen, and the cart screen's totals, coupons, delivery rules, location merge and
 * checkout. Each test reaches its screen the way a user would: menu() opens a restaurant location
 * from the home list, orderDish and choose tap option rows and pick names in the size or extras
 * dialog fragment, and cart or savedCart open the cart and wait for its loading view to go. Some
 * tests instead seed LOCDatabase.INSTANCE directly with addOrderRestaurant and addOrderFood,
 * storing the dish as JSON, to build carts the screens cannot produce. Results are checked both on
 * screen, through text, rows and footer, and in the database, through listOrderFoodOfLocation and
 * checked().
 */
package com.ellenix.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenix.R;
import com.ellenix.TestRun;
import com.ellenix.db.LOCDatabase;
import com.ellenix.model.Cart;
import com.ellenix.model.Option;
import com.ellenix.model.Restaurant;
import com.ellenix.ui.items.ItemActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 add a dish to the cart, J11 edit a cart item, J12 the cart. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** J10: size, per-modifier and per-option extras, quantity and instruction, saved for that location. */
	@Test
	public void addDishToCart() {
		// Restaurant id 8 at location 81 is the pair read back below with listOrderFoodOfLocation.
		ItemActivity menu = menu("Burger Republic", 81);
		OrderItemActivity order = orderDish(menu, "Classic Burger");
		assertEquals("$11.00", choose(order, 0, "Double")); // its promotion price
		assertEquals("$12.00", choose(order, 1, "Swiss")); // cheese: 1.00 for the group
		assertEquals("$15.50", choose(order, 2, "Bacon", "Avocado")); // 2.00 + 1.50
		// One more item doubles the line: 2 × 15.50 = 31.00 is shown, while the stored totalCost
		// stays the unit price 15.5 and totalBuy holds 2.
		TestRun.tap(order, R.id.id_add_dishes);
		assertEquals("$31.00", text(order, R.id.id_total_cost));
		((TextView) order.findViewById(R.id.id_instruction_order)).setText("No pickles");
		TestRun.tap(order, R.id.id_save_to_database);
		assertEquals("Added to your cart.", ShadowToast.getTextOfLatestToast());
		// A successful save closes the order screen.
		assertTrue(order.isFinishing());

		List<Cart> saved = LOCDatabase.INSTANCE.listOrderFoodOfLocation("8", 81);
		assertEquals(1, saved.size());
		Cart line = saved.get(0);
		assertEquals("15.5", line.totalCost);
		assertEquals("2", line.totalBuy);
		assertEquals("Double", line.getDishInstance().getName());
		assertEquals("No pickles", line.instrucstion);
		// checked() lists ticked options in the order of the extras: the cheese group first, then
		// the toppings.
		assertEquals("[Swiss, Bacon, Avocado]", checked(line).toString());
	}

	/**
	 * J10 when the system rebuilds the screen: after a switch to the dark theme the extras dialog is
	 * gone and the dish can still be ordered; restored in a new process, without the menu's dish, the
	 * screen closes, also with the size dialog open.
	 */
	@Test
	public void orderScreenRecreated() {
		ItemActivity menu = menu("Golden Gate Noodle House", 11);
		dishRow(menu, "Beef Chow Fun").findViewById(R.id.make_order_add).performClick();
		// The intent the menu would start is taken and replayed through buildActivity, so the test
		// holds an ActivityController and can drive configuration changes and saved state.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<OrderItemActivity> screen = Robolectric.buildActivity(OrderItemActivity.class, intent).setup();
		((ViewGroup) loaded(screen.get()).findViewById(R.id.content_addion_option)).getChildAt(1).performClick(); // spice level
		TestRun.settle();
		// Adding the night qualifier and calling configurationChange recreates the activity;
		// screen.get() then returns the new instance, which is waited on again before use.
		RuntimeEnvironment.setQualifiers("+night");
		screen.configurationChange();
		OrderItemActivity order = loaded(screen.get());
		// Looked up by the same fragment tag that choose() uses for the extras dialog.
		assertNull(order.getSupportFragmentManager().findFragmentByTag("Update_Extra_Order"));
		choose(order, 1, "Hot");
		TestRun.tap(order, R.id.id_save_to_database);
		// The saved line holds only Hot, so no choice made before the recreation was kept.
		assertEquals("[Hot]", checked(LOCDatabase.INSTANCE.listOrderFoodOfLocation("1", 11).get(0)).toString());

		// A fresh controller from the same intent, this time with the sizes dialog open when its
		// state is saved.
		screen = Robolectric.buildActivity(OrderItemActivity.class, intent).setup();
		((ViewGroup) loaded(screen.get()).findViewById(R.id.content_addion_option)).getChildAt(0).performClick(); // sizes
		TestRun.settle();
		Bundle saved = new Bundle();
		screen.saveInstanceState(saved);
		OrderItemActivity.dishes = null; // a new process: what the menu handed over is gone
		OrderItemActivity.restaurant = null;
		// create(saved) runs onCreate with the saved bundle; with the static dishes and restaurant
		// cleared, the screen is expected to be finishing already.
		ActivityController<OrderItemActivity> restored = Robolectric.buildActivity(OrderItemActivity.class, intent).create(saved);
		assertTrue(restored.get().isFinishing());
		// Destroyed explicitly, since it was never taken past create.
		restored.destroy();
	}

	/** J11, reached from the dish details: a required choice is refused, then the saved line is edited. */
	@Test
	public void editCartItem() {
		ItemActivity menu = menu("Golden Gate Noodle House", 11);
		// Tapping the row itself, not its add button, opens the dish details.
		dishRow(menu, "Beef Chow Fun").performClick();
		Activity details = TestRun.next(menu);
		// The details screen is used only after its latest dialog is no longer showing.
		TestRun.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		TestRun.tap(details, R.id.btn_view_menu);
		OrderItemActivity order = loaded(TestRun.next(details));
		choose(order, 0, "Large");
		TestRun.tap(order, R.id.id_save_to_database);
		// A required group left empty blocks the save and keeps the screen open.
		assertEquals("Please choose Spice level.", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
		choose(order, 1, "Hot");
		assertEquals("$18.00", choose(order, 2, "Extra beef")); // its price for Large
		TestRun.tap(order, R.id.id_save_to_database);

		// The cart now holds one Large with Hot and Extra beef, at 18.00.
		CartActivity cart = cart(menu);
		View row = rows(cart).get(0);
		assertEquals("Beef Chow Fun (Large)", text(row, R.id.cart_name));
		// Child 1 of toping_extra is the add-on row; its label has two spaces before the price in
		// parentheses.
		assertEquals("Extra beef  ($4.00)", text(((ViewGroup) row.findViewById(R.id.toping_extra)).getChildAt(1), R.id.cart_title_extras_sub));
		row.performClick();
		// The request is peeked rather than taken, so TestRun.next can still open it, and its
		// intent is kept to pair with the result below.
		Intent asked = shadowOf(cart).peekNextStartedActivityForResult().intent;
		OrderItemUpdateActivity update = loaded(TestRun.next(cart));
		ViewGroup options = update.findViewById(R.id.content_addion_option);
		// The update screen starts from the saved line: its size, its extras and its total.
		assertEquals("Large", text(options.getChildAt(0), R.id.addion_option_desc));
		assertEquals("Extra beef", text(options.getChildAt(2), R.id.addion_option_desc));
		assertEquals("$18.00", text(update, R.id.id_total_cost));
		// Fried egg (1.50) raises the unit to 19.50; one more item gives 2 × 19.50 = 39.00.
		choose(update, 2, "Fried egg");
		TestRun.tap(update, R.id.id_add_dishes);
		assertEquals("$39.00", text(update, R.id.id_total_cost));
		TestRun.tap(update, R.id.id_save_to_database);
		assertEquals("Your cart has been updated.", ShadowToast.getTextOfLatestToast());
		ShadowActivity done = shadowOf(update);
		// The update's result code and intent are handed to the cart as the answer to the request
		// peeked above; settle lets the cart reload the line.
		shadowOf(cart).receiveResult(asked, done.getResultCode(), done.getResultIntent());
		TestRun.settle();

		Cart line = LOCDatabase.INSTANCE.listOrderFoodOfLocation("1", 11).get(0);
		// totalCost is stored per unit (19.5) and totalBuy as the quantity (2); the row shows
		// their product 39.00 without a currency sign, and the footer shows it with one.
		assertEquals("19.5", line.totalCost);
		assertEquals("2", line.totalBuy);
		assertEquals("[Hot, Extra beef, Fried egg]", checked(line).toString());
		row = rows(cart).get(0);
		assertEquals("39.00", text(row, R.id.cart_cost));
		assertEquals("$39.00", text(footer(cart), R.id.id_subtotal_price));
	}

	/** J11: a saved line whose size the dish no longer has is edited with the dish's first size, priced afresh. */
	@Test
	public void editLineWhoseSizeIsGone() {
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		Activity home = TestRun.launch();
		// A cart is seeded directly: addOrderRestaurant returns the id of the new cart record,
		// which addOrderFood needs to attach the line.
		int noodles = LOCDatabase.INSTANCE.addOrderRestaurant("1", "Golden Gate Noodle House", 11, "1200 Market St", 3.5, 15, "USD", "", true, 0);
		// The stored dish JSON names instance 1099, "Family" at 20.0, a size the dish no longer
		// has.
		LOCDatabase.INSTANCE.addOrderFood(noodles, "101", "1", "20.0", null, 8.5, "1099", "[]", "{\"status\":\"success\",\"result\":"
				+ "{\"id\":101,\"name\":\"Beef Chow Fun\",\"instances\":[{\"id\":1099,\"name\":\"Family\",\"price\":20.0,\"id_extras\":[151,152]}]}}", "");
		TestRun.tap(home, R.id.txtOrder);
		CartActivity cart = savedCart(TestRun.next(home), "Golden Gate Noodle House");
		rows(cart).get(0).performClick();
		OrderItemUpdateActivity update = loaded(TestRun.next(cart));
		// The update screen falls back to the dish's first size, Regular.
		assertEquals("Regular", text(((ViewGroup) update.findViewById(R.id.content_addion_option)).getChildAt(0), R.id.addion_option_desc));
		assertEquals("$11.00", choose(update, 2, "Fried egg")); // 9.50 on promotion + 1.50
		choose(update, 1, "Hot");
		TestRun.tap(update, R.id.id_save_to_database);
		// Saving replaces the stored instance and price with the fresh ones: Regular at 11.0.
		Cart line = LOCDatabase.INSTANCE.listOrderFoodOfLocation("1", 11).get(0);
		assertEquals("Regular", line.getDishInstance().getName());
		assertEquals("11.0", line.totalCost);
	}

	/** J12: totals with tax per dish, delivery fee and a percent coupon, then both ways to check out. */
	@Test
	public void cartTotalsAndCheckout() {
		ItemActivity menu = menu("Golden Gate Noodle House", 11);
		OrderItemActivity order = orderDish(menu, "Beef Chow Fun"); // 9.50 on promotion, tax 8.5%
		choose(order, 1, "Mild");
		TestRun.tap(order, R.id.id_save_to_database);
		order = orderDish(menu, "Jasmine Iced Tea"); // 3.50, tax 0
		TestRun.tap(order, R.id.id_add_dishes);
		TestRun.tap(order, R.id.id_save_to_database);

		CartActivity cart = cart(menu);
		View footer = footer(cart);
		// Subtotal 9.50 + 2 × 3.50 = 16.50. Tax falls only on the noodles: 9.50 × 8.5% = 0.8075,
		// shown as 0.81. Total 16.50 + 0.8075 = 17.3075, shown as 17.31.
		assertEquals("$16.50", text(footer, R.id.id_subtotal_price));
		assertEquals("$0.81", text(footer, R.id.id_tax_price));
		assertEquals("$17.31", text(footer, R.id.id_total_price));

		TestRun.tap(cart, R.id.adjust_hand_switch); // delivery
		// Delivery adds the 3.50 fee: 17.3075 + 3.50 = 20.8075, shown as 20.81.
		assertEquals("$3.50", text(footer, R.id.id_delivery_price));
		assertEquals("$20.81", text(footer, R.id.id_total_price));
		assertEquals("Minimum order for delivery: $15.00", text(cart, R.id.cart_min_delivery));
		// The switch is stored as order type 1 for restaurant 1 at location 11.
		assertEquals(1, LOCDatabase.INSTANCE.getOrderTypeRestaurant("1", 11));

		Dialog coupons = openCoupons(footer);
		((ListView) coupons.findViewById(R.id.dialog_coupon_list)).performItemClick(null, 0, 0); // 10% off
		// 10% of the 16.50 subtotal is 1.65, and 20.8075 − 1.65 = 19.1575. This is shown as 19.16
		// and passed unrounded as total_price.
		coupons.findViewById(R.id.dialog_coupon_ok).performClick();
		settled(cart);
		assertEquals("-$1.65", text(footer, R.id.id_coupon_price));
		assertEquals("$19.16", text(footer, R.id.id_total_price));

		TestRun.tap(cart, R.id.btn_process);
		Intent next = shadowOf(cart).getNextStartedActivity();
		assertEquals("payment_now", next.getStringExtra("payment_type"));
		assertEquals("deliver", next.getStringExtra("order_type"));
		assertEquals(19.1575, next.getDoubleExtra("total_price", 0), 1e-6);
		// The coupon id is read from YourInfoActivity's static jsSubmit, which must hold the
		// chosen coupon after the tap.
		assertEquals(1, YourInfoActivity.jsSubmit.optInt("coupon_id"));

		// The second button checks out with payment at pickup; peek leaves the intent in place so
		// TestRun.next can open the info screen.
		TestRun.tap(cart, R.id.btn_pay_at_type);
		next = shadowOf(cart).peekNextStartedActivity();
		assertEquals("payment_at_pick_up", next.getStringExtra("payment_type"));
		Activity info = TestRun.next(cart);
		assertEquals("Your Info", text(info, R.id.restaurant_title));
	}

	/** J12 rules: a fixed coupon and its minimum, and the minimum for delivery. */
	@Test
	public void couponAndDeliveryMinimums() {
		ItemActivity menu = menu("Golden Gate Noodle House", 11);
		OrderItemActivity order = orderDish(menu, "Wonton Soup"); // bowl 9.00
		TestRun.tap(order, R.id.id_save_to_database);
		CartActivity cart = cart(menu);
		View footer = footer(cart);

		TestRun.tap(cart, R.id.adjust_hand_switch); // delivery below 15.00
		// With 9.00 in the cart, below the 15.00 minimum, checkout only shows a toast and starts
		// nothing.
		TestRun.tap(cart, R.id.btn_process);
		assertEquals("The minimum order for delivery is $15.00.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).peekNextStartedActivity());
		TestRun.tap(cart, R.id.adjust_hand_switch); // pickup

		Dialog coupons = openCoupons(footer);
		((ListView) coupons.findViewById(R.id.dialog_coupon_list)).performItemClick(null, 1, 1); // $5 off over $30
		// The coupon's 30.00 minimum is checked as soon as the coupon is picked, against the 9.00
		// in the cart.
		assertEquals("This coupon needs an order of at least $30.0.", ShadowToast.getTextOfLatestToast());
		coupons.findViewById(R.id.dialog_coupon_cancel).performClick();

		setAmount(cart, 4); // 36.00
		coupons = openCoupons(footer);
		((ListView) coupons.findViewById(R.id.dialog_coupon_list)).performItemClick(null, 1, 1);
		coupons.findViewById(R.id.dialog_coupon_ok).performClick();
		settled(cart);
		// Tax is 36.00 × 8.5% = 3.06, taken before the coupon; total 36.00 + 3.06 − 5.00 = 34.06.
		assertEquals("-$5.00", text(footer, R.id.id_coupon_price));
		assertEquals("$3.06", text(footer, R.id.id_tax_price)); // on 36.00, before the coupon
		assertEquals("$34.06", text(footer, R.id.id_total_price));

		// At 3 × 9.00 = 27.00 the coupon already applied no longer qualifies, so checkout is
		// refused.
		setAmount(cart, 3); // 27.00, under the coupon's minimum
		// Clearing the toasts lets the next assertion see only the toast raised by this tap.
		ShadowToast.reset();
		TestRun.tap(cart, R.id.btn_pay_at_type);
		assertEquals("This coupon needs an order of at least $30.0.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).peekNextStartedActivity());
	}

	/** J12: the order moves to a location that has a cart and merges with it; removing items empties the cart. */
	@Test
	public void mergeCartsAndRemoveItems() {
		// Two carts for restaurant id 8, at locations 83 and 81; finishing the first menu leaves
		// its cart saved.
		ItemActivity castro = menu("Burger Republic", 83);
		TestRun.tap(orderDish(castro, "Milkshake"), R.id.id_save_to_database);
		castro.finish();
		ItemActivity soma = menu("Burger Republic", 81);
		TestRun.tap(orderDish(soma, "Veggie Burger"), R.id.id_save_to_database);
		CartActivity cart = cart(soma);

		// Moving the location-81 cart to location 83, position 1 in the dialog, raises a dialog
		// about the cart already saved there.
		TestRun.tap(cart, R.id.id_restaurant_location);
		Dialog locations = ShadowDialog.getLatestDialog();
		ListView list = locations.findViewById(R.id.dialog_location_list);
		list.getAdapter().getView(1, null, list).performClick(); // Castro
		locations.findViewById(R.id.dialog_location_ok).performClick();
		TestRun.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.removeOrder).performClick(); // Merge
		settled(cart);
		assertEquals("The orders have been merged.", ShadowToast.getTextOfLatestToast());
		assertEquals("450 Castro St, San Francisco, CA 94114", text(cart, R.id.id_restaurant_location));
		// The cart at 81 is gone (-1) and its line has moved to 83, which now has two lines.
		assertEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("8", 81));
		assertEquals(2, LOCDatabase.INSTANCE.listOrderFoodOfLocation("8", 83).size());
		assertEquals("$16.00", text(footer(cart), R.id.id_subtotal_price));
		assertEquals("$1.19", text(footer(cart), R.id.id_tax_price)); // 5% and 8.625%

		// Removing the first line leaves 10.50 of the 16.00.
		remove(cart, 0);
		assertEquals("$10.50", text(footer(cart), R.id.id_subtotal_price));
		remove(cart, 0);
		// Removing the last line empties the cart: the empty view shows, the pay button reads Add
		// Food, and the cart record for 83 is deleted.
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
		assertEquals("Add Food", text(cart, R.id.btn_pay_at_type));
		assertEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("8", 83));
	}

	/**
	 * J12 rules on saved carts: a cart whose location the restaurant no longer lists is dropped; a line
	 * whose dish has no instance stops the checkout.
	 */
	@Test
	public void savedCartsCheckedAgainstServer() {
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		Activity home = TestRun.launch();
		// Location 89 is one the restaurant no longer lists; its line carries empty dish JSON.
		int gone = LOCDatabase.INSTANCE.addOrderRestaurant("8", "Burger Republic", 89, "1 Gone St", 2, 12, "USD", "", true, 0);
		LOCDatabase.INSTANCE.addOrderFood(gone, "804", "1", "5.5", null, 5, "8041", "[]", "", "");
		int noodles = LOCDatabase.INSTANCE.addOrderRestaurant("1", "Golden Gate Noodle House", 11, "1200 Market St", 3.5, 15, "USD", "", true, 0);
		// The tea's stored dish JSON has an empty instances array, which must block checkout.
		LOCDatabase.INSTANCE.addOrderFood(noodles, "104", "1", "3.5", null, 0, "1041", "[]",
				"{\"status\":\"success\",\"result\":{\"id\":104,\"name\":\"Jasmine Iced Tea\",\"instances\":[]}}", "");
		TestRun.tap(home, R.id.txtOrder);
		Activity orders = TestRun.next(home);

		// Opening the cart for the unknown location shows a toast, empties the cart and deletes
		// its record.
		CartActivity cart = savedCart(orders, "Burger Republic");
		assertEquals("Restaurant location not found!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart).getVisibility());
		assertEquals(-1, LOCDatabase.INSTANCE.getIdOrderRestaurant("8", 89));

		cart = savedCart(orders, "Golden Gate Noodle House");
		// With no instance the name ends in a space where the size would follow, as in "Beef Chow
		// Fun (Large)".
		assertEquals("Jasmine Iced Tea ", text(rows(cart).get(0), R.id.cart_name));
		TestRun.tap(cart, R.id.btn_process);
		assertEquals("This item is not available.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).peekNextStartedActivity());
	}

	/** J12: a saved line whose dish has no size but a ticked extra shows the extra with its own price. */
	@Test
	public void savedLineWithoutSizeShowsItsExtras() {
		Activity home = TestRun.launch();
		int noodles = LOCDatabase.INSTANCE.addOrderRestaurant("1", "Golden Gate Noodle House", 11, "1200 Market St", 3.5, 15, "USD", "", true, 0);
		// The line's selection JSON ticks option 1521 of extras 152, which the stored dish JSON
		// defines as Extra beef at 4.0.
		LOCDatabase.INSTANCE.addOrderFood(noodles, "101", "1", "13.5", null, 0, "1012", "[{\"id_extras\":\"152\",\"id_option\":\"1521\"}]",
				"{\"status\":\"success\",\"result\":{\"id\":101,\"name\":\"Beef Chow Fun\",\"instances\":[],"
						+ "\"extras\":[{\"id\":152,\"name\":\"Add-ons\",\"options\":[{\"id\":1521,\"name\":\"Extra beef\",\"price\":4.0}]}]}}", "");
		TestRun.tap(home, R.id.txtOrder);
		CartActivity cart = savedCart(TestRun.next(home), "Golden Gate Noodle House");
		View row = rows(cart).get(0);
		assertEquals("Beef Chow Fun ", text(row, R.id.cart_name));
		// With no size row, the extra is child 0 of toping_extra.
		assertEquals("Extra beef  ($4.00)", text(((ViewGroup) row.findViewById(R.id.toping_extra)).getChildAt(0), R.id.cart_title_extras_sub));
	}

	// ---- the user's taps

	private static ItemActivity menu(String restaurant, int locationId) {
		// Matches the restaurant by name and location_id, since one restaurant can list several
		// locations. Scans once the list has more than two items and throws AssertionError when
		// nothing matches.
		TestRun.setLocation(TestRun.LAT, TestRun.LNG);
		Activity home = TestRun.launch();
		TestRun.tap(home, R.id.txtRestaurant);
		Activity places = TestRun.next(home);
		// getRefreshableView returns the ListView inside the pull-to-refresh wrapper that holds
		// the rows.
		ListView list = ((PullToRefreshListView) places.findViewById(R.id.pull_loadmore_list_view)).getRefreshableView();
		TestRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Restaurant && restaurant.equals(((Restaurant) row).name) && ((Restaurant) row).location_id == locationId) {
				list.performItemClick(null, i, i);
				return TestRun.next(places);
			}
		}
		throw new AssertionError("no restaurant " + restaurant);
	}

	private static View dishRow(ItemActivity menu, String dish) {
		return row(((PullToRefreshExpandableListView) menu.findViewById(R.id.list_dish)).getRefreshableView(), R.id.menu_item_name, dish);
	}

	/** The row of an expandable list that shows the text in the view with that id. */
	private static View row(ExpandableListView list, int id, String text) {
		// Waits for at least one group, then builds each child row through the adapter and returns
		// the first whose view with that id shows exactly the text; the id must name a TextView.
		TestRun.waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (text.equals(text(row, id))) {
					return row;
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Taps the row's add button rather than the row, so the order screen opens directly, and
	 * returns that screen once its options have loaded.
	 */
	private static OrderItemActivity orderDish(ItemActivity menu, String dish) {
		dishRow(menu, dish).findViewById(R.id.make_order_add).performClick();
		return loaded(TestRun.next(menu));
	}

	/**
	 * Generic, so it serves both the order and the update screen; the option container must have
	 * children before choose() can tap a row by its position.
	 */
	private static <T extends Activity> T loaded(T activity) {
		TestRun.waitUntil(() -> ((ViewGroup) activity.findViewById(R.id.content_addion_option)).getChildCount() > 0);
		return activity;
	}

	/** Taps the size or extras row at that position, picks the named options in its dialog; gives the price shown. */
	private static String choose(FragmentActivity activity, int row, String... names) {
		((ViewGroup) activity.findViewById(R.id.content_addion_option)).getChildAt(row).performClick();
		TestRun.settle();
		// The size dialog and the extras dialog carry different fragment tags; the size tag is
		// tried first, then the extras tag.
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("Update_Instance_Order");
		dialog = dialog != null ? dialog : activity.getSupportFragmentManager().findFragmentByTag("Update_Extra_Order");
		ListView list = dialog.getView().findViewById(R.id.single_choise_list);
		for (String name : names) {
			View pick = null;
			// Scans the options until a label equals the name; a row carries either a
			// single-choice or a multi-choice label. An unknown name leaves pick null, and the
			// test fails at the click.
			for (int i = 0; i < list.getAdapter().getCount() && pick == null; i++) {
				View option = list.getAdapter().getView(i, null, list);
				TextView label = option.findViewById(R.id.single_choise_name);
				label = label != null ? label : (TextView) option.findViewById(R.id.multi_choise_name);
				pick = name.equals(label.getText().toString()) ? option : null;
			}
			pick.performClick();
		}
		// Done closes the dialog with every pick applied; the returned text is the screen's total
		// after that.
		dialog.getView().findViewById(R.id.btn_done_singlechoise_instance).performClick();
		TestRun.settle();
		return text(activity, R.id.id_total_cost);
	}

	/**
	 * Opens the cart from the menu's header button and waits for it to settle.
	 */
	private static CartActivity cart(ItemActivity menu) {
		TestRun.tap(menu, R.id.idShopHeader);
		return settled(TestRun.next(menu));
	}

	/** Waits until the cart has its restaurant's details and coupons (its loading view is gone). */
	private static CartActivity settled(CartActivity cart) {
		TestRun.waitUntil(() -> cart.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		return cart;
	}

	/**
	 * Opens a saved cart from the orders screen through the row that shows the restaurant's name.
	 */
	private static CartActivity savedCart(Activity orders, String restaurant) {
		row(((PullToRefreshExpandableListView) orders.findViewById(R.id.list_order)).getRefreshableView(), R.id.order_restaurant, restaurant)
				.performClick();
		return settled(TestRun.next(orders));
	}

	/** The cart's rows as the list shows them; the last one is the totals footer. */
	private static List<View> rows(CartActivity cart) {
		ListView list = cart.findViewById(R.id.lv_cart);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/**
	 * The footer with the totals is the last adapter row.
	 */
	private static View footer(CartActivity cart) {
		List<View> rows = rows(cart);
		return rows.get(rows.size() - 1);
	}

	/**
	 * Clicks the footer's coupon row and, after settling, returns the latest dialog, the coupon
	 * picker.
	 */
	private static Dialog openCoupons(View footer) {
		footer.findViewById(R.id.content_coupon_cart).performClick();
		TestRun.settle();
		return ShadowDialog.getLatestDialog();
	}

	/** Changes the first line's quantity with the +/- buttons of its quantity dialog. */
	private static void setAmount(CartActivity cart, int amount) {
		rows(cart).get(0).findViewById(R.id.cart_number).performClick();
		TestRun.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView count = dialog.findViewById(R.id.tvOrder);
		// Steps the count one click at a time until it equals amount, pressing add when below and
		// reduce when above, and reads the count again on each pass; from 1 to 4 this is three
		// clicks on add.
		while (Integer.parseInt(count.getText().toString()) != amount) {
			dialog.findViewById(Integer.parseInt(count.getText().toString()) < amount ? R.id.addOrder : R.id.reduceOrder).performClick();
		}
		// Submit applies the new quantity to the line.
		dialog.findViewById(R.id.submitOrder).performClick();
		TestRun.settle();
	}

	/**
	 * Taps the row's remove button, then confirms with removeOrder in the dialog that follows.
	 */
	private static void remove(CartActivity cart, int row) {
		rows(cart).get(row).findViewById(R.id.remove_cart).performClick();
		TestRun.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.removeOrder).performClick();
		TestRun.settle();
	}

	/**
	 * Collects the names of the ticked options across all of the line's extras, in stored order.
	 */
	private static List<String> checked(Cart line) {
		List<String> names = new ArrayList<>();
		line.getDishExtras().forEach(e -> e.getListOption().stream().filter(Option::isChecked).forEach(o -> names.add(o.getName())));
		return names;
	}

	/**
	 * Casts to TextView, so the id must name a TextView in the activity.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the activity version, but searches inside a single row or footer view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
