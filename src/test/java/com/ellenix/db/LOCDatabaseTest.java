/*
 * Exercises the app's database singleton directly. A cart is an order row for one restaurant
 * location, holding food lines. Each line stores its chosen instance, its selected extras as JSON,
 * and the dish detail reply they are resolved against. The first test builds a cart, checks its
 * count and its total for both order types, reads the lines back as Cart objects, merges and moves
 * carts between locations, and deletes them; the second stores, reads and removes favourite dishes
 * and restaurants. Orders are keyed by restaurant id and location id, so the same restaurant at
 * another location is a separate cart.
 */
package com.ellenix.db;

import com.ellenix.model.Cart;
import com.ellenix.model.Dish;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** The cart and the favourites in the app's database (LOCApplication opens it). */
@RunWith(RobolectricTestRunner.class)
public class LOCDatabaseTest {

	/** An api/dish/detail reply, stored with each cart line as OrderItemActivity does. */
	private static final String DETAIL = "{'status':'success','result':{'id':31,'name':'Beef noodle soup','instances':["
			+ "{'id':301,'price':'10.00'},{'id':302,'price':'12.50'}],'extras':[{'id':41,'options':[{'id':411},"
			+ "{'id':412},{'id':413}]},{'id':42,'options':[{'id':421}]}]}}";
	private static final LOCDatabase DB = LOCDatabase.INSTANCE;

	@Test
	public void cartAddsCountsTotalsMergesAndRemoves() {
		// The last argument is the order type, 1 here; it is later switched to 0, and the 3.0 fee
		// counts only while it is 1.
		int order = DB.addOrderRestaurant("1", "Noodle House", 11, "500 Market St", 3.0, 20.0, "USD", null, true, 1);
		assertEquals(order, DB.getIdOrderRestaurant("1", 11));
		assertTrue(DB.addOrderFood(order, "31", "2", "12.50", "0", 8.0, "302", "[{'id_extras':'41','id_option':'411'},"
				+ "{'id_extras':'41','id_option':'412'},{'id_extras':'42','id_option':'421'}]", DETAIL, "no onions"));
		assertTrue(DB.addOrderFood(order, "31", "1", "10.00", "0", 0, "301", "[]", DETAIL, null));
		assertEquals(2, DB.getCountOrderFoodOfLocation("1", 11));
		assertEquals(0, DB.getCountOrderFoodOfLocation("1", 12));
		// 12.50 x 2 with 8 % tax, 10.00 untaxed, and the delivery fee unless picked up
		assertEquals(40.0, DB.getPriceOfOrderRestaurant("1", 11), 1e-4);
		assertTrue(DB.updateOrderTypeRestaurant("1", 11, 0));
		// With order type 0 the fee drops out: 27.00 + 10.00 = 37.00.
		assertEquals(37.0, DB.getPriceOfOrderRestaurant("1", 11), 1e-4);

		List<Cart> lines = DB.listOrderFoodOfLocation("1", 11);
		Cart large = lines.get(0);
		assertEquals("Beef noodle soup", large.getDishName());
		assertEquals("302", large.getDishInstance().getId());
		assertEquals(0, large.orderType);
		// Options are resolved from the stored detail: extra 41 lists 411, 412 and 413, and the
		// line chose 411 and 412, so only the third stays unchecked.
		DishDetailExtras toppings = large.getDishExtras().get(0);
		assertTrue(toppings.getListOption().get(0).isChecked() && toppings.getListOption().get(1).isChecked());
		assertFalse(toppings.getListOption().get(2).isChecked());
		assertTrue(large.getDishExtras().get(1).getListOption().get(0).isChecked());
		assertEquals("301", lines.get(1).getDishInstance().getId());
		// An empty selection gives no extras at all, rather than unchecked ones.
		assertTrue(lines.get(1).getDishExtras().isEmpty());

		// another location's cart merged into this one, then this one moved to a third
		int other = DB.addOrderRestaurant("1", "Noodle House", 12, "1 Ferry Building", 3.0, 20.0, "USD", null, true, 0);
		DB.addOrderFood(other, "31", "1", "10.00", "0", 0, "301", "[]", DETAIL, null);
		DB.mergeOrderFood(other, order);
		// Location 11 keeps 2 + 1 = 3 lines after location 12's order is removed, so the merge
		// gave the lines to order 11.
		assertTrue(DB.removeAllOrderRestaurant("1", 12));
		assertFalse(DB.existOrderRestaurant("1", 12));
		assertEquals(3, DB.getCountOrderFoodOfLocation("1", 11));
		DB.mergeOrderLocation("1", 11, 13, "2 Mission St");
		assertFalse(DB.existOrderRestaurant("1", 11));
		// Moving to location 13 also renames the location on the lines, checked here on the third
		// line.
		assertEquals("2 Mission St", DB.listOrderFoodOfLocation("1", 13).get(2).location_name);

		assertTrue(DB.removeOrderFood(large.getId()));
		assertEquals(2, DB.getCountOrderFoodOfLocation("1", 13));
		assertTrue(DB.removeAllOrderRestaurant("1", 13));
		// An order that no longer exists totals 0 rather than failing.
		assertEquals(0, DB.getPriceOfOrderRestaurant("1", 13), 0);
	}

	@Test
	public void favouritesAddOnceReadBackAndRemove() {
		Dish dish = new Dish();
		dish.setId("31");
		dish.setPrice("12.50");
		DB.addFavorite(dish, true, false, "Noodle House", 11);
		// The second identical add leaves a single favourite, as the size check below shows.
		DB.addFavorite(dish, true, false, "Noodle House", 11);
		assertTrue(DB.isFavoriteDish("31"));
		List<Dish> dishes = DB.getFavoriteDish();
		assertEquals(1, dishes.size());
		assertEquals("12.50", dishes.get(0).getPrice());
		assertEquals(11, dishes.get(0).location_id);
		DB.removeFavoriteDish("31");
		assertFalse(DB.isFavoriteDish("31"));

		Restaurant restaurant = new Restaurant();
		restaurant.setId("1");
		restaurant.location_id = 11;
		restaurant.setCanDelivery("1");
		restaurant.setPromotion(1);
		DB.addFavorite(restaurant);
		// Restaurant favourites are matched on both id and location, so location 12 is not a
		// favourite.
		assertTrue(DB.isFavoriteRestaurant("1", 11));
		assertFalse(DB.isFavoriteRestaurant("1", 12));
		Restaurant saved = DB.getFavoriteRestaurant().get(0);
		// Flags come back as stored: delivery from the string "1", promotion from 1, and ordering
		// false because it was never set.
		assertTrue(saved.isCanDelivery() && !saved.isCanOrder() && saved.isPromotion());
		DB.removeFavoriteRestaurant("1", 11);
		assertFalse(DB.isFavoriteRestaurant("1", 11));
	}
}
