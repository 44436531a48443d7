/*
 * Collects the customer's contact details, address and pickup or delivery time for an order. The
 * restaurant and the JSON order body arrive through static fields, and the finished details are
 * merged into that body and sent. onCreate reads the intent extras and fills the fields from
 * AppPreferences. It then turns the restaurant's working hours into selectable days and time
 * slots, and starts a location request whose reverse geocode can overwrite city, state and
 * country. On submit, checkInfoInput validates the input and saveInfoInput writes order_info into
 * jsSubmit. A payment_now order then runs MercuryWebActivity, verifyPayment, submitNonce,
 * paymentViaMercury and paymentViaCash; other payment types go straight to submitNonce and
 * paymentViaCash. The year, month, day, hourOfDay and minute fields are shared by the date and
 * time pickers and are combined into timeOrder only by updateTime.
 */
package com.ellenix.ui.order;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.BusinessHours;
import com.ellenix.model.DateSubmit;
import com.ellenix.model.FactoryBusinessDate;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.BaseActivity;
import com.ellenix.ui.FavoriteActivity;
import com.ellenix.ui.coupon.CouponManageActivity;
import com.ellenix.ui.payment.MercuryWebActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.ellenix.util.DateUtil;
import com.ellenix.util.LogUtils;
import com.ellenix.util.NetworkUtil;
import com.ellenix.util.StringUtil;
import com.ellenix.util.ToastUtils;
import com.ellenix.view.dialog.DialogQuestion;
import com.ellenix.view.dialog.DialogTimePicker;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering order details; every network callback below reports back through hideLoading
 * and toasts on this activity.
 */
@SuppressWarnings("deprecation")
public class YourInfoActivity extends BaseActivity {

	public final static String	TAG				= YourInfoActivity.class.getSimpleName();

	/**
	 * Static handoff: the caller sets restaurant and jsSubmit before starting this activity.
	 * onCreate finishes at once when restaurant is null, and saveInfoInput writes into jsSubmit, so
	 * it must be non-null by submit time.
	 */
	public static Restaurant	restaurant		= null;
	public static JSONObject	jsSubmit		= null;
	/**
	 * Format string from resources, applied with a field label and a required mark (" *" or
	 * empty), then rendered with Html.fromHtml.
	 */
	private String				yourInfoValid;

	// Your info
	private EditText			fullName;
	private EditText			phone;
	private EditText			email;
	private EditText			city;
	private EditText			stateNonUsa;
	private EditText			zipcode;
	private EditText			address;
	/**
	 * Set from pickup in onCreate, then overwritten by setUpAsapTime (true for delivery, false for
	 * pickup) and by the time dialog; sent as flag_asap.
	 */
	private boolean				flagAsap		= false;

	// 0: RestaurantActivity, 1: OrdersActivity, 2: FavoriteActivity, 3: CouponManageActivity
	private int					rootActivity	= 0;

	/**
	 * Days the customer can choose, built from the restaurant's hours; exactly one is checked
	 * after parserWorkingHours or a day pick, and setUpAsapTime uses the first checked one.
	 */
	private List<BusinessHours>	businessHours;
	/**
	 * Time slots of the selected day; for delivery an ASAP entry is placed first.
	 */
	private List<DateSubmit>	listDate;
	/**
	 * Built only by updateTime from the five fields below: the parsed date-time divided by 1000,
	 * sent as date_delivery.
	 */
	private long				timeOrder;
	private int					year;
	/**
	 * One-based month, unlike Calendar.MONTH, which is why every comparison with the current date
	 * adds 1 to Calendar.MONTH.
	 */
	private int					month;
	private int					day;
	private int					hourOfDay;
	private int					minute;

	/**
	 * Set only in the pickup branch of setUpAsapTime; when true, onclickSubmit refuses to submit
	 * and shows the closed message.
	 */
	private boolean				isCloseTime		= false;

	/**
	 * Tax from the intent, copied unchanged into order_info.
	 */
	private double				tax;
	private String				order_type;
	private String				paymentType;
	private Spinner				state, country;
	/**
	 * True only when the order_type extra equals "pick_up"; it controls which address fields are
	 * required, the delivery note and the ASAP option.
	 */
	private boolean				pickup;
	/**
	 * Amount passed to MercuryWebActivity and put in the transaction, kept rounded to cents.
	 */
	private double				totalPrice;

