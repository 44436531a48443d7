/*
 * Converts server JSON responses into the app's model objects (dishes, banners, restaurants,
 * categories, orders, dish details, order details, coupons) and formats numbers and phone numbers
 * as display strings. Some parsers first require a top-level "status" of "success" and then read
 * "result". Others take an already unwrapped object or array. Field reads go through the get*Value
 * helpers, which swallow JSONException and fall back to a default ("", 0, false, null or -1), so a
 * missing field rarely stops a parse. One static US-locale NumberFormat with two fraction digits
 * is shared by the two-decimal formatters and by doubleFromString. getSecretCode is the only
 * method that writes state, into AppPreferences.
 */
package com.ellenix.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ellenix.R;
import com.ellenix.model.Banner;
import com.ellenix.model.Category;
import com.ellenix.model.Coupon;
import com.ellenix.model.Dish;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.model.Location;
import com.ellenix.model.Option;
import com.ellenix.model.OptionInstance;
import com.ellenix.model.Order;
import com.ellenix.model.OrderDetail;
import com.ellenix.model.OrderInfo;
import com.ellenix.model.ReOrderDish;
import com.ellenix.model.Restaurant;
import com.ellenix.model.ReviewsYelp;
import com.ellenix.session.AppPreferences;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of the static methods to parse JSON 
 */
public class ParserUtility {
	/**
	 * Shared formatter with exactly two fraction digits and at most 15 integer digits. Grouping
	 * keeps its US default, so 1234.5 formats as "1,234.50", and doubleFromString reads that text
	 * back as 1234.5.
	 */
	private static NumberFormat numberFormat = null;

	static {
		// Set up once at class load. roundDigit's under-10 branch, both roundDigitUp overloads and
		// doubleFromString all use this instance, so changing a setting here changes both
		// formatting and parsing.
		numberFormat = NumberFormat.getInstance(Locale.US);
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		numberFormat.setMaximumIntegerDigits(15);
	}
	
