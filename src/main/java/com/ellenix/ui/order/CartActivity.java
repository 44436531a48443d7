/*
 * Shows the shopping cart for one restaurant location, taken from the static restaurant field,
 * which the caller must set before starting this activity. Cart lines come from LOCDatabase, and
 * updateCostToProcess turns them into subtotal, tax, coupon, delivery and total in the list
 * footer. Setup fetches the restaurant detail. Its response replaces restaurant, copies the
 * current location onto it, reloads the cart and then fetches coupons. The pick-up/delivery
 * toggle, location merges and coupon choices each change fields and then call
 * loadDishesRestaurant, which reloads the rows and recomputes the costs. Checkout checks the cart
 * in paymentCart and hands a JSON body to YourInfoActivity through its static fields.
 */
package com.ellenix.ui.order;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.adapter.ListCartAdapter;
import com.ellenix.adapter.ListCartAdapter.onActionUpdateCart;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.manage.Theme.Style;
import com.ellenix.model.Cart;
import com.ellenix.model.Coupon;
import com.ellenix.model.FactoryPayment;
import com.ellenix.model.Location;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.LogUtils;
import com.ellenix.util.NetworkUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.view.dialog.DialogCouponOption;
import com.ellenix.view.dialog.DialogCouponOption.QuestionCoupon;
import com.ellenix.view.dialog.DialogLocationSelection;
import com.ellenix.view.dialog.DialogLocationSelection.LocationSelection;
import com.ellenix.view.dialog.DialogQuestion;
import com.ellenix.view.dialog.DialogQuestion.QuestionListener;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state lives in plain fields, so every handler reads whatever the last
 * loadDishesRestaurant and updateCostToProcess left behind.
 */
public class CartActivity extends FragmentActivity {

	public static final String TAG = CartActivity.class.getSimpleName();

	/**
	 * These strings are sent as order_type in the JSON body and intents; the database uses
	 * Constants.PICK_UP and Constants.DELIVERY instead.
	 */
	private static final String PICK_UP = "pick_up";
	private static final String DELIVERY = "deliver";

	/**
	 * Shared with other screens; getRestaurantDetailFromService replaces it with the parsed detail
	 * and keeps the current location_id on the new object.
	 */
	public static Restaurant restaurant = null;

	// UI component
	private ListCartAdapter cartAdapter;
	private ViewGroup footerCart;
	private ListView listViewCart;
	private TextView subTotalPrice, taxPrice, totalPrice, deliveryPrice, couponView, couponOriginalView;
	private ToggleButton delivery;
	
	/**
	 * Replaced by a fresh database list on every loadDishesRestaurant call.
	 */
	private List<Cart> listCart = null;
	/**
	 * Falls back to "USD" until a cart line supplies a currency; location_name keeps its last
	 * value when the cart is empty.
	 */
	private String currency = "USD", location_name;

	/**
	 * Set from the first cart line in updateCostToProcess; paymentCart blocks a delivery checkout
	 * while the subtotal is below it.
	 */
	private double minDeliveryFee = 0;
	private double totalTax = 0, subTotalPriceValue = 0, totalPriceValue = 0;
	/**
	 * suspendLocation is true when the restaurant's locations do not include location_id; opening
	 * the menu then first moves to the first location. cartChanged decides the back result.
	 */
	private boolean suspendLocation = false, cartChanged = false;