	private LocationAjaxCallback locationAjax;
	/**
	 * Last usable location fix; both stay 0.0 until locationCb accepts one.
	 */
	private double				hereLat			= 0.0;
	private double				hereLng			= 0.0;
	private boolean submitting = false;
	/**
	 * Promotion opt-ins, both on by default, sent as 1 or 0 in jsSubmit.
	 */
	private boolean receiveEmailRes = true;
	private boolean receiveEmailLoc = true;
	/**
	 * Set by verifyPayment from the result.VerifyPaymentResult object of the verify response, then
	 * read by paymentViaMercury to build the transaction.
	 */
	public static JSONObject verifyPaymentResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.your_info_activity);
		if (restaurant == null) {
			finish();
			return;
		}
		hideLoadView();
		// Extras: root_activity, order_type, payment_type, tax and total_price.
		rootActivity = getIntent().getIntExtra("root_activity", 0);
		order_type = getIntent().getStringExtra("order_type");
		paymentType = getIntent().getStringExtra("payment_type");
		// No payment type, or an empty one, is treated as payment at pick-up, so the submit path
		// goes straight to submitNonce.
		if(TextUtils.isEmpty(paymentType)){
			paymentType = "payment_at_pick_up";
		}
		tax = getIntent().getDoubleExtra("tax", 0);
		totalPrice = getIntent().getDoubleExtra("total_price", 0);
		// Rounds to cents: 19.996 gives 1999.6, which rounds to 2000, giving 20.0.
		totalPrice = (double) Math.round(totalPrice * 100) / 100;
		businessHours = new ArrayList<BusinessHours>();
		if (locationAjax == null) {
			locationAjax = new LocationAjaxCallback();
		}
		yourInfoValid = getString(R.string.your_info_value);
		// order_type must be present, because equals is called on it directly.
		pickup = (order_type.equals("pick_up"));
		flagAsap = !pickup;
		((TextView) findViewById(R.id.restaurant_title)).setText(getResources().getString(R.string.your_info));
		((ImageButton) findViewById(R.id.idShopHeader)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.id_info_pick_up)).setText(pickup ? getString(R.string.your_pick_up) : getString(R.string.your_deliver_time));
		fullName = (EditText) findViewById(R.id.info_full_name);
		phone = (EditText) findViewById(R.id.info_phone);
		email = (EditText) findViewById(R.id.info_email);
		city = (EditText) findViewById(R.id.info_city);
		stateNonUsa = (EditText) findViewById(R.id.info_state);
		state = (Spinner) findViewById(R.id.spnState);
		zipcode = (EditText) findViewById(R.id.info_zipcode);
		address = (EditText) findViewById(R.id.info_address);
		country = (Spinner) findViewById(R.id.spnCountry);
		// The delivery-note toggle is shown only for delivery orders.
		findViewById(R.id.id_info_delivery_note).setVisibility(pickup ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.id_info_delivery_note)).setPaintFlags(((TextView) findViewById(R.id.id_info_delivery_note)).getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		((TextView) findViewById(R.id.info_promotion_restaurant)).setText(String.format(getString(R.string.notice_promotion_restaurant),restaurant.name));
		// Payment-now orders relabel the submit button as a pay button, since it opens the card
		// payment screen.
		if("payment_now".equals(paymentType)){
			((Button) findViewById(R.id.btn_submit_your_info)).setText(R.string.btn_pay);
		}
		initCheckBoxReceiveEmail();
		// The listener is attached before fillInfoUser selects a country; both paths set the same
		// visibility for that position.
		country.setOnItemSelectedListener(new CountrySelectedListener());
		setFonts();
		setTitleInfoUser();
		fillInfoUser();
		// parserWorkingHours must run before setUpAsapTime, because it fills businessHours and the
		// selected date that the slots are built from.
		parserWorkingHours();
		setUpAsapTime();
	}

	private void setFonts() {
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.id_info_pick_up), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_full_name), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_phone), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_info_email), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_address), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_city), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_state), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_zipcode), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.title_country), Theme.Style.MEDIUM);
		Theme.setTypeface((Button) findViewById(R.id.btn_submit_your_info), Theme.Style.BOLD);
		Theme.setTypeface((Button) findViewById(R.id.btn_today), Theme.Style.BOLD);
		Theme.setTypeface((Button) findViewById(R.id.id_submit_asap), Theme.Style.BOLD);

	}

	/**
	 * key_state_arrays must be parallel to state_arrays, since both are indexed by the same
	 * spinner position; the key is the value sent and saved for the United States.
	 */
	private String convertKeyState() {
		String[] stateKeys = getResources().getStringArray(R.array.key_state_arrays);
		return stateKeys[state.getSelectedItemPosition()];
	}

	/**
	 * Display name of the selected state, used for validation and for comparison with the
	 * geocoder's state name.
	 */
	private String convertValueState() {
		String[] states = getResources().getStringArray(R.array.state_arrays);
		return states[state.getSelectedItemPosition()];
	}

	/**
	 * Display name of the selected country; the "United States" test on it decides between the
	 * state spinner and the free-text state.
	 */
	private String convertValueCountry() {
		String[] countries = getResources().getStringArray(R.array.country_arrays);
		return countries[country.getSelectedItemPosition()];
	}

	/**
	 * Name, phone and email are always marked required; the address, city, state, zip code and
	 * country labels get " *" only for delivery, matching the checks in checkInfoInput.
	 */
	private void setTitleInfoUser() {
		final String addressMark = !pickup ? " *" : "";
		final String cityMark = !pickup ? " *" : "";
		final String stateMark = !pickup ? " *" : "";
		final String zipcodeMark = !pickup ? " *" : "";
		final String countryMark = !pickup ? " *" : "";
		((TextView) findViewById(R.id.title_full_name)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.full_name), " *")));
		((TextView) findViewById(R.id.title_phone)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.phone), " *")));
		((TextView) findViewById(R.id.title_info_email)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.email_info), " *")));
		((TextView) findViewById(R.id.title_address)).setText(Html.fromHtml(String.format(yourInfoValid, getString(pickup ? R.string.address : R.string.address_delivery), addressMark)));
		((TextView) findViewById(R.id.title_city)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.city), cityMark)));
		((TextView) findViewById(R.id.title_state)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.state), stateMark)));
		((TextView) findViewById(R.id.title_zipcode)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.zipcode), zipcodeMark)));
		((TextView) findViewById(R.id.title_country)).setText(Html.fromHtml(String.format(yourInfoValid, getString(R.string.country), countryMark)));
	}

	/**
	 * Restores the last saved details, then starts a location request whose geocode result may
	 * later replace city, state and country and clear the address and zip code.
	 */
	private void fillInfoUser() {
		// Auto fill from saved preferences
		fullName.setText(AppPreferences.INSTANCE.getFullName());
		address.setText(AppPreferences.INSTANCE.getDeliveryAddress());
		email.setText(AppPreferences.INSTANCE.getEmail());
		phone.setText(AppPreferences.INSTANCE.getPhone());
		// The free-text state field is filled even for the United States, where the saved value is
		// a state key, because the same saved value serves both inputs.
		stateNonUsa.setText(AppPreferences.INSTANCE.getState());
		city.setText(AppPreferences.INSTANCE.getCity());
		zipcode.setText(AppPreferences.INSTANCE.getZipcode());
		String[] countryArray = getResources().getStringArray(R.array.country_arrays);
		// StringUtil.indexOf returns the matching index or -1. Country position 0 is the one that
		// uses the state spinner, and code elsewhere tests for "United States" by name, so that
		// entry must stay first in country_arrays.
		int indexCountry = StringUtil.indexOf(countryArray, AppPreferences.INSTANCE.getCountry());
		if (indexCountry != -1) {
			country.setSelection(indexCountry);
			if (indexCountry == 0) {
				stateNonUsa.setVisibility(View.GONE);
				findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
			} else {
				stateNonUsa.setVisibility(View.VISIBLE);
				findViewById(R.id.content_spinner_state).setVisibility(View.GONE);
			}
		} else {
			country.setSelection(0);
			stateNonUsa.setVisibility(View.GONE);
			findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
		}
		String[] countryState = getResources().getStringArray(R.array.state_arrays);
		// The saved state is matched against the display names in state_arrays, then against the
		// keys that saveInfoInput saves for the spinner. No match falls back to position 0.
		int indexState = StringUtil.indexOf(countryState, AppPreferences.INSTANCE.getState());
		if (indexState == -1) {
			indexState = StringUtil.indexOf(getResources().getStringArray(R.array.key_state_arrays),
					AppPreferences.INSTANCE.getState());
		}
		if (indexState != -1) {
			state.setSelection(indexState);
		} else {
			state.setSelection(0);
		}
		// The geocoder runs from locationCb, once the fix is there.
		getMyLocationGeoPoint();

	}

	/**
	 * Refreshes timeOrder, then builds order_info from the current inputs into jsSubmit and saves
	 * the same values to preferences for the next order.
	 */
	private void saveInfoInput() {
		updateTime();
		String valuefullName = fullName.getText().toString();
		String valuePhone = phone.getText().toString();
		String valueEmail = email.getText().toString();
		String valueCity = city.getText().toString();
		String valueZipcode = zipcode.getText().toString();
		String valueAddress = address.getText().toString();
		String valueCountry = this.convertValueCountry();
		// For the United States the state key from the spinner is sent; for any other country the
		// typed text is sent.
		String valueState = convertValueCountry().equals("United States") ? this.convertKeyState() : stateNonUsa.getText().toString();

		JSONObject jsOrderInfo = new JSONObject();
		try {
			// The delivery note is sent trimmed, even when the note field is hidden or the order
			// is a pickup.
			jsOrderInfo.put("delivery_note", ((EditText) findViewById(R.id.info_delivery_note)).getText().toString().trim());
			jsOrderInfo.put("fullname", valuefullName);
			// Empty address, zip, city, state and country are left out of order_info instead of
			// being sent as empty strings.
			if (!TextUtils.isEmpty(valueAddress)) {
				jsOrderInfo.put("address", valueAddress);
			}
			if (!TextUtils.isEmpty(valueZipcode)) {
				jsOrderInfo.put("zip_code", valueZipcode);
			}
			if (!TextUtils.isEmpty(valueCity)) {
				jsOrderInfo.put("city", valueCity);
			}
			if (!TextUtils.isEmpty(valueState)) {
				jsOrderInfo.put("state", valueState);
			}
			if (!TextUtils.isEmpty(valueCountry)) {
				jsOrderInfo.put("country", valueCountry);
			}
			jsOrderInfo.put("email", valueEmail);
			jsOrderInfo.put("phone", valuePhone);
			// Seconds value from updateTime; with ASAP on, the time still reflects the last
			// selected slot or the current time.
			jsOrderInfo.put("date_delivery", timeOrder);
			jsOrderInfo.put("flag_asap", flagAsap);
			jsOrderInfo.put("tax", tax);
			jsSubmit.put("order_info", jsOrderInfo);
			jsSubmit.put("receive_restaurant_promotion", receiveEmailRes ? 1 : 0);
			jsSubmit.put("receive_ellenix_promotion", receiveEmailLoc ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppPreferences.INSTANCE.saveFullName(valuefullName);
		AppPreferences.INSTANCE.saveCountry(valueCountry);
		AppPreferences.INSTANCE.saveDeliveryAddress(valueAddress);
		AppPreferences.INSTANCE.saveEmail(valueEmail);
		AppPreferences.INSTANCE.savePhone(valuePhone);
		AppPreferences.INSTANCE.saveState(valueState);
		AppPreferences.INSTANCE.saveCity(valueCity);
		AppPreferences.INSTANCE.saveZipcode(valueZipcode);
	}

	/**
	 * Returns "success", or the message for the first failed check in this order: account, name,
	 * phone, email, then the delivery-only address fields. A missing user id and a missing secret
	 * code give the same message.
	 */
	private String checkInfoInput() {
		String check = "success";
		if (StringUtil.isEmptyOrNull(AppPreferences.INSTANCE.getUserID())) {
			check = getResources().getString(R.string.err_user_id);
		} else if (StringUtil.isEmptyOrNull(AppPreferences.INSTANCE.getSecretCode())) {
			check = getResources().getString(R.string.err_user_id);
		} else if (StringUtil.isEmptyOrNull(fullName.getText().toString())) {
			check = getResources().getString(R.string.err_full_name);
		} else if (StringUtil.isEmptyOrNull(phone.getText().toString())) {
			check = getResources().getString(R.string.err_phone);
		} else if (!StringUtil.isValidPhone(phone.getText().toString())) {
			check = getResources().getString(R.string.err_phone_invalid);
		} else if (StringUtil.isEmptyOrNull(email.getText().toString())) {
			check = getResources().getString(R.string.err_email_empty);
		} else if (!StringUtil.isValidEmail(email.getText().toString())) {
			check = getResources().getString(R.string.err_email_invalid);
		} else if (StringUtil.isEmptyOrNull(address.getText().toString()) && !pickup) {
			check = getResources().getString(R.string.err_address);
		} else if (StringUtil.isEmptyOrNull(city.getText().toString()) && !pickup) {
			check = getResources().getString(R.string.err_city);
		} else if (StringUtil.isEmptyOrNull(convertValueCountry().equals("United States") ? this.convertValueState() : stateNonUsa.getText()
				.toString())
				&& !pickup) {
			check = getResources().getString(R.string.err_state);
		} else if (StringUtil.isEmptyOrNull(zipcode.getText().toString()) && !pickup) {
			check = getResources().getString(R.string.err_zipcode);
		} else if (StringUtil.isEmptyOrNull(this.convertValueCountry()) && !pickup) {
			check = getResources().getString(R.string.err_country);
		}
		return check;
	}

	public void shoppingOnclick(View v) {
	}

	/**
	 * Back does nothing while submitting is true.
	 */
	public void backOnclick(View v) {
		if(!submitting){
			hideKeyboard(fullName);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if(!submitting){
			hideKeyboard(fullName);
			finish();
		}
	}

	/**
	 * The closed check beats validation. With valid input, a connection and an open time, it saves
	 * and branches on payment type. With valid input and no connection it shows the no-network
	 * message. With a connection but a failed check it shows that check's message.
	 */
	public void onclickSubmit(View v) {
		hideKeyboard(fullName);
		updateTime();
		String checkResult = checkInfoInput();
		if (checkResult.equals("success") && NetworkUtil.hasConnection(this) && !isCloseTime) {
			saveInfoInput();
			if("payment_now".equals(paymentType)){
				startMercuryWebActivity();
			}else{
				submitNonce();
			}
		} else if (isCloseTime) {
			Toast.makeText(getApplicationContext(), String.format(getString(R.string.closed_time), restaurant.getName()), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), NetworkUtil.hasConnection(this) ? checkResult : getString(R.string.error_no_network), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the server for a nonce using the saved user id and secret code, then continues with the
	 * order submit that matches the payment type. A null or empty response, or unparsable JSON,
	 * goes to onError.
	 */
	private void submitNonce() {
		if (NetworkUtil.hasConnection(this)) {
			showLoading();
			ServiceManager.submitNonce(AppPreferences.INSTANCE.getUserID(), AppPreferences.INSTANCE.getSecretCode(), new AsyncCallback() {

				@Override
				public void onComplete(HttpResponse httpResponse) {
					if (httpResponse == null) {
						onError(null);
					} else {
						String response = httpResponse.getBodyAsString();
						if (TextUtils.isEmpty(response)) {
							onError(null);
						} else {
							LogUtils.d("ElleNix", "Submit Nonce: " + response);
							try {
								JSONObject jsObject = new JSONObject(response);
								if (!TextUtils.isEmpty(jsObject.getString("nonce"))) {
									// For payment_now the verified card transaction is attached
									// first by paymentViaMercury.
									if ("payment_now".endsWith(paymentType)) {
										paymentViaMercury(jsObject.getString("nonce"));
									} else {
										paymentViaCash(jsObject.getString("nonce"));
									}
								}
							} catch (JSONException e) {
								onError(null);
							}
						}
					}
				}

				@Override
				public void onError(Exception e) {
					hideLoading();
					ToastUtils.quickToast(YourInfoActivity.this, "Submit Failed!");
				}
			});
		} else {
			ToastUtils.quickToast(this, getString(R.string.error_no_network));
		}
	}

	/**
	 * Hands the order over through MercuryWebActivity's static fields; request code 1001 is the
	 * one onActivityResult waits for.
	 */
	private void startMercuryWebActivity() {
		MercuryWebActivity.restaurant = restaurant;
		MercuryWebActivity.jsSubmit = jsSubmit;
		Intent intent = new Intent(this, MercuryWebActivity.class);
		intent.putExtra("total_price", totalPrice);
		startActivityForResult(intent, 1001);
	}
	
	/**
	 * Posts jsSubmit with the nonce. When status is success it clears the stored order lines of
	 * this restaurant location, confirms, and reopens the root activity; otherwise it shows the
	 * server's error_msg. Loading is hidden in both cases.
	 */
	private void paymentViaCash(final String nonce){
		LogUtils.d(TAG, jsSubmit.toString());
		ServiceManager.submitOrder(AppPreferences.INSTANCE.getUserID(), AppPreferences.INSTANCE.getSecretCode(), nonce, jsSubmit, new AsyncCallback() {
			@Override
			public void onError(Exception error) {
				hideLoading();
				ToastUtils.quickToast(YourInfoActivity.this, getString(R.string.error_server_connection));
			}

			@SuppressWarnings("static-access")
			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse == null) {
					onError(null);
				} else {
					String response = httpResponse.getBodyAsString();
					if (TextUtils.isEmpty(response)) {
						onError(null);
					} else {
						try {
							JSONObject jsObject = new JSONObject(response);
							if (jsObject.getString("status").equals("success")) {
								LOCDatabase.INSTANCE.removeAllOrderRestaurant(restaurant.id, restaurant.location_id);
								ToastUtils.quickToast(YourInfoActivity.this, getString(R.string.success_submit));
								Intent intent = null;
								if (rootActivity == Constants.ROOT_ACTIVIY_FAVORITES) {
									intent = new Intent(YourInfoActivity.this, FavoriteActivity.class);
								}  else if (rootActivity == Constants.ROOT_ACTIVIY_ORDER) {
									intent = new Intent(YourInfoActivity.this, OrdersActivity.class);
								} else if (rootActivity == Constants.ROOT_ACTIVIY_COUPON) {
									 intent = new Intent(YourInfoActivity.this, CouponManageActivity.class);
								} else {
									intent = new Intent(YourInfoActivity.this, RestaurantActivity.class);
									intent.putExtra("can_delivery", false);
								}
								if (intent != null) {
									// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above the
									// target if it is already in the back stack, so the order
									// screens are dropped.
									intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							} else {
								String errorMsg = jsObject.getString("error_msg");
								ToastUtils.quickToast(YourInfoActivity.this, errorMsg);
							}
							hideLoading();
						} catch (JSONException e) {
							onError(null);
						}
					}
				}
			}
		});
	}

	/**
	 * Wraps the verified payment into a single transactions entry: the amount, the masked account,
	 * the invoice as external_id, the raw verify result as metadata, and fixed numeric codes. The
	 * order is then sent through paymentViaCash.
	 */
	private void paymentViaMercury(String nonce) {
		JSONObject transaction = new JSONObject();
		try {
			transaction.put("amount", totalPrice);
			transaction.put("card_number", verifyPaymentResult.optString("MaskedAccount"));
			transaction.put("type", 3);
			transaction.put("metadata", verifyPaymentResult.toString());
			transaction.put("payment_provider_id", 2);
			transaction.put("external_id", verifyPaymentResult.optString("Invoice"));
			transaction.put("transaction_status", 1);
			JSONArray transactions = new JSONArray();
			transactions.put(transaction);
			jsSubmit.put("transactions", transactions);
		} catch (Exception e) {
			e.printStackTrace();
		}
		paymentViaCash(nonce);
	}

	@SuppressWarnings("unused")
	public void onclickHideKeyboard(View v) {
		// hide the soft keyboard
		hideKeyboard(fullName);
	}

	/**
	 * Position 0 of the country spinner uses the state spinner; every other country uses the
	 * free-text state field.
	 */
	public class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			if (pos == 0) {
				stateNonUsa.setVisibility(View.GONE);
				findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
			} else {
				stateNonUsa.setVisibility(View.VISIBLE);
				findViewById(R.id.content_spinner_state).setVisibility(View.GONE);
			}

		};

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * Rebuilds the time slots for the selected day. The window is the first checked day's start
	 * and end, or 08:00 to 23:00 when there are no business hours. The selected date is then
	 * stamped on every slot. Pickup defaults to the first slot that DateUtil.compareCurrentTime
	 * accepts, or marks the restaurant closed when none does; delivery defaults to ASAP.
	 */
	private void setUpAsapTime() {
		long start = 0;
		long end = 0;
		listDate = new ArrayList<DateSubmit>();

		if (!businessHours.isEmpty()) {
			for (BusinessHours hours : businessHours) {
				if (hours.isChecked()) {
					start = hours.getStartHours();
					end = hours.getEndHours();
					break;
				}
			}
		} else {
			start = DateUtil.getLongFromString("08:00", "HH:mm");
			end = DateUtil.getLongFromString("23:00", "HH:mm");
		}
		if (!pickup) {
			DateSubmit date = new DateSubmit();
			date.setDate(getString(R.string.asap));
			listDate.add(date);
		}
		// Tells get24DateToday whether the selected day is today, comparing the one-based month
		// with Calendar.MONTH + 1.
		boolean isPickToday = (year == Calendar.getInstance().get(Calendar.YEAR)) && (month == Calendar.getInstance().get(Calendar.MONTH) + 1)
				&& (day == Calendar.getInstance().get(Calendar.DATE));
		listDate.addAll(DateUtil.get24DateToday(start, end, isPickToday));

		// Must run after the slots are built and before compareCurrentTime, so each slot carries
		// the selected year, month and day.
		applyDateToSlots();
		if (pickup) {
			boolean existTime = false;
			for (DateSubmit date : listDate) {
				if (DateUtil.compareCurrentTime(date)) {
					existTime = true;

					hourOfDay = date.getHour();

					minute = date.getMinute();
					break;
				}
			}
			// No acceptable slot on the selected day closes pickup: the time button is disabled
			// and onclickSubmit only shows the closed message.
			if (!existTime) {
				isCloseTime = true;
			} else {
				isCloseTime = false;
			}
			if (isCloseTime) {
				((Button) findViewById(R.id.id_submit_asap)).setText(getString(R.string.closed_time_notice));
				((Button) findViewById(R.id.id_submit_asap)).setClickable(false);
				((Button) findViewById(R.id.id_submit_asap)).setEnabled(false);
			} else {
				((Button) findViewById(R.id.id_submit_asap)).setClickable(true);
				((Button) findViewById(R.id.id_submit_asap)).setEnabled(true);
				// The 24-hour format shows the padded values directly, so hour 14 and minute 5
				// give "14 : 05"; otherwise the time is parsed and formatted with the "hh:mm a"
				// pattern.
				if (DateFormat.is24HourFormat(this)) {
					((Button) findViewById(R.id.id_submit_asap)).setText(pad(hourOfDay) + " : " + pad(minute));
				} else {
					long date = DateUtil.getLongFromString(pad(hourOfDay) + ":" + pad(minute), "HH:mm");
					((Button) findViewById(R.id.id_submit_asap)).setText(DateUtil.getStringTime(date, "hh:mm a"));
				}
			}
			flagAsap = false;
		} else {
			flagAsap = true;
			((Button) findViewById(R.id.id_submit_asap)).setText(R.string.asap);
		}
	}

	/**
	 * Opens the time picker on the current slots and selection; OK stores the ASAP flag, hour and
	 * minute that updateTime reads at submit, and Cancel changes nothing.
	 */
	public void onClickAsap(View v) {

		@SuppressWarnings("unused")
		DialogTimePicker dialog = new DialogTimePicker(this, listDate, flagAsap, hourOfDay, minute, new DialogTimePicker.QuestionTimeListener() {

			@Override
			public void btnOkClick(boolean asap, int hour, int min) {

				flagAsap = asap;
				hourOfDay = hour;
				minute = min;
				if (asap) {
					((Button) findViewById(R.id.id_submit_asap)).setText(R.string.asap);
				} else {
					if (DateFormat.is24HourFormat(YourInfoActivity.this)) {
						((Button) findViewById(R.id.id_submit_asap)).setText(pad(hourOfDay) + " : " + pad(minute));
					} else {
						long date = DateUtil.getLongFromString(pad(hourOfDay) + ":" + pad(minute), "HH:mm");
						((Button) findViewById(R.id.id_submit_asap)).setText(DateUtil.getStringTime(date, "hh:mm a"));
					}
				}

			}

			@Override
			public void btnCancleClick() {
			}
		});
		dialog.show();
	}

	/**
	 * Offers the business-hours days, or seven days from DateUtil when there are none. The chosen
	 * day is stored and the slots are rebuilt for it.
	 */
	public void onclickToday(View v) {
		final List<DateSubmit> list = new ArrayList<DateSubmit>();
		if (!businessHours.isEmpty()) {

			for (BusinessHours hours : businessHours) {
				list.add(hours.getDateSubmit());

			}
		} else {
			list.addAll(DateUtil.get7DateToday(this));
		}

		@SuppressWarnings("unused")
		DialogTimePicker dialog = new DialogTimePicker(this, list, year, month, day, new DialogTimePicker.QuestionListener() {

			@Override
			public void btnOkClick(int y, int m, int d, int pos) {

				// pos indexes the days shown (list), which are businessHours' days when there are
				// any; listDate holds the time slots of a day, not days.
				year = y;
				month = m;
				day = d;

				// Clears every day before checking the chosen one, so setUpAsapTime, which takes
				// the first checked day, sees only the new choice.
				for (BusinessHours hours : businessHours) {
					hours.setChecked(false);
					hours.getDateSubmit().setCheck(false);

				}

				businessHours.get(pos).setChecked(true);
				businessHours.get(pos).getDateSubmit().setCheck(true);
				for (DateSubmit date : list) {
					date.setCheck(false);
				}
				list.get(pos).setCheck(true);
				// Rebuilds the slots and the default time for the new day, which may reopen or
				// close pickup.
				setUpAsapTime();
				// The day button reads "today" for the current date, otherwise shows the date as
				// month/day/year.
				if ((y == Calendar.getInstance().get(Calendar.YEAR)) && (m == Calendar.getInstance().get(Calendar.MONTH) + 1)
						&& (d == Calendar.getInstance().get(Calendar.DATE))) {
					((Button) findViewById(R.id.btn_today)).setText(getString(R.string.today));
				} else {
					((Button) findViewById(R.id.btn_today)).setText(pad(month) + "/" + pad(day) + "/" + pad(year));
				}
			}

			@Override
			public void btnCancleClick() {
			}
		});
		dialog.show();
	}

	/**
	 * Hides the loading view.
	 */
	@SuppressWarnings("unused")
	private void hideLoadView() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);

	}

	/**
	 * Combines the selected date and time into "yyyy-MM-dd HH:mm" with two-digit parts, parses it,
	 * and keeps the result divided by 1000 in timeOrder.
	 */
	private void updateTime() {
		timeOrder = DateUtil.getLongFromString(pad(year) + "-" + pad(month) + "-" + pad(day) + " " + pad(hourOfDay) + ":" + pad(minute),
				"yyyy-MM-dd HH:mm") / 1000;
	}

	/**
	 * Fallback when no business-hour days exist: the current date and time, with the month made
	 * one-based.
	 */
	private void setTime() {
		Calendar c = Calendar.getInstance();
		this.year = c.get(Calendar.YEAR);
		this.month = c.get(Calendar.MONTH) + 1;
		this.day = c.get(Calendar.DATE);
		this.hourOfDay = c.get(Calendar.HOUR_OF_DAY);
		this.minute = c.get(Calendar.MINUTE);
		updateTime();
	}

	/**
	 * A restaurant without hour strings gets an all-day default before parsing. The first parsed
	 * day becomes the selected date, with the current hour and minute as a starting time.
	 */
	private void parserWorkingHours() {

		if (restaurant.getHourParser() == null || restaurant.getHourParser().isEmpty()) {
			List<String> hours = new ArrayList<String>();
			hours.add("Everyday 1:00 - 23:00");
			restaurant.setHourParser(hours);
		}
		businessHours = FactoryBusinessDate.factoryBusinessHour(restaurant.getHourParser(), this);
		if (!businessHours.isEmpty()) {

			businessHours.get(0).setChecked(true);
			businessHours.get(0).getDateSubmit().setCheck(true);

			this.year = businessHours.get(0).getDateSubmit().getYear();
			this.month = businessHours.get(0).getDateSubmit().getMonth();
			this.day = businessHours.get(0).getDateSubmit().getDay();
			Calendar c = Calendar.getInstance();
			this.hourOfDay = c.get(Calendar.HOUR_OF_DAY);
			this.minute = c.get(Calendar.MINUTE);

			if ((year == Calendar.getInstance().get(Calendar.YEAR)) && (month == Calendar.getInstance().get(Calendar.MONTH) + 1)
					&& (day == Calendar.getInstance().get(Calendar.DATE))) {
				((Button) findViewById(R.id.btn_today)).setText(getString(R.string.today));
			} else {
				((Button) findViewById(R.id.btn_today)).setText(pad(month) + "/" + pad(day) + "/" + pad(year));
			}
			updateTime();

		} else {
			setTime();
		}

	}

	/**
	 * Slots hold only a time of day until this copies the selected date onto each of them.
	 */
	private void applyDateToSlots() {

		for (DateSubmit date : listDate) {
			date.setYear(year);
			date.setMonth(month);
			date.setDay(day);
		}
	}

	/**
	 * Pads to two digits: 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Toggles the delivery note input between shown and hidden.
	 */
	public void onclickDeliveryNote(View view) {
		if (findViewById(R.id.info_delivery_note).getVisibility() == View.VISIBLE) {
			findViewById(R.id.info_delivery_note).setVisibility(View.GONE);
		} else {
			findViewById(R.id.info_delivery_note).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the asynchronous location request and returns the coordinates known at that moment,
	 * which are 0,0 until a fix arrives; fillInfoUser ignores the return value.
	 */
	private LatLng getMyLocationGeoPoint() {
		locationAjax();
		return new LatLng(hereLat, hereLng);
	}

	private void locationAjax() {
		// The handler method is looked up by the name "locationCb", so renaming or changing that
		// method's signature stops the callback; the request times out after 40000 ms.
		locationAjax.weakHandler(this, "locationCb").timeout(40000);
		locationAjax.async(this);
	}

	/**
	 * A fix with either coordinate exactly 0 is ignored, and the previous coordinates are kept.
	 * The first usable fix ends the request and fills city, state and country from the geocoder,
	 * so later fixes do not overwrite what the user has typed since.
	 */
	public void locationCb(String url, Location loc, AjaxStatus status) {
		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			if (lat != 0.0 && lng != 0.0) {
				hereLat = lat;
				hereLng = lng;
				locationAjax.stop();
				setLocationState();
			}
		}
	}

	/**
	 * Reverse-geocodes the fix and uses the first result only. The first entry of each component's
	 * types picks out locality, state and country. Those set the country and state selections and
	 * the city and free-text state, and the street address and zip code are cleared unless all
	 * three match the previous values.
	 */
	private void setLocationState() {
		ServiceManager.getAddressGeoCoder(hereLat, hereLng, 1, new AsyncCallback() {

			@SuppressWarnings("static-access")
			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse != null) {
					String response = httpResponse.getBodyAsString();
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
								JSONArray results = jsonObject.getJSONArray("results");
								if (results != null && results.length() > 0) {
									JSONObject result = results.getJSONObject(0);
									if (result != null) {
										JSONArray arrs = new JSONArray(result.getString("address_components"));
										if (arrs.length() > 0) {
											String countryName = "";
											String stateName = "";
											String localityName = "";
											for (int index = 0; index < arrs.length(); index++) {
												final JSONObject js = arrs.getJSONObject(index);
												String longName = js.getString("long_name");
												JSONArray jsArr = js.getJSONArray("types");
												if (jsArr.getString(0).equals("locality")) {
													localityName = longName;
												} else if (jsArr.getString(0).equals("administrative_area_level_1")) {
													stateName = longName;
												} else if (jsArr.getString(0).equals("country")) {
													countryName = longName;
												}
											}
											// The old values are read before any field is
											// overwritten, so they can be compared with the
											// detected location.
											String oldCountry = YourInfoActivity.this.convertValueCountry();
											String oldState = oldCountry.equals("United States") ? YourInfoActivity.this.convertValueState()
													: YourInfoActivity.this.stateNonUsa.getText().toString().trim();
											String oldCity = YourInfoActivity.this.city.getText().toString().trim();

											String[] countryArray = YourInfoActivity.this.getResources().getStringArray(R.array.country_arrays);
											String[] countryState = YourInfoActivity.this.getResources().getStringArray(R.array.state_arrays);
											// A country not found in country_arrays falls back to
											// position 0 and the state spinner.
											int indexC = StringUtil.indexOf(countryArray, countryName);
											if (indexC != -1) {
												country.setSelection(indexC);
												if (indexC == 0) {
													stateNonUsa.setVisibility(View.GONE);
													findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
												} else {
													stateNonUsa.setVisibility(View.VISIBLE);
													findViewById(R.id.content_spinner_state).setVisibility(View.GONE);
												}
											} else {
												country.setSelection(0);
												stateNonUsa.setVisibility(View.GONE);
												findViewById(R.id.content_spinner_state).setVisibility(View.VISIBLE);
											}
											// The state spinner is matched by display name; no
											// match resets it to position 0.
											int indexS = StringUtil.indexOf(countryState, stateName);
											if (indexS != -1) {
												state.setSelection(indexS);
											} else {
												state.setSelection(0);
											}
											// City and the free-text state are replaced even for
											// the United States, where the spinner carries the
											// state.
											city.setText(localityName);
											stateNonUsa.setText(stateName);
											// a different detected location invalidates the saved street address
											if (!(oldCountry.equalsIgnoreCase(countryName) && oldState.equalsIgnoreCase(stateName) && oldCity
													.equalsIgnoreCase(localityName))) {
												address.setText("");
												zipcode.setText("");
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Redraws both checkboxes from the flags, which are the values actually sent.
	 */
	private void initCheckBoxReceiveEmail(){
		((CheckBox)findViewById(R.id.check_email_restaurant)).setChecked(this.receiveEmailRes);
		((CheckBox)findViewById(R.id.check_email_ellenix)).setChecked(this.receiveEmailLoc);
	}
	
	/**
	 * Flips the restaurant promotion opt-in and redraws the checkboxes.
	 */
	public void onClickReceiveRestaurant(View view){
		receiveEmailRes = !receiveEmailRes;
		initCheckBoxReceiveEmail();
	}
	
	/**
	 * Flips the platform promotion opt-in and redraws the checkboxes.
	 */
	public void onClickReceiveEllenix(View view){
		receiveEmailLoc = !receiveEmailLoc;
		initCheckBoxReceiveEmail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the same all-day default as parserWorkingHours if the shared restaurant has lost
		// its hour strings in the meantime.
		if (restaurant != null && (restaurant.getHourParser() == null || restaurant.getHourParser().isEmpty())) {
			List<String> hours = new ArrayList<String>();
			hours.add("Everyday 1:00 - 23:00");
			restaurant.setHourParser(hours);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onContentChanged();
	}
	
	/**
	 * Only a successful result for request 1001 that carries a non-empty payment_id starts
	 * verification; the super call runs in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && requestCode == 1001){
			if(data != null){
				String paymentId = data.getStringExtra("payment_id");
				LogUtils.d(TAG, "payment_id: " + paymentId);
				if(!TextUtils.isEmpty(paymentId)){
					verifyPayment(paymentId);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Asks the server to verify the card payment for this restaurant location. Only a success
	 * status with an Approved VerifyPaymentResult stores that result and continues to submitNonce.
	 * A failed status shows the server's error_msg; any other failure, including a missing result
	 * object caught as a generic exception, shows the verify-payment dialog.
	 */
	private void verifyPayment(String paymentId) {
		showLoading();
		ServiceManager.mercuryVerifyPayment(restaurant.location_id, paymentId, new AsyncCallback() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse == null) {
					onError(null);
				} else {
					String response = httpResponse.getBodyAsString();
					if (TextUtils.isEmpty(response)) {
						onError(null);
					} else {
						try {
							JSONObject jsObject = new JSONObject(response);
							if ("success".equals(jsObject.optString("status"))) {
								LogUtils.d(TAG, jsObject.toString());
								// verifyPaymentResult is shared with paymentViaMercury, which runs
								// later from submitNonce's callback and reads it there.
								verifyPaymentResult = jsObject.optJSONObject("result").optJSONObject("VerifyPaymentResult");
								if(verifyPaymentResult != null && "Approved".equalsIgnoreCase(verifyPaymentResult.optString("Status"))){
									submitNonce();
								}else{
									onError(null);
								}
							}else{
								onError(new Exception(jsObject.optString("error_msg")));
							}
						} catch (JSONException e) {
							onError(null);
						} catch(Exception e){
							onError(null);
						}
					}
				}
			}
			
			@Override
			public void onError(Exception e) {
				hideLoading();
				if(e != null){
					final String message = e.getMessage();
					ToastUtils.quickToast(YourInfoActivity.this, message);
				}else{
					DialogQuestion dialog = new DialogQuestion(YourInfoActivity.this, true, getString(R.string.msg_verify_payment), null, null, null);
					dialog.show();
				}
			}
		});
	}
}