	/**
	 * Builds one Dish per array element, with missing or JSON-null string fields becoming "". If
	 * an element is not an object, the catch below ends the loop and the dishes parsed so far are
	 * returned. A null jsonArray is not guarded and throws NullPointerException.
	 */
	public static ArrayList<Dish> parserListDish(JSONArray jsonArray) {
		final ArrayList<Dish> listDishes = new ArrayList<Dish>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonItem = jsonArray.getJSONObject(i);
				final Dish dish = new Dish();
				dish.setDescription(getStringValue(jsonItem, "description"));
				dish.setId(getStringValue(jsonItem, "id"));
				dish.setName(getStringValue(jsonItem, "name"));
				dish.setPrice(getStringValue(jsonItem, "price"));
				dish.setThumb(getStringValue(jsonItem, "small_thumb"));
				// The promotion is copied only when DateUtil.isStatisPromotion accepts its
				// expiration_date. Otherwise the dish keeps its default promotion fields, so a
				// rejected promotion looks the same as having none.
				final JSONObject jsPromotion = getJSONObject(jsonItem, "promotion");
				if (jsPromotion != null) {
					if (DateUtil.isStatisPromotion(getLongValue(jsPromotion, "expiration_date"))) {
						dish.promotionPrice = getStringValue(jsPromotion, "price");
						dish.promotionExpiration = getLongValue(jsPromotion, "expiration_date");
					}
				}

				// A tag list is always assigned, even when "tags" is absent, not an array or holds
				// no non-empty text. Callers get an empty list rather than null from this path.
				ArrayList<String> listTags = new ArrayList<String>();
				JSONArray tagsArray = getJsonArray(jsonItem, "tags");
				if (tagsArray != null && tagsArray.length() > 0) {
					for (int index = 0; index < tagsArray.length(); index++) {
						// getStringFromJsonArray returns null when an element cannot be read, and
						// TextUtils.isEmpty drops both that null and empty strings.
						String tag = getStringFromJsonArray(tagsArray, index);
						
						if (!TextUtils.isEmpty(tag)) {
							listTags.add(tag);
						}
					}
				}
				
				dish.setListTags(listTags);
				
				
				listDishes.add(dish);
			}
		} catch (JSONException e) {
			
		}
		return listDishes;
	}
	
	/**
	 * Same per-element pattern as parserListDish: every field is read as text, and a non-object
	 * element stops the loop but keeps the banners already built.
	 */
	public static ArrayList<Banner> parserListBanner(JSONArray jsonArray) {
		final ArrayList<Banner> listBanners = new ArrayList<Banner>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonItem = jsonArray.getJSONObject(i);
				final Banner banner = new Banner();
				banner.setId(getStringValue(jsonItem, "id"));
				banner.setImage(getStringValue(jsonItem, "image"));
				banner.setOrderDate(getStringValue(jsonItem, "order_date"));
				banner.setType(getStringValue(jsonItem, "type"));
				banner.setRestaurantId(getStringValue(jsonItem, "restaurant_id"));
				banner.setRestaurantName(getStringValue(jsonItem, "restaurant_name"));
				banner.setTitle(getStringValue(jsonItem, "title"));

				listBanners.add(banner);
			}
		} catch (JSONException e) {
			
		}
		return listBanners;
	}

	
	/**
	 * Throws on malformed JSON or a missing "status". Returns total_result only on "success", and
	 * 0 otherwise or when total_result is missing or not an integer.
	 */
	public static int parserCountRestaurant(String json) throws Exception {
		int count = 0;
			JSONObject obj = new JSONObject(json);
			if (obj.getString("status").equals("success")) {
				count = getIntergerValue(obj, "total_result");
			}
			return count;
	}
	
	/**
	 * Parser json to List Restaurant
	 * @param json
	 * @return
	 */
	public static List<Restaurant> parserListRestaurant(String json) {
		// Returns an empty list when status is not "success". On a JSONException partway through,
		// it returns the restaurants built before the failing element.
		List<Restaurant> list = new ArrayList<Restaurant>();
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			if (obj.getString("status").equals("success")) {
				// getString gives the array's JSON text, which is parsed again here. So "result"
				// works whether it holds a real array or an array encoded as a string.
				final JSONArray jsonArray = new JSONArray(obj.getString("result"));
				for (int i = 0; i < jsonArray.length(); i++) {
					final JSONObject objItem = jsonArray.getJSONObject(i);
					final Restaurant info = new Restaurant();
					info.setId(getStringValue(objItem, "id"));
					info.setName(getStringValue(objItem, "name"));
					info.setPhone(getStringValue(objItem, "phone_number"));
					info.setAddress(getStringValue(objItem, "address"));
					info.setCity(getStringValue(objItem, "city"));
					info.setState(getStringValue(objItem, "state"));
					info.setZipcode(getStringValue(objItem, "zipcode"));
					info.setCountry(getStringValue(objItem, "country"));
					info.setDistance(getDoubleValue(objItem, "distance"));
					info.setLat(getDoubleValue(objItem, "lat"));
					// Longitude comes from "lon" in this list response, while parserResDetail
					// reads "long" for the same value.
					info.setLng(getDoubleValue(objItem, "lon"));
					info.setThumbURL(getStringValue(objItem, "thumb"));
					info.setTotalDishes(getDoubleValue(objItem, "total_dishes"));
					info.setCanDelivery(getStringValue(objItem, "can_deliver"));
					info.setCanOrder(getStringValue(objItem, "can_order"));
					// can_pickup and promotion are read as numbers, while can_deliver and
					// can_order are read as text, so a missing numeric flag becomes 0.
					info.setCanPickup(getDoubleValue(objItem, "can_pickup"));
					info.setPromotion(getDoubleValue(objItem, "promotion"));
					
					info.setYelpRating(getFloatValue(objItem, "yelp_rating"));
					info.setYelpReviewsCount(getIntergerValue(objItem, "yelp_reviews_count"));
					// These three use -1 as the "absent" value, so a missing or null location_id,
					// merchant_type or coupon can be told apart from a real 0.
					info.location_id = getIntergerValueNegative(objItem, "location_id");
					info.merchantType = getIntergerValueNegative(objItem, "merchant_type");
					info.countCoupon = getIntergerValueNegative(objItem, "coupon");
					info.isOpening = getBooleanValue(objItem, "is_opening");
					
					list.add(info);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Every category starts checked. The list is sorted by name, case-insensitively, before
	 * return, even when status is not "success" and it is empty. Malformed JSON or a non-object
	 * element throws to the caller.
	 */
	public static List<Category> parserListCategory (String json) throws Exception {
		List<Category> listCategory= new ArrayList<Category>();
		JSONObject obj = new JSONObject(json);
		if (obj.getString("status").equals("success")) {
			final JSONArray jsonArray = new JSONArray(obj.getString("result"));
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject objItem = jsonArray.getJSONObject(i);
				final Category info = new Category();
				info.setId(getIntergerValue(objItem, "id"));
				info.setName(getStringValue(objItem, "name"));
				info.setCheck(true);
				listCategory.add(info);
			}
		}
		sort(listCategory);
		return listCategory;
	}
	
	/**
	 * Parser JSON to get secret code
	 * @param json
	 */
	public static void getSecretCode(String json) {
		// On "success", stores result.id and result.secret_code through AppPreferences. A missing
		// field is saved as "". If "result" is absent or not an object, the exception is caught
		// and nothing is saved.
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			final String status = obj.getString("status");
			if (status.equals("success")) {
				final JSONObject jsResult = obj.getJSONObject("result");
				String id = getStringValue(jsResult, "id");
				String code = getStringValue(jsResult, "secret_code");
				AppPreferences.INSTANCE.saveUserID(id);
				AppPreferences.INSTANCE.saveSecretCode(code);
			}
		} 
		catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Parser JSON to List Order
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static List<Order> parserListOrder(String json) throws Exception {
		// Each order needs a "restaurant" object. If one is missing, getJSONObject throws and the
		// whole call fails, discarding every order already parsed.
		List<Order> listOrder = new ArrayList<Order>();
		JSONObject obj = new JSONObject(json);
		if (obj.getString("status").equals("success")) {
			final JSONArray jsonArray = new JSONArray(obj.getString("result"));
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject objItem = jsonArray.getJSONObject(i);
				final Order order = new Order(Order.OrderType.History);
				order.setId(getIntergerValue(objItem, "id"));
				JSONObject jsRes = objItem.getJSONObject("restaurant");
				order.setRestaurant_id(getStringValue(jsRes, "id"));
				order.setNameRes(getStringValue(jsRes, "name"));
				// order_date arrives in seconds and is stored in milliseconds, for example 1700
				// becomes 1700000.
				order.setTime(getLongValue(objItem, "order_date") * 1000);
				order.setCost(getDoubleValue(objItem, "total_price"));
				order.setTotalDishes(getIntergerValue(objItem, "total_dishes"));
				order.setStatus(getIntergerValue(objItem, "status"));
				order.setOrderCode(getStringValue(objItem, "order_code"));
				order.setCurrency(getStringValue(objItem, "restaurant_currency"));
				order.isPaid = getBooleanValue(objItem, "is_paid");
				listOrder.add(order);
			}
			return listOrder;
		}
		return listOrder;
	}
	
	/**
	 * The only helper here that accepts a null object. Returns "" for a null object, a missing
	 * key, a JSON null (which getString reports as the text "null") or a literal "null" in any
	 * case. Non-string values are turned into text by getString, for example 12.5 becomes "12.5".
	 */
	public static String getStringValue(JSONObject obj, String key) {
		if(obj != null){
			try {
				String d = obj.getString(key);
				if (d != null && !d.equalsIgnoreCase("null")) 
					return d;
			} catch (JSONException e) {
			}
		}
		return "";
	}
	
	/**
	 * Returns null when the array is null, the index is at or past its length, or the element
	 * cannot be read. Callers must check for null.
	 */
	public static String getStringFromJsonArray(JSONArray jsonArray, int index) {
		String result = null;
		
		try {
			if (null != jsonArray) {
				if (jsonArray.length() > index) {
					result = jsonArray.getString(index);
				}
			}
		} catch(JSONException e) {
			
		}
		
		return result;
	}
	
	/**
	 * Returns null for a null object, a missing key, or a value that is not an array (JSON null
	 * included), so callers test for null instead of catching.
	 */
	public static JSONArray getJsonArray(JSONObject jsonObj, String key) {
		JSONArray jsonArray = null;
		try {
			if (null != jsonObj) {
				if (jsonObj.has(key)) {
					jsonArray = jsonObj.getJSONArray(key);
				}
			}
		} catch(JSONException e) {
			
		}
		
		return jsonArray;
	}
	
	/**
	 * Converts every element with toString, so a JSON null element becomes "null". Reading stops
	 * at the first failing element and keeps the ones before it. A null array throws
	 * NullPointerException.
	 */
	public static ArrayList<String> getJsonArrayListString(JSONArray jsonArray, String key) {
		ArrayList<String> array = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
	        try {
	            Object o = jsonArray.get(i);
	    
	            array.add(o.toString());
	        } catch (JSONException e) {
	            e.printStackTrace();
	            break;
	        }
	    }
		return array;
	}
	
	

	/**
	 * Get a boolean value from json object.
	 * 
	 * @param obj
	 * @param key
	 * @return
	 */
	public static boolean getBooleanValue(JSONObject obj, String key) {
		// Missing keys and JSON null give false, because isNull covers both. A value that
		// getBoolean cannot coerce is also swallowed as false. Unlike getStringValue, this and the
		// numeric helpers below need a non-null obj, because isNull is called on it directly.
		boolean d = false;
		try {
			if (!obj.isNull(key)) {
				d = obj.getBoolean(key);
			}
		} catch (JSONException e) {

		}

		return d;
	}
	
	/**
	 * Get a long value from json object.
	 * @param obj
	 * @param key
	 * @return
	 */
	public static long getLongValue(JSONObject obj, String key) {
		// Defaults to 0 for a missing, null or uncoercible value. Numbers and numeric strings are
		// coerced by getLong, so callers cannot tell 0 from absent.
		long d = 0;
		try {
			if (!obj.isNull(key)) {
				d = obj.getLong(key);
			}
		} catch (JSONException e) {

		}
		return d;
	}
	
	/**
	 * Get a JSONObject from json object.
	 * @param obj
	 * @param key
	 * @return
	 */
	public static JSONObject getJSONObject(JSONObject obj, String key) {
		// Null for a missing key, JSON null or a non-object value. Callers such as the promotion
		// checks rely on that null to skip the block.
		JSONObject d = null;
		try {
			if (!obj.isNull(key)) {
				d = obj.getJSONObject(key);
			}
		} catch (JSONException e) {
		}

		return d;
	}

	/**
	 * Get a double value from json object.
	 * 
	 * @param obj
	 * @param key
	 * @return
	 */
	public static double getDoubleValue(JSONObject obj, String key) {
		// Defaults to 0. Numeric strings such as "8.25" are coerced by getDouble.
		double d = 0;
		try {
			if (!obj.isNull(key)) {
				d = obj.getDouble(key);
			}
		} catch (JSONException e) {

		}

		return d;
	}
	
	/**
	 * Get a float value from json object.
	 * 
	 * @param obj
	 * @param key
	 * @return
	 */
	public static float getFloatValue(JSONObject obj, String key) {
		// Read as a double and narrowed, so precision beyond float is lost; for example 0.1 is
		// stored as the float nearest 0.1.
		float d = 0;
		try {
			if (!obj.isNull(key)) {
				d = (float) obj.getDouble(key);
			}
		} catch (JSONException e) {

		}

		return d;
	}
	
	
	/**
	 * Get an integer value from json object.
	 * 
	 * @param obj
	 * @param key
	 * @return
	 */
	public static int getIntergerValue(JSONObject obj, String key) {
		// getInt truncates a fractional number, so 3.7 becomes 3. Missing, null or uncoercible
		// values give 0.
		int d = 0;
		try {
			if (!obj.isNull(key)) {
				d = obj.getInt(key);
			}
		} catch (JSONException e) {

		}

		return d;
	}
	
	/**
	 * Same as getIntergerValue but defaults to -1, so absent and an explicit -1 read the same.
	 */
	public static int getIntergerValueNegative(JSONObject obj, String key) {
		int d = -1;
		try {
			if (!obj.isNull(key)) {
				d = obj.getInt(key);
			}
		} catch (JSONException e) {

		}

		return d;
	}
	
	
	/**
	 * String.valueOf turns null into the text "null", not an empty string.
	 */
	public static String getStringFromObject(Object value) {
		return String.valueOf(value);
	}
	
	
	/**
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static String roundDigit(Context context, double value) {
		// Precision depends on magnitude: two decimals below 10, one decimal from 10 up to 100,
		// and a whole number from 100. Negative values fall in the first band. Only NaN fails
		// every comparison and reaches the final else, giving "NaN".
		String s;
		if (value < 10) {
			// The added 0.1 nudges near-halves upward. For example, 1.005*100 is 100.4999…; adding
			// 0.1 gives about 100.6, which rounds to 101 and prints "1.01" instead of "1.00".
			// Because the division is by a float, the result passes through float precision before
			// the shared formatter prints two decimals.
			long tmp = Math.round(value * 100 + 0.1f);
			double finalResult = tmp / 100f;
			s = numberFormat.format(finalResult);
		} else if (value >= 10 && value < 100) {
			// Example: 45.67 becomes 456.7, rounds to 457 and prints "45.7".
			long tmp = Math.round(value * 10);
			double finalResult = tmp / 10f;
			// A fresh local formatter with one fraction digit and no grouping, so the shared
			// two-digit field is left unchanged. It shadows the static field inside this branch.
			NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
			numberFormat.setMaximumFractionDigits(1);
			numberFormat.setMinimumFractionDigits(1);
			numberFormat.setMaximumIntegerDigits(15);
			numberFormat.setGroupingUsed(false);
			s = numberFormat.format(finalResult);
		} else if (value >= 100) {
			// Example: 1234.5 rounds to 1235 and prints "1235", with no grouping separator.
			long tmp = Math.round(value);
			s = String.valueOf(tmp);
		} else {
			s = String.valueOf(value);
		}

		return s;
	}
	
	/**
	 * 
	 * @param context
	 * @param value
	 * @return
	 */
	public static String roundDigitUp(Context context, double value) {
		// Rounds up to the next cent. Adding 0.4999999 before Math.round turns any positive
		// fraction of a cent into a full cent: 2.001 gives 200.1 + 0.4999999 = 200.5999999, which
		// rounds to 201 and prints "2.01". Using slightly less than 0.5 lets float noise such as
		// 7.000000000000001 still round to 7. The shared formatter adds grouping, so 1234.561
		// prints "1,234.57".
		double tmp = Math.round(value * 100 + 0.4999999);
		double r = tmp / 100;
		return numberFormat.format(r);
	}

	/**
	 * 
	 * @param value
	 * @return
	 */
	public static String roundDigitUp(double value) {
		// Same cent round-up and shared formatting as the overload that takes a Context.
		double tmp = Math.round(value * 100 + 0.4999999);
		double r = tmp / 100;
		return numberFormat.format(r);
	}

	
	/**
	 * Parses a number written in the shared US format; 0 if it cannot be parsed
	 * @param string
	 * @return
	 */
	public static double doubleFromString(String string) {
		double d = 0;
		try {
			// NumberFormat.parse reads from the start of the text and stops at the first character
			// it cannot use, so "12.5abc" gives 12.5 and "1,234.50" gives 1234.5. Text that does
			// not start with a number throws ParseException, which is logged and gives 0.
			d = numberFormat.parse(string).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * 
	 * @param num
	 * @return
	 */

	public static String invalidPhoneNumber(String num) {
		String Num_parser;
		// Strips whitespace, dots, parentheses and hyphens before counting digits. Other
		// characters, such as a leading plus sign, stay, fail every length test and return the
		// input unchanged.
		String formattedNum = num.replaceAll("[\\s.()-]", "");
		// The digit count picks the grouping: 8 gives 3-3-2, 9 gives 3-3-3, 10 gives 3-3-4, 11
		// gives 3-3-5 and 12 gives 3-3-3-3. For example, "(123) 456.7890" has 10 digits and
		// becomes "123-456-7890".
		if (formattedNum.matches("\\d{9}")) {
			Num_parser = "(\\d{3})(\\d{3})(\\d{3})";
		} else if (formattedNum.matches("\\d{8}")) {
			Num_parser = "(\\d{3})(\\d{3})(\\d{2})";
		} else if (formattedNum.matches("\\d{10}")) {
			Num_parser = "(\\d{3})(\\d{3})(\\d{4})";
			Log.i("ElleNix", Num_parser + " Parser " + formattedNum);
		} else if (formattedNum.matches("\\d{11}")) {
			Num_parser = "(\\d{3})(\\d{3})(\\d{5})";
		} else if (formattedNum.matches("\\d{12}")) {
			Num_parser = "(\\d{3})(\\d{3})(\\d{3})(\\d{3})";
			
		} else {
			// Any other length, or non-digit content, returns the caller's original text, not the
			// stripped one.
			return num;
		}
		
		String result = "";
		Pattern pattern = Pattern.compile(Num_parser);
		Matcher matcher = pattern.matcher(formattedNum);
		// Only the 12-digit pattern has a fourth group, so the join must match the pattern chosen
		// above. The InternalError branches are reached only if a pattern's group widths stop
		// adding up to the digit count it was chosen for.
		if (formattedNum.matches("\\d{12}")) {
			if (matcher.matches()) {
				String g1 = matcher.group(1);
				String g2 = matcher.group(2);
				String g3 = matcher.group(3);
				String g4 = matcher.group(4);
				result = g1 + "-" + g2
						+ "-" + g3 + "-" + g4;
			} else {
				throw new InternalError("Something went wrong");
			}
		} else {
			if (matcher.matches()) {
				String g1 = matcher.group(1);
				String g2 = matcher.group(2);
				String g3 = matcher.group(3);
				result = g1 + "-" + g2
						+ "-" + g3;
			} else {
				throw new InternalError("Something went wrong");
			}
		}
		if (!TextUtils.isEmpty(result)) {
			num = result;
		}
		return num;
	}
	
	/**
	 * 
	 * @param floor
	 * @return
	 */
	public static String floorDouble (double floor) {
		// Finite whole numbers print without ".0", so 3.0 gives "3" and 3.5 gives "3.5". The int
		// cast clamps whole values beyond the int range, so 1e10 prints "2147483647". Infinity and
		// NaN fall through to String.valueOf.
		if (floor == Math.floor(floor) && !Double.isInfinite(floor)) {
		    // floor is int
		    return String.valueOf((int)Math.floor(floor));
		}
		return String.valueOf(floor);
	}
	
	/**
	 * Sorts in place, case-insensitively by name. Collections.sort is stable, so names differing
	 * only in case keep their incoming order.
	 */
	private static void sort(List<Category> category){
		Collections.sort(category, new Comparator<Category>() {
			@Override
			public int compare(Category e1, Category e2) {
				return e1.getName().compareToIgnoreCase(e2.getName());
			}
		});
	}
	
	/**
	 * Parser json to object Restaurant
	 * @param jsResult
	 * @return
	 */
	public static Restaurant parserResDetail (JSONObject jsResult) {
		// Reads the "result" object of a restaurant-detail response. On any JSONException, it
		// returns the Restaurant with only the fields set before the failure, never null. Tags are
		// joined into one ", "-separated string.
		Restaurant res = new Restaurant();
		try {
			JSONObject obj = jsResult.getJSONObject("result");
			res.setId(getStringValue(obj, "id"));
			res.setAddress(getStringValue(obj, "address"));
			res.setCanDelivery(getStringValue(obj, "can_deliver"));
			res.setCanOrder(getStringValue(obj, "can_order"));
			res.setCanPickup(getDoubleValue(obj,  "can_pickup"));
			res.setCity(getStringValue(obj, "city"));
			res.setCountry(getStringValue(obj, "country"));
			res.setDeliveryFee(getFloatValue(obj, "delivery_fee"));
			res.minDelivery = getFloatValue(obj, "min_delivery_fee");
			res.setLat(getDoubleValue(obj, "lat"));
			// Longitude is read from "long" here, unlike the "lon" key in parserListRestaurant.
			res.setLng(getDoubleValue(obj, "long"));
			res.setName(getStringValue(obj, "name"));
			res.setPhone(getStringValue(obj, "phone_number"));
			res.setThumbURL(getStringValue(obj, "small_thumb"));
			res.setState(getStringValue(obj, "state"));
			res.setZipcode(getStringValue(obj, "zipcode"));
			res.setTax(getFloatValue(obj, "tax"));
			res.setCurrency(getStringValue(obj, "currency"));
			res.setShortName(getStringValue(obj, "short_name"));			
			// -1 marks a missing merchant_type, as in the list parser.
			res.merchantType = getIntergerValueNegative(obj, "merchant_type");
			
			JSONArray arrTags = getJsonArray(obj, "tags");
			String tags = StringUtil.getStringfromJsonArray(arrTags, ", ");
			res.setTags(tags);
			
			
			
			JSONArray locationArr = getJsonArray(obj, "locations");
			
			if (null != locationArr) {
				// Each location goes into both listLocation and hashLocation keyed by its id. With
				// duplicate ids, the list keeps both while the map keeps only the last. A location
				// missing an id is keyed 0.
				for (int j = 0; j < locationArr.length(); j++) {
					JSONObject js = locationArr.getJSONObject(j);
					Location loc = new Location();
					loc.id = getIntergerValue(js, "id");
					loc.restaurant_id = getIntergerValue(js, "restaurant_id");
					loc.name = getStringValue(js, "name");
					loc.phone = getStringValue(js, "phone");
					loc.address = getStringValue(js, "address");
					loc.city = getStringValue(js, "city");
					loc.state = getStringValue(js, "state");
					loc.zipcode = getStringValue(js, "zipcode");
					loc.country = getStringValue(js, "country");
					loc.lat = getDoubleValue(js, "lat");
					loc.lng = getDoubleValue(js, "long");
					loc.checkoutPay = getIntergerValue(js, "checkout_pay");
					loc.isOpening = getBooleanValue(js, "is_opening");
					// working_hours is read twice: once joined with newlines for display and once
					// as a separate array of strings.
					loc.workingHours = StringUtil.getStringfromJsonArray(getJsonArray(js, "working_hours"), "\n");
					loc.hourParser = StringUtil.getArrayString(getJsonArray(js, "working_hours"));
					res.listLocation.add(loc);
					res.hashLocation.put(loc.id, loc);
				}
			}
			
			
			
			res.setYelpId(getStringValue(obj, "yelp_id"));
			res.setYelpRating(getFloatValue(obj, "yelp_rating"));
			res.setYelpReviewsCount(getIntergerValue(obj, "yelp_reviews_count"));
			res.setDescription(getStringValue(obj, "description"));
			
			// "images" is required. A missing or non-array value throws, which skips the Yelp URLs
			// and reviews that follow while keeping every field set above.
			JSONArray imgArr = obj.getJSONArray("images");
			res.setImages(StringUtil.getArrayString(imgArr));
			res.setYelpUrl(getStringValue(obj, "yelp_url"));
			res.setYelpMobileUrl(getStringValue(obj, "yelp_mobile_url"));
			List<ReviewsYelp> list = new ArrayList<ReviewsYelp>();
			// has() and isNull() together skip both an absent key and an explicit JSON null,
			// leaving an empty review list.
			if (obj.has("yelp_reviews") && !obj.isNull("yelp_reviews")) {
				JSONArray jsArr = obj.getJSONArray("yelp_reviews");
				for (int i = 0; i < jsArr.length(); i++) {
					
					JSONObject js = jsArr.getJSONObject(i);
					ReviewsYelp yelp = new ReviewsYelp();
					// time_created is in seconds and stored in milliseconds. Each review must
					// carry a "user" object, or the exception ends parsing and the review list is
					// never assigned.
					yelp.setDate(getLongValue(js, "time_created") * 1000);
					yelp.setDesc(getStringValue(js, "excerpt"));
					yelp.setRating(getFloatValue(js, "rating"));
					JSONObject j = js.getJSONObject("user");
					yelp.setTitle(getStringValue(j, "name"));
					yelp.setImages(getStringValue(j, "image_url"));
					list.add(yelp);
				}
			}
			res.setListReviewsYelp(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Parser data json to DishDetail
	 * @param ob json
	 * @return DishDetail
	 * @throws JSONException
	 */
	public static DishDetail parseDishDetail (JSONObject ob) throws JSONException {
		// Throws JSONException to the caller when "result" is missing, and also from several
		// required reads in the instance, extra and option loops. There is no partial result in
		// those cases.
		DishDetail dish = new DishDetail();
		JSONObject jsResult = ob.getJSONObject("result");
		dish.setId(getStringValue(jsResult, "id"));
		dish.setName(getStringValue(jsResult, "name"));
		dish.setSmall_thumb(getStringValue(jsResult, "small_thumb"));
		dish.setThump(getStringValue(jsResult, "thump"));
		dish.setDescription(getStringValue(jsResult, "description"));
		dish.setCalories(getStringValue(jsResult, "calories"));
		dish.setCurrency(getStringValue(jsResult, "currency"));
		dish.instanceLabel = getStringValue(jsResult, "instances_label");
		/**
		 * Get Image of DishDetail
		 */
		final JSONArray arrImages = getJsonArray(jsResult, "images");
		dish.setImages(arrImages);
		
		JSONArray arrTags = getJsonArray(jsResult, "tags");
		dish.setTags(arrTags); 
		
		dish.setIdInstanceChoiced(getStringValue(jsResult, "id_instance_default"));
		
		// isNull is true for both a missing key and JSON null, so either gives -1. This keeps "no
		// tax given" separate from a tax of 0.
		dish.tax = jsResult.isNull("tax") ? -1 : getDoubleValue(jsResult, "tax");
		
		/**
		 * Get Instances of DishDetail
		 */
		JSONArray jsArrInstances = getJsonArray(jsResult, "instances");
		if (jsArrInstances != null) {
			if (jsArrInstances.length() != 0) {
				List<DishDetailInstance> dishDetailInstance = new ArrayList<DishDetailInstance>();
				for (int instance = 0; instance < jsArrInstances.length(); instance ++) {
					JSONObject jobInstance = jsArrInstances.getJSONObject(instance);
					DishDetailInstance dishInstance = new DishDetailInstance();
					dishInstance.setId(getStringValue(jobInstance, "id"));
					dishInstance.setName(getStringValue(jobInstance, "name"));
					dishInstance.setDescription(getStringValue(jobInstance, "description"));
					dishInstance.setPrice(getStringValue(jobInstance, "price"));
					
					
					final JSONObject jsPromotion = getJSONObject(jobInstance, "promotion");
					if (jsPromotion != null) {
						// Same promotion filter as parserListDish, applied per instance.
						if (DateUtil.isStatisPromotion(getLongValue(jsPromotion, "expiration_date"))) {
							dishInstance.setPromotion_price(getStringValue(jsPromotion, "price"));
							dishInstance.setExpiration_date(getLongValue(jsPromotion, "expiration_date"));
						}
					}
					
					JSONArray listIdExtras = getJsonArray(jobInstance, "id_extras");
					if (listIdExtras != null) {
						if (listIdExtras.length() != 0) {
							List<String> listId = new ArrayList<String>();
							for (int i = 0; i < listIdExtras.length(); i++) {
								// getString throws on an unreadable element and that propagates.
								// The ids list is assigned only when the array has entries.
								listId.add(listIdExtras.getString(i));
							}
							dishInstance.setListIdExtras(listId);
						}
					}
					
					
					dishDetailInstance.add(dishInstance);
				}
				if (!dishDetailInstance.isEmpty()) {
					dish.setListDishInstances(dishDetailInstance);
					// The first instance supplies the default price and promotion. The loop below
					// overrides them with the instance whose id equals id_instance_default,
					// ignoring case. If no id matches, or id_instance_default is missing and so
					// "", the first instance's values stay.
					dish.setPrice(dishDetailInstance.get(0).getPrice());
					dish.setPromotion_price(dishDetailInstance.get(0).getPromotion_price());
					dish.setPromotion_date(dishDetailInstance.get(0).getExpiration_date());
					
					
					for (DishDetailInstance dishInstance : dishDetailInstance) {
						if (dishInstance.getId().equalsIgnoreCase(dish.getIdInstanceChoiced())) {
							dish.setPrice(dishInstance.getPrice());
							dish.setPromotion_price(dishInstance.getPromotion_price());
							dish.setPromotion_date(dishInstance.getExpiration_date());
							break;
						}
					}
					
				}
			}
		}
		
		/**
		 * Get Extras for DishDetail
		 */
		JSONArray jsArrExtras = getJsonArray(jsResult, "extras");
		if (jsArrExtras != null) {
			if (jsArrExtras.length() != 0) {
				List<DishDetailExtras> dishDetailExtras = new ArrayList<DishDetailExtras>();
				for (int extras = 0; extras < jsArrExtras.length(); extras ++) {
					JSONObject jobExtras = jsArrExtras.getJSONObject(extras);
					DishDetailExtras dishExtras = new DishDetailExtras();
					dishExtras.setId(getStringValue(jobExtras, "id"));
					dishExtras.setName(getStringValue(jobExtras, "name"));
					dishExtras.maxChoice = getIntergerValue(jobExtras, "max_choice");
					dishExtras.setRequired(getStringValue(jobExtras, "is_required"));
					// The JSON key is the camelCase "isSingleChoice", unlike the snake_case keys
					// around it.
					dishExtras.setSingleChoise(getBooleanValue(jobExtras, "isSingleChoice"));

					dishExtras.modifierPrice = getDoubleValue(jobExtras, "price");
					int priceType = getIntergerValue(jobExtras, "price_type");
					// Only price_type 1 means per_modifiers. Any other value, including a missing
					// one read as 0, means per_option.
					dishExtras.modifierType = priceType == 1 ? DishDetailExtras.ModifierType.per_modifiers : DishDetailExtras.ModifierType.per_option;
					
					/**
					 * Get Option for Extras of DishDetail
					 */
					JSONArray jsArrOption = getJsonArray(jobExtras, "options");
					if (jsArrOption != null) {
						if (jsArrOption.length() != 0) {
							List<Option> option = new ArrayList<Option>();
							for (int opt = 0; opt < jsArrOption.length(); opt ++) {
								JSONObject jobOption = jsArrOption.getJSONObject(opt);
								Option op = new Option();
								op.setId(getStringValue(jobOption, "id"));
								op.setName(getStringValue(jobOption, "name"));
								// Options start unchecked here. parserOrderDetail marks its
								// options checked instead.
								op.setChecked(false);
								
								op.defaultPrice = getDoubleValue(jobOption, "price");
								
								
								/**
								 * Get Option Instances for Option of Extras in DishDetail
								 */
								JSONArray jsArrOptionInstances = getJsonArray(jobOption, "option_instances");
								if (jsArrOptionInstances != null) {
									if (jsArrOptionInstances.length() !=0) {
										List<OptionInstance> optionInstance = new ArrayList<OptionInstance>();
										for (int optInstace = 0; optInstace < jsArrOptionInstances.length(); optInstace ++) {
											JSONObject jobOptInstance = jsArrOptionInstances.getJSONObject(optInstace);
											OptionInstance instances = new OptionInstance();
											instances.setId_instance(getStringValue(jobOptInstance, "id_instance"));
											instances.setPrice(getStringValue(jobOptInstance, "price"));
											optionInstance.add(instances);
										}
										op.setListOptionInstance(optionInstance);
									}
								}
								option.add(op);
							}
							dishExtras.setListOption(option);
						}
					}
					dishDetailExtras.add(dishExtras);
				}
				dish.setListDishExtras(dishDetailExtras);
			}
		} 
		return dish;
	}
	
	
	/**
	 * Parser Json to OrderDetail
	 * @param obj
	 * @return
	 */
	public static OrderDetail parserOrderDetail(JSONObject obj) {
		// Needs "status" of "success". The restaurant, location, order_info, dishes and each
		// dish's extras are required reads. If one is missing, the exception is caught and the
		// OrderDetail comes back with only the fields set before that point.
		OrderDetail orderDetail = new OrderDetail();
		try {

			if (obj.getString("status").equals("success")) {
				final JSONObject jsResult = obj.getJSONObject("result");
				orderDetail.setId(getStringValue(jsResult, "id"));
				orderDetail.setStatus(getIntergerValue(jsResult, "status"));
				orderDetail.setOrderCode(getStringValue(jsResult, "order_code"));
				// order_date is in seconds and stored in milliseconds, as is date_delivery below.
				orderDetail.setOrderDate(getLongValue(jsResult, "order_date") * 1000);
				orderDetail.setOrderType(getStringValue(jsResult, "order_type"));
				orderDetail.setTotalPrice(getStringValue(jsResult, "total_price"));
				orderDetail.discount = getDoubleValue(jsResult, "discount");
				orderDetail.discountType = getIntergerValue(jsResult, "discount_type");
				orderDetail.isPaid = getBooleanValue(jsResult, "is_paid");

				JSONObject jsRes = jsResult.getJSONObject("restaurant");
				orderDetail.setRestaurantId(getStringValue(jsRes, "id"));
				orderDetail.setRestaurantName(getStringValue(jsRes, "name"));
				orderDetail.setRestaurantFee(getStringValue(jsRes, "delivery_fee"));
				orderDetail.setRestaurantTax(getStringValue(jsRes, "tax"));
				orderDetail.setRestaurantCurrency(getStringValue(jsRes, "currency"));
				
				JSONObject jsLocation = jsRes.getJSONObject("location");
				if (jsLocation != null) {
					Location loc = new Location();
					loc.id = getIntergerValue(jsLocation, "id");
					loc.name = getStringValue(jsLocation, "name");
					loc.phone = getStringValue(jsLocation, "phone");
					loc.address = getStringValue(jsLocation, "address");
					loc.city = getStringValue(jsLocation, "city");
					loc.state = getStringValue(jsLocation, "state");
					loc.zipcode =getStringValue(jsLocation, "zipcode");
					loc.country = getStringValue(jsLocation, "country");
					loc.lat = getDoubleValue(jsLocation, "lat");
					loc.lng = getDoubleValue(jsLocation, "long");
					orderDetail.location = loc;					
				}
				
				OrderInfo orderInfo = new OrderInfo();
				JSONObject jsInfo = jsResult.getJSONObject("order_info");
				orderInfo.setFullName(getStringValue(jsInfo, "fullname"));
				orderInfo.setAddress(getStringValue(jsInfo, "address"));
				orderInfo.setZipCode(getStringValue(jsInfo, "zip_code"));
				orderInfo.setEmail(getStringValue(jsInfo, "email"));
				orderInfo.setState(getStringValue(jsInfo, "state"));
				orderInfo.setCity(getStringValue(jsInfo, "city"));
				orderInfo.setCountry(getStringValue(jsInfo, "country"));
				orderInfo.setDateDelevery(getLongValue(jsInfo, "date_delivery") * 1000);
				orderInfo.setPhone(getStringValue(jsInfo, "phone"));
				orderInfo.setAsap(getStringValue(jsInfo, "flag_asap"));

				orderDetail.setOrderInfo(orderInfo);

				JSONArray jsReOrder = jsResult.getJSONArray("dishes");
				List<ReOrderDish> listReOrderDetail = new ArrayList<ReOrderDish>();

				for (int i = 0; i < jsReOrder.length(); i++) {
					JSONObject reorder = jsReOrder.getJSONObject(i);
					ReOrderDish order = new ReOrderDish();
					order.setId(getStringValue(reorder, "id"));
					order.setName(getStringValue(reorder, "name"));
					order.setAmount(getStringValue(reorder, "amount"));
					order.setInstanceId(getStringValue(reorder, "id_instance"));
					order.setInstatnceName(getStringValue(reorder, "name_instance"));
					order.setInstancePrice(getStringValue(reorder, "price_instance"));
					order.setInstruction(getStringValue(reorder, "instruction"));
					// A dish without its own tax, null or missing, falls back to the restaurant's
					// tax. For example, a dish tax of null with a restaurant tax of 8.5 gives 8.5.
					order.tax = reorder.isNull("tax") ? getDoubleValue(jsRes, "tax") : getDoubleValue(reorder, "tax"); 
					
					
					/**
					 * Get Extras for ReOder Dish of Order Detail
					 */
					JSONArray jsExtras = reorder.getJSONArray("extras");
					List<DishDetailExtras> dishDetailExtras = new ArrayList<DishDetailExtras>();
					for (int extras = 0; extras < jsExtras.length(); extras ++) {
						JSONObject jobExtras = jsExtras.getJSONObject(extras);
						DishDetailExtras dishExtras = new DishDetailExtras();
						// Reordered extras use the keys id_extra and name_extra, not the id and
						// name keys that parseDishDetail reads.
						dishExtras.setId(getStringValue(jobExtras, "id_extra"));
						dishExtras.setName(getStringValue(jobExtras, "name_extra"));
						dishExtras.setSingleChoise(getBooleanValue(jobExtras, "isSingleChoice"));

						dishExtras.modifierPrice = getDoubleValue(jobExtras, "price");
						int priceType = getIntergerValue(jobExtras, "price_type");
						dishExtras.modifierType = priceType == 1 ? DishDetailExtras.ModifierType.per_modifiers : DishDetailExtras.ModifierType.per_option;
						
						/**
						 * Get Option for Extras of ReOrder Dish in Order Detail
						 */
						JSONArray jsArrOption = getJsonArray(jobExtras, "options");
						if (jsArrOption != null) {
							if (jsArrOption.length() != 0) {
								List<Option> option = new ArrayList<Option>();
								for (int opt = 0; opt < jsArrOption.length(); opt ++) {
									JSONObject jobOption = jsArrOption.getJSONObject(opt);
									Option op = new Option();
									// Each stored option was a chosen one, so it is marked checked
									// and given one OptionInstance. That instance links the
									// reordered dish's instance id to price_option, the same
									// option-to-instance price shape parseDishDetail builds.
									op.setId(getStringValue(jobOption, "id_option"));
									op.setName(getStringValue(jobOption, "name_option"));
									List<OptionInstance> list = new ArrayList<OptionInstance>();
									OptionInstance opInstance = new OptionInstance();
									opInstance.setId_instance(order.getInstanceId());
									opInstance.setPrice(getStringValue(jobOption, "price_option"));
									list.add(opInstance);
									op.setListOptionInstance(list);
									op.setChecked(true);
									option.add(op);
								}
								dishExtras.setListOption(option);
							}
						}
						dishDetailExtras.add(dishExtras);
					}
					order.setListExtras(dishDetailExtras);
					listReOrderDetail.add(order);
				}
				orderDetail.setListReOrderDish(listReOrderDetail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderDetail;
	}
	
	
	/**
	 * Wraps each dish as {"status":"success","result":dish} because parseDishDetail reads
	 * "result". It keeps the wrapped JSON text on the detail and keys the map by dish id, so a
	 * later duplicate id replaces an earlier one. Any parse failure propagates and discards the
	 * map.
	 */
	public static HashMap<String, DishDetail> compareOrderDishes(JSONArray jsDishes) throws JSONException {
		HashMap<String, DishDetail> hashMapOrder = new HashMap<String, DishDetail>();
		for (int index = 0; index < jsDishes.length(); index++) {
			JSONObject jsDish = jsDishes.getJSONObject(index);
			JSONObject js = new JSONObject();
			js.put("status", "success");
			js.put("result", jsDish);
			
			DishDetail dishDetail = ParserUtility.parseDishDetail(js);
			dishDetail.setJsonDetail(js.toString());
			
			hashMapOrder.put(ParserUtility.getStringValue(jsDish, "id"), dishDetail);
		}
		
		return hashMapOrder;
	}
	
	/**
	 * Parses a JSON array of coupons
	 * @return
	 */
	public static ArrayList<Coupon> parserCouponRestaurant (JSONArray jsResponse,boolean forLocation) {
		ArrayList<Coupon> listCoupon = new ArrayList<Coupon>();
		// A null or empty array returns an empty list without entering the loop.
		if (jsResponse == null || jsResponse.length() <= 0) {
			return listCoupon;
		}
		try {
			for (int i = 0; i < jsResponse.length(); i ++) {
				JSONObject jsResult = jsResponse.getJSONObject(i);
				Coupon coupon = new Coupon();
				coupon.id = getIntergerValue(jsResult, "id");
				coupon.offer = getStringValue(jsResult, "name");
				coupon.term = getStringValue(jsResult, "term");
				// The single image string comes from the "images" key.
				coupon.image = getStringValue(jsResult, "images");
				coupon.bgColor = getStringValue(jsResult, "background_color");
				coupon.textColor = getStringValue(jsResult, "text_color");
				coupon.limit = getIntergerValue(jsResult, "limit");
				coupon.discount = getDoubleValue(jsResult, "discount");
				coupon.discountType = getIntergerValue(jsResult, "discount_type");
				// start_date and expired_date are stored as received, with no
				// seconds-to-milliseconds conversion like the order parsers apply.
				coupon.startdate = getLongValue(jsResult, "start_date");
				coupon.enddate = getLongValue(jsResult, "expired_date");
				coupon.applicable = getIntergerValue(jsResult, "applicable");
				coupon.minimum = getDoubleValue(jsResult, "minimum");
				// Logs the formatted start and end dates at error level for every coupon parsed.
				Log.e("ElleNix", "Start Date: "+DateUtil.getStringTime(coupon.startdate, "MM/dd/yyyy"));
				Log.e("ElleNix", "End Date: "+DateUtil.getStringTime(coupon.enddate, "MM/dd/yyyy"));
				coupon.restaurantId = getStringValue(jsResult, "restaurant_id");
				coupon.restaurantName = getStringValue(jsResult, "restaurant_name");
				coupon.currency = getStringValue(jsResult, "currency");
				coupon.locationId = getIntergerValue(jsResult, "location_id");
				listCoupon.add(coupon);
			}
			
			return listCoupon;
		} catch (JSONException e) {
			// On a non-object element, the coupons built before it are still returned.
			e.printStackTrace();
		}
		return listCoupon;
	}
	
	/**
	 * Returns the state key at the given position
	 * @param context
	 * @param position
	 * @return Key of State
	 */
	public static String convertKeyState(Context context, int position){
		// position must be a valid index into the key_state_arrays resource, or
		// ArrayIndexOutOfBoundsException is thrown.
		String[] stateKeys = context.getResources().getStringArray(R.array.key_state_arrays);
		return stateKeys[position];
	}
	
	/**
	 * Returns the state value at the given position
	 * @param context
	 * @param position
	 * @return Value of State
	 */
	public static String convertValueState (Context context, int position) {
		// Same bounds rule, against the state_arrays resource.
		String[] states = context.getResources().getStringArray(R.array.state_arrays);
		return states[position];
	}
	
	/**
	 * Returns the country value at the given position
	 * @param context
	 * @param position
	 * @return Value of Country
	 */
	public static String convertValueCountry (Context context, int position) {
		// Same bounds rule, against the country_arrays resource.
		String[] countries = context.getResources().getStringArray(R.array.country_arrays);
		return countries[position];
	}
}
