/*
 * Checks ParserUtility against JSON replies shaped like the server's, written here with single
 * quotes, and checks the money strings that ParserUtility and CurrencyUtil build. Each test builds
 * a reply string, runs it through one parser method and asserts the fields of the model objects
 * that come out. That covers the fallback values for missing keys and the empty results for a
 * reply whose status is error. Promotion expiry times are built from the shared NOW and DAY, so
 * one promotion is still running and another has ended whatever the clock reads.
 */
package com.ellenix.util;

import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.Dish;
import com.ellenix.model.Order;
import com.ellenix.model.Restaurant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/** The parser on replies shaped like the backend's, and the money text the screens build. */
@RunWith(RobolectricTestRunner.class)
public class ParserUtilityTest {

	/**
	 * NOW is in Unix seconds (milliseconds divided by 1000) and DAY is 86400 seconds; NOW + DAY
	 * leaves a promotion one day to run, and NOW - 2 * DAY ended two days ago.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000, DAY = 24 * 3600;

	@Test
	public void restaurantSearchGivesTotalAndRowsAndNothingOnError() throws Exception {
		// The first row gives its flags as numbers and a boolean. The second gives them as the
		// strings '0' and '1' and has no location_id, coupon or promotion key, so both spellings
		// and the fallbacks are tested.
		String reply = "{'status':'success','total_result':23,'result':[{'id':1,'location_id':11,'lat':37.77,'lon':-122.41,"
				+ "'can_deliver':1,'can_order':0,'promotion':1,'coupon':2,'is_opening':true},"
				+ "{'id':2,'can_deliver':'0','can_order':'1','is_opening':false}]}";
		// The count is total_result (23), not the two rows in result.
		assertEquals(23, ParserUtility.parserCountRestaurant(reply));
		List<Restaurant> rows = ParserUtility.parserListRestaurant(reply);
		Restaurant first = rows.get(0), second = rows.get(1);
		assertEquals(11, first.location_id);
		assertEquals(-122.41, first.getLng(), 1e-9);
		assertTrue(first.isCanDelivery() && !first.isCanOrder() && first.isPromotion() && first.isOpening);
		// coupon 2 comes back as 2, so it is read as a count, not a flag.
		assertEquals(2, first.countCoupon);
		assertTrue(!second.isCanDelivery() && second.isCanOrder() && !second.isOpening);
		// Missing location_id and coupon both fall back to -1.
		assertTrue(second.location_id == -1 && second.countCoupon == -1);

		String failed = "{'status':'error','error_msg':'Bad request','total_result':5,'result':[{'id':3}]}";
		// With status 'error', total_result 5 and the row are both ignored, giving 0 and an empty
		// list.
		assertEquals(0, ParserUtility.parserCountRestaurant(failed));
		assertTrue(ParserUtility.parserListRestaurant(failed).isEmpty());
	}

	@Test
	public void dishListKeepsTagsAndOnlyRunningPromotions() throws Exception {
		// The first dish has a running promotion and a blank '' between two tag objects; the
		// second has an ended promotion, a numeric price and no tags key.
		List<Dish> list = ParserUtility.parserListDish(new JSONArray("[{'id':31,'price':'12.50',"
				+ "'promotion':{'price':'9.99','expiration_date':" + (NOW + DAY) + "},"
				+ "'tags':[{'name':'Noodles','index':0},'',{'name':'Soups','index':2}]},"
				+ "{'id':32,'price':4.5,'promotion':{'price':'3.00','expiration_date':" + (NOW - 2 * DAY) + "}}]"));
		Dish soup = list.get(0);
		assertEquals("9.99", soup.getPromotionPrice());
		assertEquals(NOW + DAY, soup.getPromotionExpiration());
		// Three tag entries give 2, so the blank one is dropped.
		assertEquals(2, soup.listTags.size());
		// listTags keeps each tag as JSON text, which is read back here.
		assertEquals("Soups", new JSONObject(soup.listTags.get(1)).getString("name"));
		// The number 4.5 comes back as the string "4.5".
		assertEquals("4.5", list.get(1).getPrice());
		// The promotion that ended two days ago gives no promotion price.
		assertNull(list.get(1).getPromotionPrice());
		assertTrue(list.get(1).listTags.isEmpty());
	}

	@Test
	public void orderListConvertsSecondsAndReadsTheRestaurant() throws Exception {
		// order_date is in seconds and the restaurant is a nested object.
		Order order = ParserUtility.parserListOrder("{'status':'success','result':[{'id':501,'restaurant':{'id':1,"
				+ "'name':'Golden Gate Noodle House'},'order_date':1700000000,'total_price':27.35,'status':3,"
				+ "'order_code':'EX-501','is_paid':true}]}").get(0);
		assertEquals("Golden Gate Noodle House", order.getNameRes());
		// 1700000000 seconds times 1000 gives 1700000000000 milliseconds.
		assertEquals(1700000000000L, order.getTime());
		assertEquals(27.35, order.getCost(), 1e-9);
		assertTrue(order.isPaid && order.getStatus() == 3 && order.getId() == 501);
		// An error reply without a result key gives an empty list rather than an exception.
		assertTrue(ParserUtility.parserListOrder("{'status':'error','error_msg':'Unauthorized'}").isEmpty());
	}

	@Test
	public void dishDetailPricesTheDefaultInstanceWithItsExtrasAndOptions() throws Exception {
		// The default instance is named by the string '302', not the first instance 301. Extra 41
		// prices each option per instance (price_type 0), and extra 42 has one price for the whole
		// modifier (price_type 1).
		String detail = "{'id':31,'name':'Beef noodle soup','images':[],'tags':[],'id_instance_default':'302','instances':["
				+ "{'id':301,'price':'10.00','promotion':null,'id_extras':[]},"
				+ "{'id':302,'price':'13.50','promotion':{'price':'11.00','expiration_date':" + (NOW + DAY) + "},'id_extras':[41,42]}],"
				+ "'extras':[{'id':41,'max_choice':2,'is_required':1,'isSingleChoice':false,'price_type':0,'options':["
				+ "{'id':411,'price':1,'option_instances':[{'id_instance':302,'price':'1.50'}]}]},"
				+ "{'id':42,'isSingleChoice':true,'price':0.75,'price_type':1,'options':[{'id':421,'price':0}]}]}";
		DishDetail dish = ParserUtility.parseDishDetail(new JSONObject("{'status':'success','result':" + detail + "}"));
		// The price comes from instance 302 ("13.50"), not from 301 ("10.00").
		assertEquals("13.50", dish.getPrice());
		assertEquals("11.00", dish.getPromotion_price());
		// The detail has no tax key, so tax falls back to -1.
		assertEquals(-1, dish.tax, 0);
		// The numeric id_extras [41, 42] become the strings "41" and "42".
		assertEquals(List.of("41", "42"), dish.getListDishInstances().get(1).getListIdExtras());
		DishDetailExtras toppings = dish.getListDishExtras().get(0), spice = dish.getListDishExtras().get(1);
		assertTrue(toppings.isRequired() && !toppings.isSingleChoise() && toppings.maxChoice == 2);
		assertEquals(DishDetailExtras.ModifierType.per_option, toppings.modifierType);
		// Option 411 has an instance price of "1.50" for 302.
		assertEquals("1.50", toppings.getListOption().get(0).getPriceOption("302"));
		// Instance 301 has no entry for option 411, so the option's own price 1 is used, written
		// as "1.00".
		assertEquals("1.00", toppings.getListOption().get(0).getPriceOption("301"));
		// Extra 42 has no is_required key, so it is not required.
		assertTrue(spice.isSingleChoise() && !spice.isRequired());
		assertEquals(DishDetailExtras.ModifierType.per_modifiers, spice.modifierType);
		assertEquals(0.75, spice.modifierPrice, 1e-9);

		// a re-order reply's dish: without a known default the first instance prices it
		DishDetail reordered = ParserUtility.compareOrderDishes(new JSONArray("["
				+ detail.replace("'302'", "'399'").replace("'tags':[]", "'tax':5") + "]")).get("31");
		// Only the quoted default id '302' is changed to '399', which no instance has; the
		// unquoted instance id 302 stays. The dish is then found in the returned map under the
		// string key "31".
		assertEquals("10.00", reordered.getPrice());
		// Instance 301's null promotion gives the string "0" here, not null.
		assertEquals("0", reordered.getPromotion_price());
		// The tax key that replaced 'tags':[] is read as 5.
		assertEquals(5, reordered.tax, 0);
	}

	@Test
	public void moneyTextRoundTrips() {
		// 1234.561 is rounded up to 1234.57, not to the nearest cent, which would be 1234.56.
		String total = ParserUtility.roundDigitUp(1234.561);
		assertEquals("$1,234.57", CurrencyUtil.getCurrencyPrice("USD", total));
		assertEquals(1234.57, ParserUtility.doubleFromString(total), 1e-9);
		// A value that already has two places stays "1.23" and is not pushed up to 1.24.
		assertEquals("1.23", ParserUtility.roundDigitUp(1.23));
		// The lowercase code "usd" is accepted, and the symbol comes back as a format string whose
		// placeholder takes the amount.
		assertEquals("$4.50", String.format(CurrencyUtil.getCurrencySymbolUp("usd"), "4.50"));
		assertEquals("€", CurrencyUtil.getCurrencySymbol("EUR"));
	}
}
