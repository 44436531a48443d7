/*
 * Keeps a local SQLite store for the shopping cart and for favorite restaurants and dishes, behind
 * a single enum instance. A cart is one order_restaurants row per restaurant_id and location_id
 * pair, plus order_foods rows that point to it through id_order_restaurant. Most cart methods
 * first turn that pair into the parent row's numeric id with getIdOrderRestaurant and then query
 * or change the child rows. Each food line stores the dish detail JSON and the chosen instance and
 * extras ids, and listOrderFoodOfLocation rebuilds full Cart objects from them. The static
 * assignContext must run before any instance method, because every one of them goes through
 * mDatabaseHelper.
 */
package com.ellenix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.ellenix.Constants;
import com.ellenix.model.Cart;
import com.ellenix.model.Dish;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.model.Option;
import com.ellenix.model.Restaurant;
import com.ellenix.util.ParserUtility;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being an enum with one constant, INSTANCE is the only object of this type. All of the mutable
 * state lives in the helper and the static path fields.
 */
public enum LOCDatabase
{
	INSTANCE;

	/**
	 * Is null until assignContext runs, and each call to assignContext replaces it with a new
	 * helper.
	 */
	private DatabaseHelper mDatabaseHelper;
	// Đường dẫn đến database.
	private static String LOG_TAG = "Database ElleNix";
	/**
	 * Stays empty until assignContext fills it in. openDataBase joins it with DB_NAME to get the
	 * file it opens by path.
	 */
	private static String DB_PATH = "";
	/**
	 * The same name goes to the helper's constructor, so the helper and openDataBase work on the
	 * same file in the app's database directory.
	 */
	private static String DB_NAME = "locfooddb.db";
	// Bảng.
	private static final String TABLE_ORDER_RESTAURANT = "order_restaurants";
	private static final String TABLE_ORDER_FOODS = "order_foods";
	private static final String TABLE_FAVORITE_RESTAURANT = "favorite_restaurant";
	private static final String TABLE_FAVORITE_DISH = "favorite_dish";
	// Các cột ở bảng order_restaurant.
	private static final String COLUMN_ORDER_RESTAURANT_ID = "id_order_restaurant";
	/**
	 * Is shared by all four tables. Together with location_id it is the pair that the cart and
	 * favorite-restaurant lookups match on.
	 */
	private static final String COLUMN_RESTAURANT_ID = "restaurant_id";
	private static final String COLUMN_RESTAURANT_NAME = "restaurant_name";
	private static final String COLUMN_RESTAURANT_THUMB = "restaurant_thumb";
	private static final String COLUMN_LOCATION_ID = "location_id";
	private static final String COLUMN_LOCATION_NAME = "location_name";
	/**
	 * Is declared VARCHAR but holds 1 or 0. isDeleveryOrderRestaurant reads it with getInt, and
	 * listOrderFoodOfLocation reads it as a string.
	 */
	private static final String COLUMN_RESTAURANT_DELEVERY = "restaurant_delevery";
	private static final String COLUMN_DELIVERY = "delivery_fee";
	private static final String COLUMN_MIN_DELIVERY_FEE = "min_delivery_fee";
	private static final String COLUMN_CURRENCY = "currency";
	/**
	 * Holds the order type that getPriceOfOrderRestaurant compares with Constants.PICK_UP when it
	 * decides whether to add the delivery fee.
	 */
	private static final String COLUMN_CHOICE_DELIVERY = "choice_delivery";
	// Các cột ở bảng order_foods.
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_DISH_ID = "dish_id";
	/**
	 * totalbuy and totalcost are stored as strings. getPriceOfOrderRestaurant parses both with
	 * Float.valueOf, so both must hold numeric text.
	 */
	private static final String COLUMN_TOTAL_BUY = "totalbuy";
	private static final String COLUMN_TOTAL_COST = "totalcost";
	private static final String COLUMN_TOTAL_PROMOTION = "totalpromotion";
	/**
	 * Is a percentage. The price formula multiplies by (1 + tax / 100), so a tax of 10 adds ten
	 * percent.
	 */
	private static final String COLUMN_TAX = "tax";
	/**
	 * Matched by string equality against the ids of the instances in the parsed dish detail.
	 */
	private static final String COLUMN_INSTANCE_ID = "instance_id";
	/**
	 * Holds a JSON array whose objects carry the keys id_extras and id_option, which
	 * listOrderFoodOfLocation reads back.
	 */
	private static final String COLUMN_EXTRAS_ID = "extras_id";
	/**
	 * Holds the dish detail as JSON text, which ParserUtility.parseDishDetail turns back into a
	 * DishDetail.
	 */
	private static final String COLUMN_TO_STRING = "tostring";
	private static final String COLUMN_INSTRUCTION = "instruction";
	// Các cột ở bảng favorite_restaurant.
	private static final String COLUMN_ADDRESS = "address";
	private static final String COLUMN_STATE = "state";
	private static final String COLUMN_CITY = "city";
	private static final String COLUMN_ZIPCODE = "zipcode";
	private static final String COLUMN_PROMOTION = "promotion";
	private static final String COLUMN_RATE = "rate";
	private static final String COLUMN_RATE_COUNT = "rate_count";
	private static final String COLUMN_ICON = "icon";
	private static final String COLUMN_DESCRIPTION = "description";
	private static final String COLUMN_CAN_DELIVERY = "can_delivery";
	private static final String COLUMN_CAN_ORDER = "can_order";
	private static final String COLUMN_PHONE_NUMBER = "phone_number";
	private final static String COLUMN_DISTANCE = "distance";
	private final static String COLUMN_LAT = "lat";
	private final static String COLUMN_LNG = "lng";
	/**
	 * Only addFavorite(Restaurant) writes this column; updateFavorite leaves it as it is.
	 */
	private final static String COLUMN_MERCHANT_TYPE = "merchant_type";
	private static final String COLUMN_TOTAL_DISHES = "total_dishes";
	// Các cột ở bảng favorite_dish.
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_CALORIES = "calories";
	private static final String COLUMN_SPECIAL_INSTRUCTION = "allow_special_instruction";
	private static final String COLUMN_PRICE = "price";
	private static final String COLUMN_PROMOTION_EXPIRATION = "promotion_expiration";
	private static final String COLUMN_PROMOTION_PRICE = "promotion_price";

