/*
 * Keeps the app's user settings, login credentials, delivery and billing details and push
 * registration in the default SharedPreferences, behind the single enum constant INSTANCE. load
 * must be called with a Context before any accessor, because preferences stays null until then and
 * every getter and setter dereferences it. Each setter opens an editor, writes one key and calls
 * commit, which writes synchronously. String getters return an empty string when nothing was
 * saved, while a few typed settings have their own defaults. ServiceManager's payment requests
 * read the user id and secret code stored here.
 */
package com.ellenix.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellenix.Constants;

public enum AppPreferences {
	INSTANCE;

	/**
	 * Null until load runs; every accessor below reads or edits through it.
	 */
	private SharedPreferences preferences;
	/**
	 * These key strings are the names stored on disk. Changing one makes values saved under the
	 * old name unreadable.
	 */
	private static final String REGISTRATION_ID = "registration_id";
	private static final String REGISTRATION_ERROR = "registration_error";
	private String USERNAME = "userName";
	private String PASSWORD = "password";
	private String TYPE_VIEW_RESTAURANT = "type_view_restaurant";
	private String RADIUS_RESTAURANT = "radius_restaurant";
	private String USING_RADIUS_RESTAURANT = "using_radius_restaurant";

	private String USER_ID = "register_user_id";
	private String SECRET_CODE = "secret_code";

	private String DEVICE_ID_KEY = "device_uuid";

	private String PAYMENT_NOW = "payment_now";

	/**
	 * Static so it can be called before INSTANCE is used; a later call replaces the stored
	 * reference.
	 */
	public static void load(Context context) {
		INSTANCE.preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
	}

	public String getPassWord() {
		return preferences.getString(PASSWORD, "");
	}

	public void setPassWord(String pass) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(PASSWORD, pass);
		edt.commit();
	}

	public String getUserName() {
		return preferences.getString(USERNAME, "");
	}

	public void setUserName(String userName) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(USERNAME, userName);
		edt.commit();
	}

	public int getTypeViewRestaurant() {
		// Falls back to Constants.TYPE_LIST_RESTAURANT until a view type has been saved.
		return preferences.getInt(TYPE_VIEW_RESTAURANT, Constants.TYPE_LIST_RESTAURANT);
	}

	public void saveTypeViewRestaurant(int type) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putInt(TYPE_VIEW_RESTAURANT, type);
		edt.commit();
	}

	public boolean useRadiusRes() {
		// Defaults to true, so the radius applies until saveRadiusRes(false) is stored.
		return preferences.getBoolean(USING_RADIUS_RESTAURANT, true);
	}

	public void saveRadiusRes(boolean use) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putBoolean(USING_RADIUS_RESTAURANT, use);
		edt.commit();
	}

	public int getMiles() {
		// Defaults to Constants.RADIUS_20 when no radius has been saved.
		return preferences.getInt(RADIUS_RESTAURANT, Constants.RADIUS_20);
	}

	public void saveMiles(int miles) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putInt(RADIUS_RESTAURANT, miles);
		edt.commit();
	}

	public String getSecretCode() {
		// Together with getUserID, this value is what ServiceManager's payment calls pass as
		// credentials.
		return preferences.getString(SECRET_CODE, "");
	}

	public void saveSecretCode(String code) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(SECRET_CODE, code);
		edt.commit();
	}

	public String getUserID() {
		return preferences.getString(USER_ID, "");
	}

	public void saveUserID(String id) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(USER_ID, id);
		edt.commit();
	}

	public String getFullName() {
		// From here down, the profile and address fields use literal key strings instead of the
		// fields above. Renaming one loses its stored value.
		return preferences.getString("fullname", "");
	}

	public void saveFullName(String fullName) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("fullname", fullName);
		edt.commit();
	}

	public String getDeliveryAddress() {
		return preferences.getString("address", "");
	}

	public void saveDeliveryAddress(String address) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("address", address);
		edt.commit();
	}

	public String getCity() {
		return preferences.getString("city", "");
	}

	public void saveCity(String city) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("city", city);
		edt.commit();
	}

	public String getState() {
		return preferences.getString("state", "");
	}

	public void saveState(String state) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("state", state);
		edt.commit();
	}

	public String getCountry() {
		return preferences.getString("country", "");
	}

	public void saveCountry(String country) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("country", country);
		edt.commit();
	}

	public String getPhone() {
		return preferences.getString("phone", "");
	}

	public void savePhone(String phone) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("phone", phone);
		edt.commit();
	}

	public String getEmail() {
		return preferences.getString("email", "");
	}

	public void saveEmail(String email) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("email", email);
		edt.commit();
	}

	public String getZipcode() {
		return preferences.getString("zip_code", "");
	}

	public void saveZipcode(String zipcode) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("zip_code", zipcode);
		edt.commit();
	}

	public void saveRegistrationId(String id) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(REGISTRATION_ID, id);
		edt.commit();
	}

	public void saveRegistrationError(String error) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString(REGISTRATION_ERROR, error);
		edt.commit();
	}

	public String getRegistrationId() {
		return preferences.getString(REGISTRATION_ID, "");
	}

	public boolean hasRegistrationId() {
		// Passes null as the default, so this returns true once any value has been saved under the
		// key. It tests presence, not content.
		return preferences.getString(REGISTRATION_ID, null) != null;
	}

	public String getDeviceId() {
		return preferences.getString(DEVICE_ID_KEY, "");
	}

	public void saveDeviceId(String deviceID) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DEVICE_ID_KEY, deviceID);
		editor.commit();
	}

	public boolean analyticsHasFavorite(String key) {
		// The caller's key shares the file with every other setting, so it must not equal one of
		// the key names in this class. A key never set reads as false.
		return preferences.getBoolean(key, false);
	}

	public void analyticsSetFavorite(String key) {
		SharedPreferences.Editor edt = preferences.edit();
		// Only ever stores true; no method here clears a favourite once set.
		edt.putBoolean(key, true);
		edt.commit();
	}

	public boolean paymentNow() {
		// Defaults to true until savePaymentNow stores false.
		return preferences.getBoolean(PAYMENT_NOW, true);
	}

	public void savePaymentNow(boolean now) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putBoolean(PAYMENT_NOW, now);
		edt.commit();
	}

	// ============== Billing
	public String getBillingAddress() {
		// Billing fields mirror the delivery address ones under billing_ prefixed keys, so the two
		// addresses are stored and changed independently.
		return preferences.getString("billing_address", "");
	}

	public void saveBillingAddress(String address) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("billing_address", address);
		edt.commit();
	}

	public String getBillingCity() {
		return preferences.getString("billing_city", "");
	}

	public void saveBillingCity(String city) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("billing_city", city);
		edt.commit();
	}

	public String getBillingState() {
		return preferences.getString("billing_state", "");
	}

	public void saveBillingState(String state) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("billing_state", state);
		edt.commit();
	}

	public String getBillingZipcode() {
		return preferences.getString("billing_zipcode", "");
	}

	public void saveBillingZipcode(String zipcode) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("billing_zipcode", zipcode);
		edt.commit();
	}

	public String getBillingCountry() {
		return preferences.getString("billing_country", "");
	}

	public void saveBillingCountry(String country) {
		SharedPreferences.Editor edt = preferences.edit();
		edt.putString("billing_country", country);
		edt.commit();
	}

}