	private int rootActivity = 0;
	/**
	 * Starts as pick-up but is replaced by the first cart line's stored order type on each load.
	 */
	private String order_type = PICK_UP;
	/**
	 * Set only after the server accepts a promo code in requestCode; it is cleared on a request
	 * error, on a location merge, or when the dialog returns null.
	 */
	private Coupon usedCoupon = null;
	private List<Coupon> listCoupon;
	/**
	 * Setup runs only in the else branch, so nothing is built when restaurant is null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		if(restaurant == null){
			finish();
		}
		else{
			// Runs before footerCart and listViewCart are assigned, so its null checks skip them
			// and only the empty-cart view is hidden.
			hideEmptyCart();
			listCoupon = new ArrayList<Coupon>();
			
			delivery = (ToggleButton) findViewById(R.id.adjust_hand_switch);
			// Checked means pick-up. It is set before the listener is attached at the end of
			// onCreate, so this call does not fire it.
			delivery.setChecked(true);

			// ROOT_ACTIVIY_ORDER makes back navigation report RESULT_OK once the cart has changed.
			rootActivity = getIntent().getIntExtra("root_activity", 0);
			// Restaurants that cannot deliver get a fixed pick-up label instead of the toggle.
			if (restaurant.canDelivery){
				delivery.setVisibility(View.VISIBLE);
				findViewById(R.id.id_pickup_cart).setVisibility(View.GONE);
			}else{
				delivery.setVisibility(View.GONE);
				findViewById(R.id.id_pickup_cart).setVisibility(View.VISIBLE);
			}

			// Check payment method
			showHideCheckoutType(restaurant.location_id);

			listCart = new ArrayList<>();
			listViewCart = (ListView) findViewById(R.id.lv_cart);
			LayoutInflater inflater = getLayoutInflater();
			// The footer is added before setAdapter because ListView on older platform versions
			// rejects footers added after an adapter is set.
			footerCart = (ViewGroup) inflater.inflate(R.layout.footer_list_cart, listViewCart, false); 
			listViewCart.addFooterView(footerCart);


			cartAdapter = new ListCartAdapter(this, listCart);
			listViewCart.setAdapter(cartAdapter);
			initFont();

			// Update data for restaurant
			getRestaurantDetailFromService(restaurant.id, false);


			delivery.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The database keeps the order type only while the cart has lines; the screen
					// and the costs are updated in every case.
					order_type = isChecked ? PICK_UP : DELIVERY;
					if (!listCart.isEmpty()){
						LOCDatabase.INSTANCE.updateOrderTypeRestaurant(restaurant.id, restaurant.location_id, isChecked ? Constants.PICK_UP : Constants.DELIVERY);
					}
					updateCostToProcess();
					String minDelivery = CurrencyUtil.getCurrencyPrice(currency, ParserUtility.roundDigitUp(CartActivity.this, minDeliveryFee));

					// The minimum-delivery notice is hidden for pick-up and left empty when
					// minDeliveryFee is 0.
					findViewById(R.id.cart_min_delivery).setVisibility(order_type == PICK_UP ? View.GONE : View.VISIBLE);
					((TextView)findViewById(R.id.cart_min_delivery)).setText(isChecked ? "" : minDeliveryFee > 0 ? String.format(getString(R.string.min_delivery_notice), minDelivery) : "");
					if (!listCart.isEmpty()){
						((Button)findViewById(R.id.btn_pay_at_type)).setText(isChecked ? R.string.btn_pay_pickup : R.string.btn_pay_delivery);
					}
				}
			});

			cartAdapter.onActionUpdateDishOfCart(new onActionUpdateCart() {

				@Override
				public void onUpdateCart() {
					// Row edits go straight to the database, so the whole cart is reloaded from
					// there rather than patched in memory.
					cartChanged = true;
					loadDishesRestaurant();
				}
			});
		}
	}

	/**
	 * Font for component
	 */
	private void initFont(){
		((TextView)findViewById(R.id.restaurant_title)).setText(R.string.shopping_cart);
		((TextView)findViewById(R.id.id_restaurant_name)).setText(restaurant.name);
		((ImageButton)findViewById(R.id.idShopHeader)).setImageResource(R.drawable.ic_add_new_cart);

		Theme.setTypeface(((TextView)findViewById(R.id.restaurant_title)), Style.BOLD);
		Theme.setTypeface(((TextView)findViewById(R.id.id_restaurant_name)), Style.BOLD);

		subTotalPrice		= (TextView) footerCart.findViewById(R.id.id_subtotal_price);
		taxPrice			= (TextView) footerCart.findViewById(R.id.id_tax_price);
		deliveryPrice		= (TextView) footerCart.findViewById(R.id.id_delivery_price);
		totalPrice			= (TextView) footerCart.findViewById(R.id.id_total_price);
		couponView			= (TextView) footerCart.findViewById(R.id.id_coupon_price);
		couponOriginalView	= (TextView) footerCart.findViewById(R.id.coupon_original);

		Theme.setTypeface(subTotalPrice, 	Style.ARIAL);
		Theme.setTypeface(taxPrice, 		Style.ARIAL);
		Theme.setTypeface(deliveryPrice, Style.ARIAL);
		Theme.setTypeface(totalPrice, 		Style.ARIAL);
		Theme.setTypeface(couponView, 		Style.ARIAL);

		Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_subtotal_title), 	Style.MEDIUM);
		Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_tax_title), 		Style.MEDIUM);
		Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_delivery_title), 	Style.MEDIUM);
		Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_total_title), 	Style.BOLD);

		Theme.setTypeface((Button) findViewById(R.id.btn_process), 			Style.BOLD);
		Theme.setTypeface((Button) findViewById(R.id.btn_pay_at_type), 		Style.BOLD);
	}
	
	/**
	 * Update the cost summary shown for the cart
	 */
	private void updateCostToProcess(){
		// Totals are rebuilt from zero each call, so repeated calls never add up.
		subTotalPriceValue 	= 0;
		totalTax 			= 0;
		double deliver = 0;
		
		// Currency, minimum delivery, location name and delivery fee come from the first line
		// only; all lines are taken to belong to the same restaurant location.
		if (!listCart.isEmpty()){
			currency = listCart.get(0).getCurrency();
			minDeliveryFee = listCart.get(0).minDelivery;
			location_name = listCart.get(0).location_name;
			deliver = listCart.get(0).getDelivery_fee();
		}

		for (Cart cart : listCart) {
			// totalBuy must be an integer string. Example: totalCost "4.50", totalBuy "2" and tax
			// 8 give total 9.00 and tax 0.72.
			double total = ParserUtility.doubleFromString(cart.totalCost) * (Integer.valueOf(cart.totalBuy));

			subTotalPriceValue	+= total;
			totalTax 			+= total * cart.tax / 100;
		}

		if (!listCart.isEmpty()){
			
			// Coupon
			double couponValue = 0;
			if (usedCoupon != null){
				// discountType 0 is a percentage of the subtotal; any other type is a fixed
				// amount. Example: 10 percent of a 40.00 subtotal gives 4.00.
				if (usedCoupon.discountType == 0){
					couponValue = usedCoupon.discount * subTotalPriceValue / 100;
				}
				else{
					couponValue = usedCoupon.discount;
				}
				// Rounded through the same display rounding, so the total subtracts exactly the
				// amount shown.
				couponValue = ParserUtility.doubleFromString(ParserUtility.roundDigitUp(this, couponValue));
			}
			
			// Writes the process button's own label back with surrounding whitespace trimmed.
			String s = ((Button)findViewById(R.id.btn_process)).getText().toString().trim();

			((Button)findViewById(R.id.btn_process)).setText(""+s);
			
			//show subtotal
			s = CurrencyUtil.getCurrencyPrice(listCart.get(0).getCurrency(), ParserUtility.roundDigitUp(this, subTotalPriceValue));
			subTotalPrice.setText(s);

			// The minus sign appears only when a discount applies, so no coupon shows a plain zero
			// amount.
			s = (couponValue > 0 ? "-" : "") + CurrencyUtil.getCurrencyPrice(listCart.get(0).getCurrency(), String.format("%s", ParserUtility.roundDigitUp(this, couponValue)));
			couponView.setText(s);
			
			//show coupon text
			if (usedCoupon != null){
				// Shows the coupon's face value: a percentage, or an amount in the restaurant's
				// currency.
				s = String.format(" (%s)", usedCoupon.discountType == 0 ? ParserUtility.roundDigitUp(this, usedCoupon.discount) + "%" : CurrencyUtil.getCurrencyPrice(restaurant.currency, ParserUtility.roundDigitUp(this, usedCoupon.discount)));
				couponOriginalView.setText(s);
			}
			else{
				couponOriginalView.setText("");
			}
			s = CurrencyUtil.getCurrencyPrice(listCart.get(0).getCurrency(), ParserUtility.roundDigitUp(this, totalTax));
			taxPrice.setText(s);
			if (order_type == PICK_UP){
				findViewById(R.id.line_delivery_content).setVisibility(View.GONE);
				findViewById(R.id.ll_delivery_content).setVisibility(View.GONE);
				// Pick-up zeroes the fee so it is neither shown nor added to the total.
				deliver = 0;
				((Button)findViewById(R.id.btn_pay_at_type)).setText(R.string.btn_pay_pickup);
			}
			else{
				findViewById(R.id.line_delivery_content).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_delivery_content).setVisibility(View.VISIBLE);
				((Button)findViewById(R.id.btn_pay_at_type)).setText(R.string.btn_pay_delivery);
				s = CurrencyUtil.getCurrencyPrice(listCart.get(0).getCurrency(), ParserUtility.roundDigitUp(this, deliver));
				deliveryPrice.setText(s);
			}
			// Example: subtotal 40.00, coupon 4.00, tax 3.20 and delivery 5.00 give 44.20. The
			// display below clamps at 0, but totalPriceValue keeps a negative value and is passed
			// on at checkout.
			totalPriceValue		= subTotalPriceValue - couponValue + totalTax + deliver;
			s = CurrencyUtil.getCurrencyPrice(listCart.get(0).getCurrency(), ParserUtility.roundDigitUp(this, totalPriceValue < 0 ? 0 : totalPriceValue));
			totalPrice.setText(s);
			
			// Check min coupon to show toast.
			if (usedCoupon != null && subTotalPriceValue < usedCoupon.minimum){
				Toast.makeText(this, String.format(getString(R.string.min_coupon_toast), CurrencyUtil.getCurrencyPrice(restaurant.currency, String.valueOf(usedCoupon.minimum))), Toast.LENGTH_SHORT).show();
			}

		}else
			((Button)findViewById(R.id.btn_pay_at_type)).setText(R.string.btn_food);

	}

	/**
	 * Load dishes for restaurant
	 */
	private void loadDishesRestaurant(){
		// Clears the list object currently held before the reference is replaced by the database
		// result.
		listCart.clear();

		listCart = LOCDatabase.INSTANCE.listOrderFoodOfLocation(restaurant.id, restaurant.location_id);

		cartAdapter.addAll(listCart);
		cartAdapter.notifyDataSetChanged();

		// An empty cart also removes the restaurant-location order rows, so no empty order is left
		// stored.
		if(listCart.isEmpty()){
			showEmptyCart();
			LOCDatabase.INSTANCE.removeAllOrderRestaurant(restaurant.id, restaurant.location_id);
		}else{
			order_type = listCart.get(0).orderType == Constants.PICK_UP ? PICK_UP : DELIVERY;
			// setChecked fires the toggle listener only when the state changes; the listener then
			// writes the order type back and recomputes the costs.
			delivery.setChecked(order_type.equals(PICK_UP));

			hideEmptyCart();
		}

		//calculate the price
		updateCostToProcess();

		String minDelivery = CurrencyUtil.getCurrencyPrice(currency, ParserUtility.roundDigitUp(this, minDeliveryFee));

		findViewById(R.id.cart_min_delivery).setVisibility(order_type == PICK_UP ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.cart_min_delivery)).setText(order_type == PICK_UP ? "" : minDeliveryFee > 0 ? String.format(getString(R.string.min_delivery_notice), minDelivery) : "");


		// location_name comes from the first cart line or from a merge; the row is hidden when it
		// is empty.
		findViewById(R.id.id_restaurant_location).setVisibility(TextUtils.isEmpty(location_name) ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.id_restaurant_location)).setText(location_name);

	}

	/**
	 * back button click
	 * @param v
	 */
	public void backOnclick(View v){
		// RESULT_OK is reported only when the cart changed and root_activity was ROOT_ACTIVIY_ORDER.
		if (cartChanged && rootActivity == Constants.ROOT_ACTIVIY_ORDER){
			Intent data = new Intent();
			setResult(RESULT_OK, data);
		}
		finish();
	}
	@Override
	public void onBackPressed() {
		if (cartChanged && rootActivity == Constants.ROOT_ACTIVIY_ORDER){
			Intent data = new Intent();
			setResult(RESULT_OK, data);
		}
		finish();
	}

	/**
	 * Load for shopping
	 * @param view
	 */
	public void shoppingOnclick(View view){
		// Without detail info the restaurant is fetched first, and the callback opens the menu
		// because loadLater is true.
		if(restaurant.hasInfo){
			if (suspendLocation){
				moveRestaurant();
			}
			cartChanged = true;
			ItemActivity.restaurant = restaurant;
			Intent intent = new Intent(CartActivity.this, ItemActivity.class);
			intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_ORDER);
			// REORDER_TO_FRONT brings an existing ItemActivity back instead of stacking another
			// one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		else{
			getRestaurantDetailFromService(restaurant.id, true);
		}
	}


	/**
	 * Get json object for request
	 * @return
	 */
	private JSONObject getJsonSubmit(){
		JSONObject js = FactoryPayment.getJsonSubmit(listCart, this);

		// A null body from FactoryPayment aborts checkout in both payment handlers.
		if (js == null)
			return null;
		try{
			// A NumberFormatException or JSONException stops filling at that key, and the partly
			// filled object is still returned.
			js.put("restaurant_id", 	Integer.valueOf(restaurant.id));
			js.put("location_id", 		restaurant.location_id);
			// coupon_id is sent only for an applied coupon whose id is not -1.
			if (usedCoupon != null && usedCoupon.id != -1)
				js.put("coupon_id", 		usedCoupon.id);
			js.put("time_zone", 		DateUtil.getTimeZoneMinute());
			js.put("order_type", 		order_type);
			js.put("user_id", 			Integer.valueOf(AppPreferences.INSTANCE.getUserID()));
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return js;
	}

	/**
	 * The method check condition of shopping cart before payment
	 * @return
	 */
	private String paymentCart(){
		// Checks run in this order: network, empty cart, delivery minimum, coupon minimum. The
		// first failure shows its toast and returns null.
		if (!NetworkUtil.hasConnection(this)){
			Toast.makeText(this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
			return null;
		}
		// Check shopping cart or item.
		if(listCart == null || listCart.isEmpty()){
			Toast.makeText(this, getString(R.string.msg_cart_empty), Toast.LENGTH_SHORT).show();
			return null;
		} 

		// check minimum price for delivery
		if (order_type.equals(DELIVERY) && minDeliveryFee > subTotalPriceValue){
			String minDelivery = CurrencyUtil.getCurrencyPrice(currency, ParserUtility.roundDigitUp(this, minDeliveryFee));
			Toast.makeText(this, String.format(getString(R.string.min_delivery_toast), minDelivery), Toast.LENGTH_SHORT).show();
			return null;
		}

		// Check restaurant info and coupon minimum
		if (restaurant.hasInfo){
			if (usedCoupon != null && subTotalPriceValue < usedCoupon.minimum){
				Toast.makeText(this, String.format(getString(R.string.min_coupon_toast), CurrencyUtil.getCurrencyPrice(restaurant.currency, String.valueOf(usedCoupon.minimum))), Toast.LENGTH_SHORT).show();
				return null;
			}
			// Only this non-null value lets checkout continue; a restaurant without detail info
			// returns null with no toast.
			return "success";
		}
		return null;
	}

	/**
	 * Button checkout payment with cash click
	 * @param v
	 */
	public void onclickPayAtType(View v) {

		// An empty cart makes this button open the menu, the same way shoppingOnclick does.
		if (listCart.isEmpty()){
			if(restaurant.hasInfo){
				if (suspendLocation){
					moveRestaurant();
				}
				cartChanged = true;
				ItemActivity.restaurant = restaurant;
				Intent intent = new Intent(CartActivity.this, ItemActivity.class);
				intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_ORDER);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			else{
				getRestaurantDetailFromService(restaurant.id, true);
			}
			return;
		}

		String result = paymentCart();
		if (result == null)
			return;

		JSONObject jsSubmit	 = getJsonSubmit();
		if (jsSubmit != null){
			YourInfoActivity.restaurant = restaurant;
			YourInfoActivity.jsSubmit = jsSubmit;

			Intent intent = new Intent(this, YourInfoActivity.class);
			intent.putExtra("order_type", 			order_type);
			// Marks this as pay-at-pick-up or pay-at-delivery, unlike onclickProcess, which sends
			// payment_now.
			intent.putExtra("payment_type", 		"payment_at_pick_up");
			intent.putExtra("root_activity", 		rootActivity);
			intent.putExtra("total_price", 			totalPriceValue);
			intent.putExtra("tax", 					totalTax);
			startActivity(intent);
		}

	}

	/**
	 * Button checkout payment now click
	 * @param v
	 */
	public void onclickProcess(View v){
		String result = paymentCart();
		if (result == null)
			return;

		JSONObject jsSubmit	 = getJsonSubmit();
		if (jsSubmit != null){
			YourInfoActivity.restaurant = restaurant;
			YourInfoActivity.jsSubmit = jsSubmit;

			Intent intent = new Intent(this, YourInfoActivity.class);
			intent.putExtra("order_type", 			order_type);
			intent.putExtra("root_activity", 		rootActivity);
			intent.putExtra("payment_type", 		"payment_now");
			intent.putExtra("total_price",			totalPriceValue);
			intent.putExtra("tax",					totalTax);
			startActivity(intent);
		}

	}

	/**
	 * Remove cart button click; does nothing
	 * @param v
	 */
	public void onclickRemoveCart(View v){

	}

	/**
	 * True when the restaurant has several locations and the current one is among them
	 * @return
	 */
	private boolean canMergeLocation(){
		// Merging needs more than one location and a current location_id that is among them.
		if (restaurant == null
				|| restaurant.listLocation == null
				|| restaurant.listLocation.isEmpty()
				|| restaurant.location_id == -1
				|| restaurant.listLocation.size() <= 1)
			return false;
		for (Location loc : restaurant.listLocation) {
			if (loc.id == restaurant.location_id)
				return true;
		}
		return false;
	}

	/**
	 * Merge order and reload
	 */
	private void reloadMergeOrder(int newIdLocation, String locationName){
		// location_id is set before showHideCheckoutType and loadDishesRestaurant so both read the
		// new location. The coupon is dropped because coupons are fetched per location.
		cartChanged = true;
		restaurant.location_id = newIdLocation;
		location_name = locationName;
		usedCoupon = null;
		showHideCheckoutType(restaurant.location_id);
		loadDishesRestaurant();
		parserRestaurant();
		
		// The loading view stays until a loadListCoupon callback hides it.
		showLoadingView();
		loadListCoupon();
		
		Toast.makeText(this, getString(R.string.notice_merge_order_success), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show type payment.
	 */
	private void showHideCheckoutType(int idLocation){
		// checkoutPay 2 shows only pay-now, 0 shows only pay-at, and 1 shows both. A location
		// missing from hashLocation gives -1, which hides both buttons.
		Location location = restaurant.hashLocation.get(idLocation);
		int checkoutType = location != null ? location.checkoutPay : -1;
		LogUtils.d(TAG, "checkoutType: " + checkoutType);
		findViewById(R.id.btn_process)		.setVisibility(checkoutType == 2 || checkoutType == 1 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_pay_at_type)	.setVisibility(checkoutType == 0 || checkoutType == 1 ? View.VISIBLE : View.GONE);
	}

	private void mergeOrder(final Location location){
		// Example display name: "Main St, Springfield, IL 62701".
		final String locationName = String.format("%s, %s, %s %s", location.address, location.city, location.state, location.zipcode);

		final int newIdOrder = LOCDatabase.INSTANCE.getIdOrderRestaurant(restaurant.id, location.id);
		// An order already stored at the target location needs a choice; otherwise the current
		// order is moved there in one call.
		if (newIdOrder != -1){
			DialogQuestion dialog = new DialogQuestion(this, getString(R.string.question_merge_order), getString(R.string.btn_merge), getString(R.string.btn_delete), new QuestionListener() {

				@Override
				public void btnOkClick() {
					int oldIdOrder = LOCDatabase.INSTANCE.getIdOrderRestaurant(restaurant.id, restaurant.location_id);
					LOCDatabase.INSTANCE.mergeOrderFood(oldIdOrder, newIdOrder);
					LOCDatabase.INSTANCE.removeAllOrderRestaurant(restaurant.id, restaurant.location_id);
					reloadMergeOrder(location.id, locationName);
				}

				@Override
				public void btnCancleClick() {
					// The delete choice first removes the food rows of the order already at the
					// chosen location, then runs the same merge and cleanup as the merge choice.
					LOCDatabase.INSTANCE.removeOrderFoodByOrderRestaurant(newIdOrder);

					int oldIdOrder = LOCDatabase.INSTANCE.getIdOrderRestaurant(restaurant.id, restaurant.location_id);
					LOCDatabase.INSTANCE.mergeOrderFood(oldIdOrder, newIdOrder);
					LOCDatabase.INSTANCE.removeAllOrderRestaurant(restaurant.id, restaurant.location_id);
					reloadMergeOrder(location.id, locationName);
				}
			});
			dialog.show();
		}
		else{
			LOCDatabase.INSTANCE.mergeOrderLocation(restaurant.id, restaurant.location_id, location.id, locationName);
			reloadMergeOrder(location.id, locationName);
		}
	}

	public void mergeOrderLocation(View v){
		// This continues only when the cart has items and canMergeLocation() is true. The toast
		// appears only for a non-empty cart.
		if (!listCart.isEmpty() && canMergeLocation()){	
		}else{
			// An empty cart returns silently; the toast appears only when there are lines but no
			// other location to merge into.
			if (!listCart.isEmpty())
				Toast.makeText(this, getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
			return;
		}

		List<Location> listLocation = new ArrayList<>();
		for (Location item : restaurant.listLocation) {
			if (item.id != restaurant.location_id){
				// Resets the selection on the shared Location objects so the dialog opens with
				// nothing chosen.
				item.isChecked = false;
				listLocation.add(item);
			}
		}
		DialogLocationSelection dialog = new DialogLocationSelection(this, listLocation, new LocationSelection() {

			@Override
			public void btnOkClick(Location location) {
				if (location != null){
					mergeOrder(location);
				}
			}

			@Override
			public void btnCancleClick() {

			}
		});
		dialog.show();
		
	}

	private void getRestaurantDetailFromService(final String id, final boolean loadLater){
		// Stays visible through a successful fetch until the coupon request finishes; onError
		// hides it.
		showLoadingView();

		AsyncCallback callback = new AsyncCallback() {

			@Override
			public void onError(Exception e) {
				
				// The cart is still loaded from the database, so it shows without a network.
				loadDishesRestaurant();
				hideLoadingView();
				Toast.makeText(CartActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(HttpResponse httpResponse) {
				if (httpResponse == null){
					onError(null);
					return;
				}
				String response = httpResponse.getBodyAsString();
				if (TextUtils.isEmpty(response)){
					onError(null);
					return;
				}
				Log.i("ElleNix", "Restaurant: " + response);
				try {
					JSONObject json = new JSONObject(response);
					// The parsed detail replaces restaurant, so the current location id is saved
					// and put back to keep the cart on the same location.
					int location_id = restaurant.location_id;
					restaurant = ParserUtility.parserResDetail(json);
					restaurant.location_id = location_id;
					restaurant.hasInfo = true;
					// May find the location missing, clear the cart and set suspendLocation before
					// the menu is opened below.
					parserRestaurant();

					showHideCheckoutType(location_id);

					// Cached order info is refreshed only when the detail has a currency.
					if (!TextUtils.isEmpty(restaurant.getCurrency()))
						LOCDatabase.INSTANCE.updateInfoOrderRestaurant(id, restaurant.location_id, restaurant.getName(), restaurant.getThumbURL(), restaurant.isCanDelivery(), restaurant.getCurrency(), restaurant.getDeliveryFee(), restaurant.minDelivery);
					
					loadDishesRestaurant();
					
					loadListCoupon();
					
					// Set only when the user asked for the menu before detail info existed.
					if (loadLater){
						if (suspendLocation){
							moveRestaurant();
						}
						cartChanged = true;
						ItemActivity.restaurant = restaurant;
						Intent intent = new Intent(CartActivity.this, ItemActivity.class);
						intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_ORDER);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onError(null);
				}
			}
		};
		ServiceManager.getRetaurantDetailWithRetaurantID(id, callback);
	}


	/**
	 * Use the first location of the restaurant as the current one.
	 */
	private void moveRestaurant(){
		// Called when the current location is gone; the first listed location becomes current, so
		// the menu opens for a location that exists.
		if (restaurant == null || restaurant.listLocation.isEmpty())
			return;

		Location loc = restaurant.listLocation.get(0);

		restaurant.location_id = loc.id;
		restaurant.address = loc.address;
		restaurant.city = loc.city;
		restaurant.state = loc.state;
		restaurant.zipcode = loc.zipcode;
		restaurant.country = loc.country;
		restaurant.phone = loc.phone;
		restaurant.lat	= loc.lat;
		restaurant.lng	= loc.lng;
	}


	/**
	 * Copy the current location's details onto the restaurant, or clear the cart when the location is gone.
	 */
	private void parserRestaurant(){
		// With no locations, the cart rows for this location are deleted and the empty cart is
		// shown.
		if (restaurant == null || restaurant.listLocation == null || restaurant.listLocation.isEmpty()){
			suspendLocation = true;
			LOCDatabase.INSTANCE.removeAllOrderRestaurant(restaurant.id, restaurant.location_id);
			loadDishesRestaurant();
			Toast.makeText(CartActivity.this, "Restaurant location not found!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Presumed missing until a location with the current id is found.
		suspendLocation = true;
		for (Location loc : restaurant.listLocation) {
			if (loc.id == restaurant.location_id){
				suspendLocation = false;
				restaurant.address = loc.address;
				restaurant.city = loc.city;
				restaurant.state = loc.state;
				restaurant.zipcode = loc.zipcode;
				restaurant.country = loc.country;
				restaurant.phone = loc.phone;
				restaurant.lat	= loc.lat;
				restaurant.lng	= loc.lng;
				restaurant.hourParser = loc.hourParser;
				break;
			}
		}

		if (suspendLocation){
			LOCDatabase.INSTANCE.removeAllOrderRestaurant(restaurant.id, restaurant.location_id);
			loadDishesRestaurant();
			Toast.makeText(CartActivity.this, "Restaurant location not found!", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is -1, so the first check passes it through and the inner check drops other
		// negative codes.
		if (resultCode < 0){
			if(resultCode == RESULT_OK){
				cartChanged = true;
				loadDishesRestaurant();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		hideKeyboard();
		
		// Reloads every time the screen returns, so edits made in ItemActivity show up.
		loadDishesRestaurant();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when an existing instance is brought to the front by an intent.
		super.onNewIntent(intent);
		//Reload cart if have any change
		loadDishesRestaurant();
	}
	
	private void showEmptyCart(){
		// Null checks cover calls made before onCreate has built the list and footer.
		if (footerCart != null)
			footerCart.setVisibility(View.GONE);
		if (listViewCart != null)
			listViewCart.setVisibility(View.GONE);
		
		findViewById(R.id.empty_cart).setVisibility(View.VISIBLE);
	}
	private void hideEmptyCart(){
		if (footerCart != null)
			footerCart.setVisibility(View.VISIBLE);
		if (listViewCart != null)
			listViewCart.setVisibility(View.VISIBLE);
		findViewById(R.id.empty_cart).setVisibility(View.GONE);
	}
	
	
	public void showCoupon(View v){
		// Coupons are offered only once they have been fetched and the cart has lines.
		if (listCoupon.isEmpty() || listCart.isEmpty()){
			Toast.makeText(this, getString(R.string.coupon_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		final ArrayList<Coupon> list = new ArrayList<Coupon>();
		
		for (Coupon item : listCoupon) {
			// Leaves out coupons usable only on site and those rejected by compareDateCoupon for
			// their start date.
			if (!item.couponApplicable().equalsIgnoreCase(Coupon.CouponApplicable.Onsite.toString()) && DateUtil.compareDateCoupon(item.startdate)){
				// Clones keep changes made in the dialog off the objects in listCoupon.
				list.add(cloneCoupon(item));
			}
		}
		if (list.isEmpty()){
			Toast.makeText(this, getString(R.string.coupon_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		DialogCouponOption dialog = new DialogCouponOption(this, list, subTotalPriceValue, new QuestionCoupon() {
			
			@Override
			public void btnClick(Coupon item) {
				// A picked coupon must be accepted by the server first; a null choice removes the
				// coupon and recomputes.
				if (item != null){
					showLoadingView();
					requestCode(item);
				}
				else{
					usedCoupon = item;
					loadDishesRestaurant();
				}
			}
		});
		
		dialog.show();
	}
	
	private void loadListCoupon(){
		ServiceManager.getListCouponRestaurant(this, restaurant.id, restaurant.location_id, new AsyncCallback() {
			
			@Override
			public void onError(Exception e) {
				// Any failure hides the coupon section and ends the loading state.
				footerCart.findViewById(R.id.content_coupon_cart).setVisibility(View.GONE);
				hideLoadingView();
			}
			
			@Override
			public void onComplete(HttpResponse httpResponse) {
				
				if (httpResponse == null){
					onError(null);
					return;
				}
				
				if (TextUtils.isEmpty(httpResponse.getBodyAsString())){
					onError(null);
					return;
				}
				
				String response = httpResponse.getBodyAsString();
				
				Log.i("ElleNix", "Coupon: " + response);
				
				try {
					JSONObject json = new JSONObject(response);
					// Only a "success" status replaces listCoupon, and the coupon section shows
					// only if the list has entries.
					if (ParserUtility.getStringValue(json, "status").equals("success")){
						listCoupon = ParserUtility.parserCouponRestaurant(json.getJSONArray("result"), false);
						footerCart.findViewById(R.id.content_coupon_cart).setVisibility(listCoupon.isEmpty() ? View.GONE : View.VISIBLE);
						hideLoadingView();
					}
					else
						onError(null);
				} catch (JSONException e) {
					e.printStackTrace();
					onError(null);
				}
			}
		});
	}
	
	private void requestCode(final Coupon item){
		ServiceManager.requestPromoCode(this, item.id, new AsyncCallback() {
			
			@Override
			public void onError(Exception e) {
				// A rejected or failed request leaves no coupon applied.
				usedCoupon = null;
				loadDishesRestaurant();
				hideLoadingView();
			}
			
			@Override
			public void onComplete(HttpResponse httpResponse) {
				
				if (httpResponse == null || TextUtils.isEmpty(httpResponse.getBodyAsString())){
					onError(null);
					return;
				}
				
				try {
					JSONObject jsonRes 	= new JSONObject(httpResponse.getBodyAsString());
					if (ParserUtility.getStringValue(jsonRes, "status").equals("success")){
						for (Coupon c : listCoupon) {
							// item is a clone, so coupons are matched by id, and only the chosen
							// one is marked.
							c.isChecked = c.id == item.id;
						}
						usedCoupon = item;
						loadDishesRestaurant();
						hideLoadingView();
					}
					else
						onError(null);
				} catch (JSONException e) {
					e.printStackTrace();
					onError(null);
				}
			}
		});
	}
	
	/**
	 * Copy a coupon, or null when it cannot be cloned
	 * @param item
	 * @return
	 */
	private Coupon cloneCoupon(Coupon item){
		// Returns null when cloning throws CloneNotSupportedException.
		Coupon clone = null;
	    try {
	        clone = item.clone();
	    } catch (CloneNotSupportedException e) {
	        e.printStackTrace();
	    }
	    return clone;
	}

	private void showLoadingView(){
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	private void hideLoadingView(){
		findViewById(R.id.loading_view).setVisibility(View.GONE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for changes the manifest declares as handled here; other configuration changes
		// recreate the activity.
		onContentChanged();
	}
	
	private void hideKeyboard(){
		// Acts only when a view has focus. The window's soft-input mode is also set to stay hidden
		// afterwards.
		if (getCurrentFocus() != null){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
}