	/**
	 * Must run once, before any instance method, because the steps below build the helper that
	 * every query uses.
	 */
	public static void assignContext(Context context)
	{
		// openDataBase joins DB_PATH and DB_NAME with no separator, so DB_PATH ends with one itself.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
		// Creates a new helper on every call, so calling this again replaces the previous helper
		// in INSTANCE.
		INSTANCE.mDatabaseHelper = new DatabaseHelper(context);

		try
		{
			// Kiểm tra database.
			INSTANCE.mDatabaseHelper.createDataBase();
			// The order matters. createDataBase makes sure the file and its tables exist, and
			// openDataBase then opens the file by path with OPEN_READWRITE, which does not create
			// a missing file.
			INSTANCE.mDatabaseHelper.openDataBase();
		}
		catch(IOException e)
		{
			// Failures are only printed, so assignContext returns normally even when the database
			// could not be opened.
			e.printStackTrace();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Thêm nhà hàng mới.
	 * 
	 * Trả về id của order_restaurant mới tạo, -1 nếu thất bại.
	 */
	public int addOrderRestaurant(String restaurant_id, String restaurant_name, int location_id, String location_name, double delivery_fee, double min_delivery_fee, String currency, String thumb, boolean isDelever, int choice_deliver)
	{
		// The id column is not given, so SQLite assigns the INTEGER PRIMARY KEY itself; this is
		// the value that insert returns.
		ContentValues values = new ContentValues();
		values.put(COLUMN_RESTAURANT_ID, restaurant_id);
		values.put(COLUMN_RESTAURANT_NAME, restaurant_name);
		values.put(COLUMN_LOCATION_ID, location_id);
		values.put(COLUMN_CHOICE_DELIVERY, choice_deliver);
		values.put(COLUMN_LOCATION_NAME, location_name);
		values.put(COLUMN_DELIVERY, delivery_fee);
		values.put(COLUMN_MIN_DELIVERY_FEE, min_delivery_fee);
		values.put(COLUMN_CURRENCY, currency);
		values.put(COLUMN_RESTAURANT_THUMB, thumb);
		values.put(COLUMN_RESTAURANT_DELEVERY, isDelever ? 1 : 0); // 1 = true; 0 = false;
		// Trả về id của order_restaurant mới tạo.
		long index = mDatabaseHelper.getWritableDatabase().insert(TABLE_ORDER_RESTAURANT, null, values); 
		// insert returns the new row id, or -1 on failure, and the long is narrowed to int. For
		// example, a new row with id 7 returns 7.
		return (int) index;
	}
	
	/**
	 * Lấy id của order_restaurant khi biết restaurant_id và location_id.
	 * Trả về -1 nếu thất bại.
	 */
	public int getIdOrderRestaurant(String restaurant_id, int location_id)
	{
		int id = -1;
		// Values are bound through ? placeholders, and location_id is passed as its decimal
		// string.
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		Cursor curIdResRestaurant = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		// If more than one row matches the pair, only the first row's id is returned. With no
		// match, id stays -1.
		if(curIdResRestaurant != null && curIdResRestaurant.getCount() > 0)
		{
			curIdResRestaurant.moveToFirst();
			id = curIdResRestaurant.getInt(curIdResRestaurant.getColumnIndex(COLUMN_ID));
		}
		if(curIdResRestaurant != null)
			curIdResRestaurant.close();
		return id;
	}

	/**
	 * Lấy kiểu của order_restaurant khi biết restaurant_id và location_id.
	 * (0 là pickup, 1 là delivery).
	 * Trả về -1 nếu thất bại.
	 */
	public int getOrderTypeRestaurant(String restaurant_id, int location_id)
	{
		// Starts at -1 so that a missing order row can be told apart from the stored types.
		int type = -1;
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		Cursor curOrderRes = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		if(curOrderRes != null && curOrderRes.getCount() > 0)
		{
			curOrderRes.moveToFirst();
			type = curOrderRes.getInt(curOrderRes.getColumnIndex(COLUMN_CHOICE_DELIVERY));
		}
		if(curOrderRes != null)
			curOrderRes.close();
		return type;
	}


	/**
	 * 
	 * Lấy phí ship của order_restaurants khi biết id_order_restaurant.
	 */
	public double getDeliveryFeeRestaurant(int idOrderRestaurant)
	{
		// Looks up by the internal order id, not by the pair, and returns 0 when no row is found.
		double price = 0;
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { String.valueOf(idOrderRestaurant) };
		Cursor curResOrder = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		if(curResOrder != null && curResOrder.getCount() > 0)
		{
			curResOrder.moveToFirst();
			price = curResOrder.getDouble(curResOrder.getColumnIndex(COLUMN_DELIVERY));
			curResOrder.close();
		}
		return price;
	}

	/**
	 * Cập nhật trạng thái của đơn hàng là pickup hay delivery.
	 * 0 là pickup;
	 * 1 là delivery.
	 * = true : thay đổi thành công.
	 * = false : thay đổi thất bại.
	 */
	public boolean updateOrderTypeRestaurant(String restaurant_id, int location_id, int type)
	{
		// If no order row exists, the id is -1 and matches nothing. The update then changes 0 rows
		// and the method returns false.
		int idReRestaurant = getIdOrderRestaurant(restaurant_id, location_id);
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { String.valueOf(idReRestaurant) } ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_CHOICE_DELIVERY, type);
		long r = mDatabaseHelper.getReadableDatabase().update(TABLE_ORDER_RESTAURANT, values, selection, selectionArgs);
		// Returns true only when exactly one row changed.
		return r == 1L; 
	}

	/**
	 * Moves the order row found under the old pair to locReferenceID and renames its location. Its
	 * food rows are keyed by the internal id, so they stay attached without any further update.
	 */
	public void mergeOrderLocation(String restaurant_id, int location_id, int locReferenceID, String location_name)
	{
		int idOrderRestaurant = getIdOrderRestaurant(restaurant_id, location_id);
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { String.valueOf(idOrderRestaurant) } ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_LOCATION_ID, locReferenceID);
		values.put(COLUMN_LOCATION_NAME, location_name);
		mDatabaseHelper.getReadableDatabase().update(TABLE_ORDER_RESTAURANT, values, selection, selectionArgs);
	}
	
