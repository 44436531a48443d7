/*
 * Builds the app's requests to the backend API and hands each one to an asynchronous HTTP client,
 * whose AsyncCallback receives the response. Every method is static and gets a fresh client from
 * the BaseService helpers. It then either sends query parameters with GET or serializes a
 * JSONObject into a JSON POST body. Calls that touch a user's orders or payments build the client
 * from a user id and secret. The two payment calls read those from AppPreferences, so
 * AppPreferences.load must have run first. The one reverse-geocoding call uses a separate map
 * client and a URL built from AppConfig.GEOCODER_URL.
 */
package com.ellenix.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.ellenix.AppConfig;
import com.ellenix.Constants;
import com.ellenix.session.AppPreferences;
import com.ellenix.util.LogUtils;
import com.ellenix.util.SystemUtil;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.ParameterMap;
import com.turbomanage.httpclient.android.AndroidHttpClient;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceManager extends BaseService {
	public final static String TAG = ServiceManager.class.getSimpleName();
	
	public ServiceManager() {

	}

	public static void getBanner(AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClient();

		String url = "api/banner/list";
		
		// GET with a null parameter map, since the banner list takes no query values.
		httpClient.get(url , null, callback);		
	}
	
	/**
	 * Posts a restaurant search as one JSON body. pointLocation and catArray must be non-null,
	 * because both are dereferenced before anything is sent. Optional filters are added only when
	 * they carry a value: delivery and order above zero, strSearch non-empty and catArray
	 * non-empty. Otherwise the key is left out of the body.
	 */
	public static void getListRestaurant(int startIndex, LatLng pointLocation,
			int distance, int delivery, int order, JSONArray catArray,
			String strSearch, String device_uuid, AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();

		String url = "api/restaurant/search";
		JSONObject js = new JSONObject();
		try {
			JSONObject jsLoction = new JSONObject();
			jsLoction.put("long", pointLocation.longitude);
			jsLoction.put("lat", pointLocation.latitude);

			js.put("user_location", jsLoction);
			// distance is given in miles, the server expects kilometres
			js.put("radius", distance * Constants.KM_PER_MILE);
			// Enable infinity scrolling
			if (startIndex != -1) {
				// -1 marks the first page. For example, startIndex 40 sends start_index 40 with
				// limit AppConfig.LOAD_MORE_PAGING, while -1 sends AppConfig.START_INDEX with
				// limit AppConfig.LOAD_MORE_LIMIT.
				js.put("start_index", startIndex);
				js.put("limit", AppConfig.LOAD_MORE_PAGING);
			} else {
				js.put("start_index", AppConfig.START_INDEX);
				js.put("limit", AppConfig.LOAD_MORE_LIMIT);
			}

			if (delivery > 0) {
				js.put("can_delivery", delivery);
			}
			if (order > 0) {
				js.put("can_order", order);
			}
			if (!TextUtils.isEmpty(strSearch)) {
				js.put("keyword", strSearch);
			}
			if (catArray.length() > 0) {
				js.put("category", catArray);
			}

			js.put("device_uuid", device_uuid);
		} catch (JSONException e) {
			// A JSONException stops filling the body at that key, but the object built so far is
			// still logged and posted below.
			e.printStackTrace();
		}

		Log.i("ElleNix", js.toString() + " Submit");
		// The body is the bytes of the JSON text with an application/json content type, the same
		// pattern every POST in this class follows.
		httpClient.post(url, "application/json", js.toString().getBytes(), handler);

	}

	public static void getRestaurantDetail(String restaurantid,
			AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();

		// The restaurant id goes into the path rather than the query, and the parameter map stays
		// empty.
		String url = "api/restaurant/detail/" + restaurantid;
		httpClient.get(url, params, handler);

	}
	
	public static void getRetaurantDetailWithRetaurantID(String restaurantid, AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();
		// Same endpoint as getRestaurantDetail; the only difference is the added common_info=1
		// query value.
		params.add("common_info", String.valueOf(1));

		String url = "api/restaurant/detail/" + restaurantid;
		httpClient.get(url, params, handler);
	}
	
	public static void getListDish(String restaurant_id, int intRecord,
			int start, AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();
		// The restaurant is chosen through the restaurant_id query parameter on the dish list
		// endpoint.
		params.add("restaurant_id", restaurant_id);

		String url = "api/dish/list";
		httpClient.get(url, params, handler);

	}

	public static void getDishDetail(String dish_id, AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();

		String url = "api/dish/detail/" + dish_id;
		httpClient.get(url, params, handler);
	}

	public static void getListCategory(AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();

		String urlCat = "api/restaurant/category";
		httpClient.get(urlCat, null, handler);
	}

	public static void getOrderDetail(int orderId, String user_id,
			String secret, AsyncCallback callback) {
		// Order detail and order list both use a client built from the user's id and secret. For
		// the detail call, the order id goes into the path.
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(user_id,
				secret);
		ParameterMap params = httpClient.newParams();

		String urlOrder = "api/order/detail/" + orderId;
		httpClient.get(urlOrder, params, callback);
	}

	public static void getListOrder(String user_id, String secret,
			AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(user_id,
				secret);
		ParameterMap params = httpClient.newParams();
		String urlOrder = "api/order/list";
		httpClient.get(urlOrder, params, callback);
	}

	public static void registerDevice(String push_id,
			String device_uuid, AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClient();

		// Links the push id to the device uuid. Any exception while filling the object is caught
		// and ignored, and the post is still sent.
		String url = "api/device/register";
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("push_id", push_id);
			jsObject.put("device_uuid", device_uuid);

		} catch (Exception e) {

		}
		httpClient.post(url, "application/json", jsObject.toString()
				.getBytes(), handler);

	}

	public static void submitOrder(String user_id, String secret, String nonce,
			JSONObject jsObject, AsyncCallback callback) {
		// Unlike the other order calls, this client is built with a nonce as well as the
		// credentials; submitNonce is the GET on api/order/nonce. jsObject is posted as given, so
		// it must be non-null.
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthenNonce(
				user_id, secret, nonce);

		String urlOrder = "api/order/submit";
		httpClient.post(urlOrder, "application/json", jsObject.toString()
				.getBytes(), callback);
	}

	public static void submitNonce(String user_id, String secret,
			AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(
				user_id, secret);
		ParameterMap params = httpClient.newParams();
		String urlOrder = "api/order/nonce";
		httpClient.get(urlOrder, params, callback);
	}

	public static void mercuryInitPayment(int loc_id, JSONObject jsObject,
			AsyncCallback callback) {
		// Credentials come from AppPreferences rather than from the caller. The caller's payment
		// data is wrapped as {location_id, data} before posting.
		String user_id = AppPreferences.INSTANCE.getUserID();
		String password = AppPreferences.INSTANCE.getSecretCode();

		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(
				user_id, password);

		String urlOrder = "api/merchant/mercury/init_payment";
		JSONObject jsParam = new JSONObject();
		try {
			jsParam.put("location_id", loc_id);
			jsParam.put("data", jsObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d(TAG, jsParam.toString());
		httpClient.post(urlOrder, "application/json", jsParam.toString()
				.getBytes(), callback);

	}

	public static void mercuryVerifyPayment(int loc_id, String payment_id,
			AsyncCallback callback) {

		// Uses the same stored credentials as mercuryInitPayment. The body is {location_id, data:
		// {PaymentID}}, with payment_id placed only inside the nested object.
		String user_id = AppPreferences.INSTANCE.getUserID();
		String password = AppPreferences.INSTANCE.getSecretCode();
		LogUtils.d(TAG, user_id);
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(
				user_id, password);
		String urlMercuryVerify = "api/merchant/mercury/verify_payment";
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("location_id", loc_id);
			JSONObject dataObject = new JSONObject();
			dataObject.put("PaymentID", payment_id);

			jsObject.put("data", dataObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		httpClient.post(urlMercuryVerify, "application/json", jsObject
				.toString().getBytes(), callback);

	}

	public static void reOrderDishes(String strUserName, String strSecretCode,
			String strRstId, JSONArray jsArray, int locationId,
			AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClientWithBasicAuthen(
				strUserName, strSecretCode);

		String url = "api/order/reorder";
		// Sends restaurant_id, location_id and the dish id array as id_dishes. Any exception while
		// building is ignored, and the post still goes out.
		JSONObject jsObject = new JSONObject();
		try {
			jsObject.put("restaurant_id", strRstId);
			jsObject.put("location_id", locationId);
			jsObject.put("id_dishes", jsArray);
		} catch (Exception e) {

		}
		httpClient.post(url, "application/json", jsObject.toString()
				.getBytes(), callback);

	}

	public static void getAddressGeoCoder(double pointLat, double pointLng,
			int maxResult, AsyncCallback handler) {
		AndroidHttpClient httpClient = getHttpClientMap();

		// Locale.ENGLISH keeps the decimal separator a dot whatever the device locale, and %f
		// gives six decimals. For example, 10.5 and 106.25 become latlng=10.500000,106.250000. The
		// language value is the device's default language code.
		String url = String.format(Locale.ENGLISH,
				AppConfig.GEOCODER_URL + "maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
				+ Locale.getDefault().getLanguage(), pointLat, pointLng);
		httpClient.get(url, null, handler);

	}

	public static void getListCouponRestaurant(Context mContext,
			String restaurant_id, int locaion_id, AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();
		params.add("restaurant_id", restaurant_id);
		params.add("location_id", String.valueOf(locaion_id));
		// The coupon calls read the device uuid from SystemUtil themselves, instead of taking it
		// as an argument as getListRestaurant does.
		params.add("device_uuid",
				SystemUtil.getIdDevice(mContext));

		String url = "api/coupon/restaurant";
		httpClient.get(url, params, callback);
	}

	public static void countAvailableCoupon(Context context, double lat,
			double lng, int miles, AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();
		params.add("lat", String.valueOf(lat));
		params.add("lon", String.valueOf(lng));
		// The miles argument is converted with Constants.KM_PER_MILE and sent as the text of the
		// product. The coordinates go as lat and lon.
		params.add("distance", String.valueOf(miles * Constants.KM_PER_MILE));
		params.add("device_uuid",
				SystemUtil.getIdDevice(context));

		String url = "api/coupon/count_available";
		httpClient.get(url, params, callback);
	}

	public static void searchCoupon(Context context, double lat, double lng,
			int miles, int limit, int offset, AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();
		params.add("lat", String.valueOf(lat));
		params.add("lon", String.valueOf(lng));
		params.add("distance", String.valueOf(miles * Constants.KM_PER_MILE));
		// Pages with limit and offset instead of start_index. For example, limit 20 with offset 40
		// asks for the third page of 20.
		params.add("limit", String.valueOf(limit));
		params.add("offset", String.valueOf(offset));
		params.add("device_uuid",
				SystemUtil.getIdDevice(context));

		String url = "api/coupon/search";
		httpClient.get(url, params, callback);
	}

	public static void requestPromoCode(Context context, int coupon_id,
			AsyncCallback callback) {
		AndroidHttpClient httpClient = getHttpClient();
		ParameterMap params = httpClient.newParams();
		// A promo code request names its coupon by coupon_id and travels as a GET together with
		// the device uuid.
		params.add("coupon_id", String.valueOf(coupon_id));
		params.add("device_uuid",
				SystemUtil.getIdDevice(context));

		String url = "api/coupon/requestCode";
		httpClient.get(url, params, callback);
	}

}