	/**
	 * Refreshes the display and fee fields of an existing order row. The location and the chosen
	 * order type are not touched.
	 */
	public boolean updateInfoOrderRestaurant(String restaurant_id, int location_id, String restaurant_name, String thumb, boolean isDelivery, String currency, double delivery_fee, double min_delivery_fee)
	{
		int id = getIdOrderRestaurant(restaurant_id, location_id);
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { String.valueOf(id) } ;
		ContentValues values = new ContentValues();
		values.put(COLUMN_RESTAURANT_NAME, restaurant_name);
		values.put(COLUMN_RESTAURANT_THUMB, thumb);
		// Unlike addOrderRestaurant, this passes a boolean, which ContentValues binds as 1 or 0,
		// so the stored value keeps the same form.
		values.put(COLUMN_RESTAURANT_DELEVERY, isDelivery);
		values.put(COLUMN_CURRENCY, currency);
		values.put(COLUMN_DELIVERY, delivery_fee);
		values.put(COLUMN_MIN_DELIVERY_FEE, min_delivery_fee);
		long r = mDatabaseHelper.getReadableDatabase().update(TABLE_ORDER_RESTAURANT, values, selection, selectionArgs);
		return r == 1L; 
	}

	@SuppressWarnings("deprecation")
	public List<Restaurant> listLocationOrderRestaurant()
	{
		// Builds one light Restaurant per order row with only its id and location_id set, and
		// returns an empty list when there are no orders.
		List<Restaurant> listRestaurant = new ArrayList<Restaurant>();
		Cursor cur = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, null , null, null, null, null);
		if(cur != null)
		{
			Restaurant item = null;
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
			// runs.
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				String restaurant_id = cur.getString(cur.getColumnIndex(COLUMN_RESTAURANT_ID));
				int location_id = cur.getInt(cur.getColumnIndex(COLUMN_LOCATION_ID));
				item = new Restaurant();
				item.setId(restaurant_id);
				item.location_id = location_id;
				listRestaurant.add(item);
				cur.moveToNext();
			}
			cur.close();
		}
		return listRestaurant;
	}

	/**
	 * Lấy giá tiền của đơn hàng restaurant (gồm thuế và phí ship nếu là delivery).
	 */
	public float getPriceOfOrderRestaurant(String restaurant_id, int location_id)
	{
		// Returns 0 when there is no order row for the pair. Otherwise it sums every food line
		// with its tax and adds the delivery fee unless the type is pick-up.
		float price = 0;
		int idOrderRestaurant = getIdOrderRestaurant(restaurant_id, location_id);
		if(idOrderRestaurant != -1)
		{
			double deliveryFee = getDeliveryFeeRestaurant(idOrderRestaurant);
			int type = getOrderTypeRestaurant(restaurant_id, location_id);
			String selection = COLUMN_ORDER_RESTAURANT_ID + " = ?";
			String[] selectionArgs = { String.valueOf(idOrderRestaurant) };
			// Food lines are found through the parent's internal id, which was resolved above.
			Cursor cur = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_FOODS, null, selection, selectionArgs, null, null, null);
			if(cur != null)
			{
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					String totalBuy = cur.getString(cur.getColumnIndex(COLUMN_TOTAL_BUY));
					String totalCost = cur.getString(cur.getColumnIndex(COLUMN_TOTAL_COST));
					double tax = cur.getDouble(cur.getColumnIndex(COLUMN_TAX));
					// Each line adds totalcost * totalbuy * (1 + tax/100). For example, cost "10",
					// buy "2" and tax 10 add 22, and cost "5", buy "1" and tax 0 add 5. The
					// compound assignment narrows the double result back into the float sum.
					price += Float.valueOf(totalCost) * Float.valueOf(totalBuy) * (1 + tax / 100);
					cur.moveToNext();
				}
				cur.close();
			}
			// Continuing the example, a delivery fee of 3 with a type other than Constants.PICK_UP
			// gives 27 + 3 = 30, while pick-up stays at 27.
			price += type == Constants.PICK_UP ? 0 : deliveryFee;
		}
		return price;
	}
	
	/**
	 * true : tồn tại.
	 * false : không tồn tại.
	 */
	public boolean existOrderRestaurant(String restaurant_id, int location_id )
	{
		// Goes through getIdOrderRestaurant, so any order row for the pair counts as existing.
		return getIdOrderRestaurant(restaurant_id, location_id) != -1;
	}

	public String getCurrencyOrderRestaurant(String restaurant_id, int location_id)
	{
		// Returns an empty string, never null, when the order row is missing or its currency is
		// null.
		String currency = "";
		int idOrderRestaurant = getIdOrderRestaurant(restaurant_id, location_id);
		if(idOrderRestaurant != -1)
		{
			String selection = COLUMN_ID + " = ?";
			String[] selectionArgs = { String.valueOf(idOrderRestaurant) };
			Cursor curRestaurant = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
			if(curRestaurant != null && curRestaurant.getCount() != 0)
			{
				curRestaurant.moveToFirst();
				if(curRestaurant.getString(curRestaurant.getColumnIndex(COLUMN_CURRENCY)) != null)
					currency = curRestaurant.getString(curRestaurant.getColumnIndex(COLUMN_CURRENCY));
				curRestaurant.close();
			}
		}
		return currency;
	}
	
	/**
	 * true : có cho phép delevery.
	 * false : không cho phép delevery.
	 */
	public boolean isDeleveryOrderRestaurant(String restaurant_id, int location_id)
	{
		// Reads the 1/0 flag written by addOrderRestaurant and returns true only when the stored
		// value reads as 1.
		long agree = 0;
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		Cursor curRestaurant = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		if(curRestaurant != null && curRestaurant.getCount() > 0)
		{
			curRestaurant.moveToFirst();
			if(!curRestaurant.isAfterLast())
				agree = curRestaurant.getInt(curRestaurant.getColumnIndex(COLUMN_RESTAURANT_DELEVERY));
		}
		if(curRestaurant != null)
			curRestaurant.close();
		return agree == 1;
	}

	/**
	 * 
	 * Lấy thumb của  OrderRestaurant
	 */
	public String getThumbOrderRestaurant(String restaurant_id, int location_id)
	{
		// Stays null when no order row matches the pair.
		String thumb = null;
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		Cursor cur = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
			if(!cur.isAfterLast())
				thumb = cur.getString(cur.getColumnIndex(COLUMN_RESTAURANT_THUMB));
			cur.close();
		}
		return thumb;
	}

	/**
	 * Xóa đơn hàng khi biết restaurant_id và location_id.
	 * true : thành công.
	 * false : thất bại.
	 */
	public boolean removeAllOrderRestaurant(String restaurant_id, int location_id)
	{
		// B1: xóa các order food thuộc order restaurant.
		int idOrderRestaurant = getIdOrderRestaurant(restaurant_id, location_id);
		// Food lines are deleted before the parent, using the id resolved while the parent still
		// exists. Deleting the parent first would make getIdOrderRestaurant return -1, and its
		// food lines would no longer be found here.
		String selection2 = COLUMN_ORDER_RESTAURANT_ID + " = ?";
		String[] selectionArgs2 = { String.valueOf(idOrderRestaurant) };
		mDatabaseHelper.getReadableDatabase().delete(TABLE_ORDER_FOODS, selection2, selectionArgs2);
		// B2: xóa order restaurant.
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		// Only the parent delete decides the result, which is true when exactly one order row was
		// removed. The number of food lines deleted is not checked.
		long r = mDatabaseHelper.getReadableDatabase().delete(TABLE_ORDER_RESTAURANT, selection, selectionArgs);
		return r == 1L;
	}

	/**
	 * Inserts one food line under the given parent id. That id is stored as passed, and nothing
	 * here checks that such an order row exists.
	 */
	public boolean addOrderFood(int id_order_restaurant, String dish_id, String totalbuy, String totalcost, 
			String totalpromotion, double tax, String instance_id, String extras_id, String tostring, String instruction)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORDER_RESTAURANT_ID, id_order_restaurant);
		values.put(COLUMN_DISH_ID, dish_id);
		values.put(COLUMN_TOTAL_BUY, totalbuy);
		values.put(COLUMN_TOTAL_COST, totalcost);
		values.put(COLUMN_TOTAL_PROMOTION, totalpromotion);
		values.put(COLUMN_TAX, tax);
		values.put(COLUMN_INSTANCE_ID, instance_id);
		values.put(COLUMN_EXTRAS_ID, extras_id);
		values.put(COLUMN_TO_STRING, tostring);
		values.put(COLUMN_INSTRUCTION, instruction);
		long id = mDatabaseHelper.getWritableDatabase().insert(TABLE_ORDER_FOODS, null, values);
		// insert returns -1 on failure, so any other id means the line was added.
		return id > -1;
	}

	/**
	 * gộp các đơn hàng lại khi 2 vị trí trỏ đến 1 công ty 
	 * @param oldIdOrderRestaurant : id của order_restaurant cũ.
	 * @param newIdOrderRestaurant : id của order_restaurant được gộp về.
	 */
	public void mergeOrderFood(int oldIdOrderRestaurant, int newIdOrderRestaurant)
	{
		// Lấy những order_food cũ.
		String selection = COLUMN_ORDER_RESTAURANT_ID + " = ?";
		// Every food line of the old parent is selected.
		String[] selectionArgs = { String.valueOf(oldIdOrderRestaurant) };
		// Đổi id_order_restaurant thành newIdOrderRestaurant.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORDER_RESTAURANT_ID, newIdOrderRestaurant);
		// A single update moves all of those lines to the new parent. The old order row itself is
		// not deleted here.
		mDatabaseHelper.getReadableDatabase().update(TABLE_ORDER_FOODS, values, selection, selectionArgs);
	}

	/**
	 * Updates one food line, addressed by its own row id. Its dish_id and tax are left unchanged.
	 */
	public boolean updateOrderFood(String id, String totalbuy, String totalcost, String totalpromotion, 
			String instance_id, String extras_id, String instruction, String toString)
	{
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { id };
		ContentValues values = new ContentValues();
		values.put(COLUMN_TOTAL_BUY, totalbuy);
		values.put(COLUMN_TOTAL_COST, totalcost);
		values.put(COLUMN_TOTAL_PROMOTION, totalpromotion);
		values.put(COLUMN_INSTANCE_ID, instance_id);
		values.put(COLUMN_EXTRAS_ID, extras_id);
		values.put(COLUMN_TO_STRING, toString);
		values.put(COLUMN_INSTRUCTION, instruction);
		long r = mDatabaseHelper.getReadableDatabase().update(TABLE_ORDER_FOODS, values, selection, selectionArgs);
		return r == 1L; 
	}

	/**
	 * Returns 0 when the order row for the pair is missing or has no food lines. Otherwise it
	 * returns the number of lines, not the sum of their quantities.
	 */
	public int getCountOrderFoodOfLocation(String restaurant_id, int location_id)
	{
		int count = 0;
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		// Lấy restaurant (tức là id_order_restaurant)
		Cursor curLocation = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		if(curLocation != null && curLocation.getCount() > 0)
		{
			curLocation.moveToFirst();
			int id = curLocation.getInt(curLocation.getColumnIndex(COLUMN_ID));
			String selection2 = COLUMN_ORDER_RESTAURANT_ID + " = ?";
			String[] selectionArgs2 = { String.valueOf(id) };
			// The second query uses the id read from the first cursor, so it runs only when an
			// order row for the pair was found.
			Cursor cur = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_FOODS, null, selection2, selectionArgs2, null, null, null);
			if(cur != null && cur.getCount() > 0)
			{
				count = cur.getCount();
			}
			if(cur != null)
				cur.close();
		}
		if(curLocation != null)
			curLocation.close();
		return count;
	}

	/**
	 * Builds one Cart per food line of the pair's order. Each Cart carries the parent's
	 * restaurant, fee and order-type fields plus the dish data parsed from the line's stored JSON.
	 * The list is empty when no order row exists.
	 */
	public List<Cart> listOrderFoodOfLocation(String restaurant_id, int location_id)
	{
		List<Cart> listCart = new ArrayList<Cart>();
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		// Lấy restaurant (tức là id_order_restaurant)
		Cursor curLocation = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_RESTAURANT, null, selection, selectionArgs, null, null, null);
		// The parent row's fields are read once here and copied into every Cart built in the loop.
		if(curLocation != null && curLocation.getCount() > 0)
		{
			curLocation.moveToFirst();
			int id_order_restaurant = curLocation.getInt(curLocation.getColumnIndex(COLUMN_ID));
			String restaurant_name = curLocation.getString(curLocation.getColumnIndex(COLUMN_RESTAURANT_NAME));

			String currency = curLocation.getString(curLocation.getColumnIndex(COLUMN_CURRENCY));
			double delivery_fee = curLocation.getDouble(curLocation.getColumnIndex(COLUMN_DELIVERY));
			double min_delivery_fee = curLocation.getDouble(curLocation.getColumnIndex(COLUMN_MIN_DELIVERY_FEE));
			// The delivery flag is passed on as its stored text, for example "1", for setDelevery
			// to interpret.
			String restaurant_delevery = curLocation.getString(curLocation.getColumnIndex(COLUMN_RESTAURANT_DELEVERY));

			String location_name = curLocation.getString(curLocation.getColumnIndex(COLUMN_LOCATION_NAME));
			int type = curLocation.getInt(curLocation.getColumnIndex(COLUMN_CHOICE_DELIVERY));
			
			String selection2 = COLUMN_ORDER_RESTAURANT_ID + " = ?";
			String[] selectionArgs2 = { String.valueOf(id_order_restaurant) };
			Cursor cur = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_FOODS, null, selection2, selectionArgs2, null, null, null);
			if(cur != null)
			{
				Cart bean = null;
				cur.moveToFirst();
				while(!cur.isAfterLast())
				{
					bean = new Cart();
					bean.id = cur.getString(cur.getColumnIndex(COLUMN_ID));
					bean.restaurant_id = restaurant_id;
					bean.restaurantName = restaurant_name;
					bean.location_id = location_id;
					bean.delivery_fee = delivery_fee;
					bean.tax = cur.getDouble(cur.getColumnIndex(COLUMN_TAX));
					bean.minDelivery = min_delivery_fee;
					bean.currency = currency;
					bean.setDelevery(restaurant_delevery);
					bean.location_name = location_name;
					bean.orderType = type;
					bean.dish_id = cur.getString(cur.getColumnIndex(COLUMN_DISH_ID));
					bean.totalBuy = cur.getString(cur.getColumnIndex(COLUMN_TOTAL_BUY));
					bean.totalCost = cur.getString(cur.getColumnIndex(COLUMN_TOTAL_COST));
					bean.totalPromotion = cur.getString(cur.getColumnIndex(COLUMN_TOTAL_PROMOTION));
					bean.instrucstion = cur.getString(cur.getColumnIndex(COLUMN_INSTRUCTION));
					// Lấy ra DishInstance & List DishExtras.
					// B1 : parser JSon.
					String toString = cur.getString(cur.getColumnIndex(COLUMN_TO_STRING));
					DishDetail detail = null;
					// When the JSON is null or empty, detail stays null. The Cart then gets no
					// dish name, thumb or instance, and the extras loop adds nothing.
					if(toString != null && !TextUtils.isEmpty(toString))
					{
						try
						{
							// If the JSON cannot be parsed, the error is only printed and detail
							// stays null, just as for missing JSON.
							detail = ParserUtility.parseDishDetail(new JSONObject(toString));
						}
						catch(JSONException e)
						{
							e.printStackTrace();							
						}
					}
					if(detail != null)
					{
						bean.setDishName(detail.getName());
						bean.setThumb(detail.getThump());
						// Lấy instance theo id.
						for (DishDetailInstance instance : detail.getListDishInstances())
						{
							// Picks the first instance whose id equals the stored instance_id. If
							// none matches, the Cart gets no instance.
							if(instance.getId().equals(cur.getString(cur.getColumnIndex(COLUMN_INSTANCE_ID))))
							{
								bean.setDishInstance(instance);
								break;
							}
						}
					}
					// B2 : lấy sang Extras.
					List<DishDetailExtras> dishExtras = new ArrayList<DishDetailExtras>();
					String extras_id = cur.getString(cur.getColumnIndex(COLUMN_EXTRAS_ID));
					// If extras_id is not a valid JSON array, or an element lacks either key, the
					// JSONException skips setDishExtras. The Cart is still added to the list.
					try
					{
						JSONArray jsArr = new JSONArray(extras_id);
						for(int i = 0; i < jsArr.length();i++)
						{
							String id_extras = jsArr.getJSONObject(i).getString("id_extras");
							String id_option = jsArr.getJSONObject(i).getString("id_option");
							// Lấy extras đầu tiên theo id_extras
							if(detail != null)
							{
								// Only the first extras group in the detail whose id matches is
								// used, because of the break after it is handled.
								for (DishDetailExtras dishDetailExtras : detail.getListDishExtras())
								{
									if(dishDetailExtras.getId().equals(id_extras))
									{
										// This merges choices by group. If the group is already in
										// dishExtras, the extra option is checked on that same
										// object instead of adding the group again. For example,
										// [{"id_extras":"a","id_option":"1"},{"id_extras":"a","id_option":"2"}]
										// gives one group a with options 1 and 2 checked.
										boolean isExist = false;
										for (DishDetailExtras details : dishExtras)
										{
											if (details.getId().equals(id_extras))
											{
												isExist = true;
												for (Option option : details.getListOption())
												{
													if (option.getId().equals(id_option))
													{
														option.setChecked(true);
														break;
													}
												}
												break;
											}
										}
										if (!isExist)
										{
											for (Option option : dishDetailExtras.getListOption())
											{
												if (option.getId().equals(id_option))
												{
													option.setChecked(true);
													break;
												}
											}
											// The group added is the object from the parsed
											// detail, so setChecked changes that detail. The
											// detail is parsed fresh for each row, so no other
											// Cart shares it.
											dishExtras.add(dishDetailExtras);
										}
										break;
									}
								}
							}
						}
						// Is set only after the whole array has been processed, so a partial list
						// is never assigned.
						bean.setDishExtras(dishExtras);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
					// Every food line yields a Cart, even when its JSON could not be parsed.
					listCart.add(bean);
					cur.moveToNext();
				}
				cur.close();
			}
		}
		if(curLocation != null)
			curLocation.close();
		return listCart;
	}

	/**
	 * Returns the raw dish detail JSON stored for one food line. It expects a row with that id to
	 * exist.
	 */
	public String getDishDetailFromOrderFood(String idOrderFood)
	{
		String detailDish = new String();
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { idOrderFood };
		Cursor cur = mDatabaseHelper.getReadableDatabase().query(TABLE_ORDER_FOODS, null, selection, selectionArgs, null, null, null);
		if(cur != null)
		{
			cur.moveToFirst();
			detailDish = cur.getString(cur.getColumnIndex(COLUMN_TO_STRING));
			cur.close();
		}
		return detailDish;
	}

	/**
	 * Changes only the quantity of one line, and getPriceOfOrderRestaurant picks it up on its next
	 * call. Returns true when exactly one row was updated.
	 */
	public boolean updateAmountOrderFood(String idFood, String totalBuy)
	{
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { idFood };
		ContentValues values = new ContentValues();
		values.put(COLUMN_TOTAL_BUY, totalBuy);
		long r = mDatabaseHelper.getReadableDatabase().update(TABLE_ORDER_FOODS, values, selection, selectionArgs);
		return r == 1L; 
	}

	/**
	 * Removes one food line by its id. The parent order row stays, even when it has no lines left.
	 */
	public boolean removeOrderFood(String id)
	{
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { id };
		long r = mDatabaseHelper.getReadableDatabase().delete(TABLE_ORDER_FOODS, selection, selectionArgs);
		return r == 1L;
	}

	/**
	 * Deletes every food line of one order, but keeps the order row itself.
	 */
	public void removeOrderFoodByOrderRestaurant(int id_order_restaurant)
	{
		String selection = COLUMN_ORDER_RESTAURANT_ID + " = ?";
		String[] selectionArgs = new String[] { String.valueOf(id_order_restaurant) };
		mDatabaseHelper.getReadableDatabase().delete(TABLE_ORDER_FOODS, selection, selectionArgs );
	}
	
	// Favorite
	public void addFavorite(Dish item, boolean isDelivery, boolean isOrder, String RestaurantName, int location_id)
	{
		// The dish id becomes the primary key of favorite_dish, so adding the same dish twice
		// makes the second insert fail. Android's insert signals that failure by returning -1,
		// which is ignored here.
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, item.getId());
		values.put(COLUMN_NAME, item.getName());
		values.put(COLUMN_DESCRIPTION, item.getDescription());
		values.put(COLUMN_RESTAURANT_ID, item.getRestaurantId());
		values.put(COLUMN_LOCATION_ID, location_id);
		values.put(COLUMN_RESTAURANT_NAME, RestaurantName);
		// The boolean flags are stored as 1 or 0. getFavoriteDish reads them back as strings such
		// as "1".
		values.put(COLUMN_CAN_DELIVERY, isDelivery);
		values.put(COLUMN_CAN_ORDER, isOrder);
		values.put(COLUMN_CALORIES, item.getCalories());
		values.put(COLUMN_CURRENCY, item.getCurrency());
		// Allow-special-instruction is always stored as false.
		values.put(COLUMN_SPECIAL_INSTRUCTION, false);
		values.put(COLUMN_ICON, item.getThumb());
		values.put(COLUMN_PRICE, item.getPrice());
		values.put(COLUMN_PROMOTION_EXPIRATION, item.getPromotionExpiration());
		values.put(COLUMN_PROMOTION_PRICE, item.getPromotionPrice());

		mDatabaseHelper.getWritableDatabase().insert(TABLE_FAVORITE_DISH, null, values);
	}

	/**
	 * favorite_restaurant is keyed by an auto-assigned id, so nothing here stops a second row for
	 * the same restaurant and location pair. isFavoriteRestaurant can test for one first.
	 */
	public void addFavorite(Restaurant item)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_RESTAURANT_ID, item.getId());
		values.put(COLUMN_LOCATION_ID, item.location_id);
		values.put(COLUMN_NAME, item.getName());
		values.put(COLUMN_ADDRESS, item.getAddress());
		values.put(COLUMN_STATE, item.getState());
		values.put(COLUMN_RATE, item.getYelpRating());
		values.put(COLUMN_RATE_COUNT, item.getYelpReviewsCount());
		values.put(COLUMN_CITY, item.getCity());
		values.put(COLUMN_ZIPCODE, item.getZipcode());
		values.put(COLUMN_PROMOTION, item.isPromotion());
		values.put(COLUMN_DISTANCE, item.getDistance());
		values.put(COLUMN_CURRENCY, item.getCurrency());
		values.put(COLUMN_ICON, item.getThumbURL());
		values.put(COLUMN_DESCRIPTION, item.getDescription());
		values.put(COLUMN_CAN_DELIVERY, item.isCanDelivery());
		values.put(COLUMN_CAN_ORDER, item.isCanOrder());
		values.put(COLUMN_PHONE_NUMBER, item.getPhone());
		values.put(COLUMN_LAT, item.getLat());
		values.put(COLUMN_LNG, item.getLng());
		// Favorite restaurants always start with a total cost of 0.
		values.put(COLUMN_TOTAL_COST, 0);
		values.put(COLUMN_TOTAL_DISHES, item.getTotalDishes());
		values.put(COLUMN_MERCHANT_TYPE, item.merchantType);
		mDatabaseHelper.getWritableDatabase().insert(TABLE_FAVORITE_RESTAURANT, null, values);
	}

	/**
	 * Updates every favorite row that matches the pair. The rating count and merchant type are not
	 * changed.
	 */
	public void updateFavorite(Restaurant item)
	{
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { item.getId(), String.valueOf(item.location_id) };
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, item.getName());
		values.put(COLUMN_ADDRESS, item.getAddress());
		values.put(COLUMN_STATE, item.getState());
		values.put(COLUMN_RATE, item.getYelpRating());
		values.put(COLUMN_CITY, item.getCity());
		values.put(COLUMN_ZIPCODE, item.getZipcode());
		values.put(COLUMN_PROMOTION, item.isPromotion());
		values.put(COLUMN_DISTANCE, item.getDistance());
		values.put(COLUMN_CURRENCY, item.getCurrency());
		values.put(COLUMN_ICON, item.getThumbURL());
		values.put(COLUMN_DESCRIPTION, item.getDescription());
		values.put(COLUMN_CAN_DELIVERY, item.isCanDelivery());
		values.put(COLUMN_CAN_ORDER, item.isCanOrder());
		values.put(COLUMN_PHONE_NUMBER, item.getPhone());
		values.put(COLUMN_LAT, item.getLat());
		values.put(COLUMN_LNG, item.getLng());
		values.put(COLUMN_TOTAL_COST, 0);
		values.put(COLUMN_TOTAL_DISHES, item.getTotalDishes());
		mDatabaseHelper.getReadableDatabase().update(TABLE_FAVORITE_RESTAURANT, values, selection, selectionArgs);
	}

	/**
	 * Deletes by primary key, so at most one favorite dish is removed.
	 */
	public void removeFavoriteDish(String dishId)
	{
		String whereClause = COLUMN_ID + " = ?";
		String[] whereArgs = { dishId };
		mDatabaseHelper.getWritableDatabase().delete(TABLE_FAVORITE_DISH, whereClause, whereArgs);
	}

	/**
	 * Deletes every favorite row for the pair, including any duplicates added by
	 * addFavorite(Restaurant).
	 */
	public void removeFavoriteRestaurant(String restaurant_id, int location_id)
	{
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		mDatabaseHelper.getWritableDatabase().delete(TABLE_FAVORITE_RESTAURANT, selection, selectionArgs);
	}

	/**
	 * Is true when at least one row has this dish id.
	 */
	public boolean isFavoriteDish(String id)
	{
		boolean has = true;
		String selection = COLUMN_ID + " = ?";
		String[] selectionArgs = { id };
		Cursor mFavoriteCursor = mDatabaseHelper.getReadableDatabase().query(TABLE_FAVORITE_DISH, null, selection, selectionArgs, null, null, null);
		if(mFavoriteCursor != null && mFavoriteCursor.getCount() > 0)
			has = true;
		else
			has = false;
		mFavoriteCursor.close();
		return has;
	}

	/**
	 * Is true when at least one favorite row matches both restaurant_id and location_id.
	 */
	public boolean isFavoriteRestaurant(String restaurant_id, int location_id)
	{
		boolean has = true;
		String selection = COLUMN_RESTAURANT_ID + " = ? AND " + COLUMN_LOCATION_ID + " = ?";
		String[] selectionArgs = { restaurant_id, String.valueOf(location_id) };
		Cursor mFavoriteCursor = mDatabaseHelper.getReadableDatabase().query(TABLE_FAVORITE_RESTAURANT, null, selection, selectionArgs, null, null, null);
		if(mFavoriteCursor != null && mFavoriteCursor.getCount() > 0)
			has = true;
		else
			has = false;
		mFavoriteCursor.close();
		return has;	
	}

	/**
	 * moveToNext from the cursor's start position visits every row, so an empty table gives an
	 * empty list.
	 */
	public ArrayList<Dish> getFavoriteDish()
	{
		Dish favoriteDish;
		ArrayList<Dish> items = new ArrayList<Dish>();
		Cursor mFavoriteCursor = mDatabaseHelper.getReadableDatabase().query(TABLE_FAVORITE_DISH, null, null, null, null, null, null);
		while(mFavoriteCursor.moveToNext())
		{
			favoriteDish = new Dish();
			favoriteDish.setId(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_ID)));
			favoriteDish.setName(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_NAME)));
			favoriteDish.setDescription(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_DESCRIPTION)));
			favoriteDish.setRestaurantId(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_RESTAURANT_ID)));
			favoriteDish.setCalories(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CALORIES)));
			favoriteDish.setThumb(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_ICON)));
			favoriteDish.setPrice(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_PRICE)));
			// The promotion expiration is stored in a LONG column and read back with getLong.
			favoriteDish.setPromotionExpiration(mFavoriteCursor.getLong(mFavoriteCursor.getColumnIndex(COLUMN_PROMOTION_EXPIRATION)));
			favoriteDish.setPromotionPrice(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_PROMOTION_PRICE)));
			favoriteDish.setCurrency(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CURRENCY)));
			favoriteDish.setRestaurantName(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_RESTAURANT_NAME)));
			// The 1/0 flags come back as strings, for example "1", and are passed as such to the
			// setters.
			favoriteDish.setDelivery(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CAN_DELIVERY)));
			favoriteDish.setOrder(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CAN_ORDER)));
			favoriteDish.location_id = mFavoriteCursor.getInt(mFavoriteCursor.getColumnIndex(COLUMN_LOCATION_ID));
			items.add(favoriteDish);
		}
		mFavoriteCursor.close();
		return items;
	}

	/**
	 * Rebuilds each favorite restaurant from its row, including location_id and merchant type,
	 * which the favorite lookups rely on.
	 */
	public ArrayList<Restaurant> getFavoriteRestaurant()
	{
		Restaurant favoriteRestaurant;
		ArrayList<Restaurant> items = new ArrayList<Restaurant>();
		Cursor mFavoriteCursor = mDatabaseHelper.getReadableDatabase().query(TABLE_FAVORITE_RESTAURANT, null, null, null, null, null, null);
		while(mFavoriteCursor.moveToNext())
		{
			favoriteRestaurant = new Restaurant();
			favoriteRestaurant.setId(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_RESTAURANT_ID)));
			favoriteRestaurant.setName(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_NAME)));
			favoriteRestaurant.setAddress(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_ADDRESS)));
			favoriteRestaurant.setState(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_STATE)));
			favoriteRestaurant.setYelpRating(mFavoriteCursor.getDouble(mFavoriteCursor.getColumnIndex(COLUMN_RATE)));
			favoriteRestaurant.setYelpReviewsCount(mFavoriteCursor.getInt(mFavoriteCursor.getColumnIndex(COLUMN_RATE_COUNT)));
			favoriteRestaurant.setCity(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CITY)));
			favoriteRestaurant.setZipcode(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_ZIPCODE)));
			// The promotion flag was written as a boolean, so it reads back as the integer 1 or 0.
			favoriteRestaurant.setPromotion(mFavoriteCursor.getInt(mFavoriteCursor.getColumnIndex(COLUMN_PROMOTION)));
			favoriteRestaurant.setDistance(mFavoriteCursor.getDouble(mFavoriteCursor.getColumnIndex(COLUMN_DISTANCE)));
			favoriteRestaurant.setCurrency(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CURRENCY)));
			favoriteRestaurant.setThumbURL(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_ICON)));
			favoriteRestaurant.setDescription(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_DESCRIPTION)));
			favoriteRestaurant.setCanDelivery(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CAN_DELIVERY)));
			favoriteRestaurant.setCanOrder(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_CAN_ORDER)));
			favoriteRestaurant.setPhone(mFavoriteCursor.getString(mFavoriteCursor.getColumnIndex(COLUMN_PHONE_NUMBER)));
			favoriteRestaurant.setLat(mFavoriteCursor.getDouble(mFavoriteCursor.getColumnIndex(COLUMN_LAT)));
			favoriteRestaurant.setLng(mFavoriteCursor.getDouble(mFavoriteCursor.getColumnIndex(COLUMN_LNG)));
			favoriteRestaurant.setTotalDishes(mFavoriteCursor.getDouble(mFavoriteCursor.getColumnIndex(COLUMN_TOTAL_DISHES)));
			favoriteRestaurant.location_id = mFavoriteCursor.getInt(mFavoriteCursor.getColumnIndex(COLUMN_LOCATION_ID));
			favoriteRestaurant.merchantType = mFavoriteCursor.getInt(mFavoriteCursor.getColumnIndex(COLUMN_MERCHANT_TYPE));
			items.add(favoriteRestaurant);
		}
		mFavoriteCursor.close();
		return items;
	}

	/**
	 * Owns the schema and the connection. It creates the four tables when the database file is
	 * first made, and drops them on a version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file
		 * is opened.
		 */
		private final static int DATABASE_VERSION = 1;
		private static final String CREATE_TABLE = "CREATE TABLE ";

		// Bảng đặt hàng.
		private final static String EXEC_ORDERS_RESTAURANT = CREATE_TABLE + TABLE_ORDER_RESTAURANT + " ( " +
				COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL, " +
				COLUMN_RESTAURANT_ID + " VARCHAR NOT NULL DEFAULT (null), " +
				COLUMN_RESTAURANT_NAME + " VARCHAR, " +
				COLUMN_LOCATION_ID + " INTEGER, " +
				COLUMN_CHOICE_DELIVERY + " INTEGER, " +
				COLUMN_LOCATION_NAME + " VARCHAR, " +
				COLUMN_DELIVERY + " DOUBLE DEFAULT 0, " +
				COLUMN_MIN_DELIVERY_FEE + " DOUBLE DEFAULT 0, " +
				COLUMN_CURRENCY + " VARCHAR NOT NULL DEFAULT (null), " + 
				COLUMN_RESTAURANT_THUMB + " VARCHAR, " +
				COLUMN_RESTAURANT_DELEVERY + " VARCHAR" +
				")";

		/**
		 * id_order_restaurant has no foreign-key constraint. The link to order_restaurants is kept
		 * only by the methods above, such as removeAllOrderRestaurant deleting the children first.
		 */
		private final static String EXEC_ORDER_FOODS = CREATE_TABLE + TABLE_ORDER_FOODS + " ( " +
				COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL, " +
				COLUMN_ORDER_RESTAURANT_ID + " INTEGER NOT NULL DEFAULT (null), " +
				COLUMN_DISH_ID + " VARCHAR, " +
				COLUMN_TOTAL_BUY + " VARCHAR, " + 
				COLUMN_TOTAL_COST + " VARCHAR, " +
				COLUMN_TOTAL_PROMOTION + " VARCHAR, " +
				COLUMN_TAX + " DOUBLE, " +
				COLUMN_INSTANCE_ID + " VARCHAR, " +
				COLUMN_EXTRAS_ID + " VARCHAR , " +
				COLUMN_TO_STRING + " VARCHAR, " +
				COLUMN_INSTRUCTION + " VARCHAR" +
				")";

		/**
		 * Uses an auto-assigned integer id, so a restaurant and location pair can appear in more
		 * than one row.
		 */
		private final static String EXEC_FAVORITE_RESTAURANT = CREATE_TABLE + TABLE_FAVORITE_RESTAURANT + " ( " +
				COLUMN_ID + " INTEGER PRIMARY KEY " + " NOT NULL, " +
				COLUMN_RESTAURANT_ID + " VARCHAR, " +
				COLUMN_LOCATION_ID + " INTEGER, " +
				COLUMN_NAME + " VARCHAR, " +
				COLUMN_ADDRESS + " VARCHAR, " +
				COLUMN_STATE + " VARCHAR, " +
				COLUMN_CITY + " VARCHAR, " +
				COLUMN_ZIPCODE + " VARCHAR, " +
				COLUMN_PROMOTION + " BOOL, " +
				COLUMN_RATE + " DOUBLE, " +
				COLUMN_RATE_COUNT + " INTEGER, " +
				COLUMN_ICON + " VARCHAR, " +
				COLUMN_DESCRIPTION + " VARCHAR, " +
				COLUMN_CURRENCY + " VARCHAR, " +
				COLUMN_CAN_DELIVERY + " BOOL, " +
				COLUMN_CAN_ORDER + " BOOL, " +
				COLUMN_PHONE_NUMBER + " VARCHAR , " +
				COLUMN_DISTANCE + " DOUBLE, " +
				COLUMN_LAT + " DOUBLE, " +
				COLUMN_LNG + " DOUBLE, " +
				COLUMN_TOTAL_COST + " DOUBLE, " + 
				COLUMN_MERCHANT_TYPE + " INTEGER, " + 
				COLUMN_TOTAL_DISHES + " DOUBLE" +
				")";

		/**
		 * The dish id string is the primary key here, which keeps one row per dish.
		 */
		private final static String EXEC_FAVORITE_DISH = CREATE_TABLE + TABLE_FAVORITE_DISH + " ( " +
				COLUMN_ID + " VARCHAR PRIMARY KEY NOT NULL, " +
				COLUMN_NAME + " VARCHAR, " +
				COLUMN_RESTAURANT_ID + " VARCHAR, " +
				COLUMN_RESTAURANT_NAME + " VARCHAR, " +
				COLUMN_LOCATION_ID + " INTEGER, " +
				COLUMN_CAN_DELIVERY + " BOOL, " +
				COLUMN_CAN_ORDER + " BOOL, " +
				COLUMN_ICON + " VARCHAR, " +
				COLUMN_DESCRIPTION + " VARCHAR, " +
				COLUMN_CALORIES + " VARCHAR, " +
				COLUMN_PRICE + " VARCHAR, " +
				COLUMN_CURRENCY + " VARCHAR, " +
				COLUMN_SPECIAL_INSTRUCTION + " BOOL, " +
				COLUMN_PROMOTION_PRICE + " VARCHAR, " +
				COLUMN_PROMOTION_EXPIRATION + " LONG" +
				")";

		/**
		 * A separate connection opened by openDataBase. The data methods above go through
		 * getReadableDatabase and getWritableDatabase instead.
		 */
		private SQLiteDatabase mDatabase;

		public DatabaseHelper(Context context) {
			// Passes DB_NAME and DATABASE_VERSION, so SQLiteOpenHelper manages the same file that
			// openDataBase later opens by path.
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		/**
		 * getReadableDatabase creates the file when it is missing and then runs onCreate, so the
		 * tables exist afterwards.
		 */
		public void createDataBase() throws IOException	{
			getReadableDatabase();
		}

		/**
		 * close runs first so that any earlier mDatabase and the helper's own connection are
		 * released before reopening. DB_PATH must already be set, which assignContext does before
		 * calling this.
		 */
		public void openDataBase() throws SQLException {
			close();
			mDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}

		/**
		 * Closes the separately opened connection as well as the helper's own.
		 */
		@Override
		public synchronized void close() 
		{
			if(mDatabase != null)
				mDatabase.close();
			super.close();
		}

		/**
		 * Runs only when the database file is first created. Any exception is logged, so a failing
		 * statement also stops the tables after it from being created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			try {
				db.execSQL(EXEC_ORDERS_RESTAURANT);
				db.execSQL(EXEC_ORDER_FOODS);
				db.execSQL(EXEC_FAVORITE_RESTAURANT);
				db.execSQL(EXEC_FAVORITE_DISH);	
			}
			catch (Exception e) {
				Log.e(LOG_TAG, e.getLocalizedMessage());
			}
		}

		/**
		 * Drops all four tables, so a version change discards the cart and all favorites.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_RESTAURANT + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDER_FOODS + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_RESTAURANT + ";");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_DISH + ";");
		}
	}
}
