/*
 * Shows one past order from the statically handed-in OrderDetail and lets the user re-order it
 * into the local cart; the screen has a header section, a section with the ordered dishes, their
 * extras and computed totals, and a client contact section. onCreate reads the cart currency
 * stored for the order's restaurant and location, then initOrderDetail fills the three sections.
 * The re-order button sends the dish ids to the server. On success, parserRestaurant rewrites the
 * restaurant fields on orderDetail, the returned dishes become hashOrderDish, and syncOrderHistory
 * reconciles each ordered dish against them, writes it to LOCDatabase and opens CartActivity. The
 * reOrder flag set there makes both back paths return RESULT_OK.
 */
package com.ellenix.ui.order;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailExtras;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.model.FactoryOrderStatus;
import com.ellenix.model.Option;
import com.ellenix.model.OptionInstance;
import com.ellenix.model.OrderDetail;
import com.ellenix.model.ReOrderDish;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.BaseActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.DateUtil;
import com.ellenix.util.ParserUtility;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {
	/**
	 * Static handoff: the caller must assign this before starting the activity. When it is null
	 * (the process was restarted since), onCreate finishes at once. The re-order flow also
	 * rewrites its restaurant fields and location in place.
	 */
	public static OrderDetail orderDetail;
	/**
	 * Server dishes looked up by ReOrderDish.getId() during syncOrderHistory; onclickReOrder
	 * replaces the whole map with the server reply.
	 */
	private HashMap<String, DishDetail> hashOrderDish;
	private String userID;
	private String secretCode;
	/**
	 * Currency already stored in the local cart for this restaurant and location, read once in
	 * onCreate; syncOrderHistory compares it with the currency from the re-order reply to decide
	 * whether the stored restaurant row is rewritten.
	 */
	private String currencyCurrent;
	/**
	 * Set only after syncOrderHistory succeeds; it makes backOnclick and onBackPressed report
	 * RESULT_OK to the caller.
	 */
	private boolean reOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_order_dishes);
		if (orderDetail == null) {
			finish();
			return;
		}

		initFont();

		// Starts empty and is replaced by the server's dishes before syncOrderHistory reads it.
		hashOrderDish = new HashMap<String, DishDetail>();
		hideLoading();

		userID = AppPreferences.INSTANCE.getUserID();
		secretCode = AppPreferences.INSTANCE.getSecretCode();
		findViewById(R.id.idShopHeader).setVisibility(View.GONE);
		// Both this lookup and onclickReOrder dereference orderDetail.location, so the handed-in
		// order must carry a location.
		currencyCurrent = LOCDatabase.INSTANCE.getCurrencyOrderRestaurant(
				orderDetail.getRestaurantId(), orderDetail.location.id);
		initOrderDetail();
	}

	private void initFont() {
		((TextView) findViewById(R.id.restaurant_title))
				.setText(R.string.title_re_order);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title),
				Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.btn_re_order),
				Theme.Style.BOLD);
	}

	/**
	 * Fills the order header with the restaurant name, paid badge, status, order date, order code,
	 * delivery or pickup time and location. Free text is HTML-escaped before it goes into the
	 * order_history_value_title format, because the formatted string is parsed by Html.fromHtml.
	 */
	private void initInfoOrderHistory() {

		String title = orderDetail.getRestaurantName();
		findViewById(R.id.order_details_is_paid).setVisibility(
				orderDetail.isPaid ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.restaurant_order_history))
				.setText(title);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_order_history),
				Theme.Style.MEDIUM);

		findViewById(R.id.total_cost_order_history).setVisibility(View.GONE);
		
		((TextView) findViewById(R.id.status_order_history))
				.setText(Html.fromHtml(String.format(
						getString(R.string.order_history_value_title),
						"Status: ", FactoryOrderStatus.getStatusOrderHistory(
						orderDetail.getStatus(), this))));
		Theme.setTypeface((TextView) findViewById(R.id.status_order_history),
				Theme.Style.NORMAL);

		((TextView) findViewById(R.id.order_date_order_history))
				.setText(Html.fromHtml(String.format(
						getString(R.string.order_history_value_title),
						"Order date: ", DateUtil.getStringTime(
								orderDetail.getOrderDate(), getDateFormat()))));
		Theme.setTypeface(
				(TextView) findViewById(R.id.order_date_order_history),
				Theme.Style.NORMAL);

		((TextView) findViewById(R.id.code_order_history)).setText(String
				.format(getString(R.string.order_id_code),
						orderDetail.getOrderCode()));
		Theme.setTypeface((TextView) findViewById(R.id.code_order_history),
				Theme.Style.BOLD);

		// Only the exact type "pick_up" gets the pickup icon and label; any other value is shown
		// as delivery. For ASAP deliveries the time is dropped: the date is formatted
		// month/day/year and " - ASAP" is appended.
		if (orderDetail.getOrderType().equals("pick_up")) {
			((ImageView) findViewById(R.id.delivery_order_history))
					.setImageResource(R.drawable.pickup_icon);
			((TextView) findViewById(R.id.delivery_time_order_history))
					.setText(Html.fromHtml(String.format(
							getString(R.string.order_history_value_title),
							"Pickup time: ", DateUtil.getStringTime(orderDetail.getOrderInfo().getDateDelevery(),getDateFormat()))));
		} else {
			((ImageView) findViewById(R.id.delivery_order_history))
					.setImageResource(R.drawable.delivery_icon);
			((TextView) findViewById(R.id.delivery_time_order_history))
					.setText(Html.fromHtml(String.format(
							getString(R.string.order_history_value_title),
							"Delivery time: ", DateUtil.getStringTime(orderDetail.getOrderInfo().getDateDelevery(), orderDetail.getOrderInfo().isAsap() ? "MM/dd/yyyy" : getDateFormat()) + (orderDetail.getOrderInfo().isAsap() ? " - ASAP" : ""))));
		}
		Theme.setTypeface(
				(TextView) findViewById(R.id.delivery_time_order_history),
				Theme.Style.NORMAL);

		// The location row and its divider are hidden together when the order has no location.
		findViewById(R.id.location_address_order_history).setVisibility(
				orderDetail.location != null ? View.VISIBLE : View.GONE);
		findViewById(R.id.divider_location_address_order_history)
				.setVisibility(
						orderDetail.location != null ? View.VISIBLE
								: View.GONE);
		if(orderDetail.location!=null)
		((TextView) findViewById(R.id.location_address_order_history))
				.setText(Html
						.fromHtml(String.format(
								getString(R.string.order_history_value_title),
								"Location: ",
								(TextUtils.htmlEncode(orderDetail.location.name
										+ " - "
										+ orderDetail.location
												.fullLocationAddress())))));
	}

	/**
	 * Inflates one row per ordered dish, each with its extras and instruction, then adds a footer
	 * with subtotal, coupon, tax, delivery and total when there is at least one dish. Prices here
	 * use the plain instance price, without the promotion check that getTotalCost applies.
	 */
	private void initCartDetail() {

		Theme.setTypeface(
				(TextView) findViewById(R.id.cart_detail_order_history),
				Theme.Style.MEDIUM);
		LinearLayout contentCart = (LinearLayout) findViewById(R.id.content_cart_detail_order_history);
		for (ReOrderDish order : orderDetail.getListReOrderDish()) {
			View v = getLayoutInflater().inflate(R.layout.cart_item_order_history, null);
			String instanceName = "";
			if (order.getInstatnceName() != null
					&& !TextUtils.isEmpty(order.getInstatnceName())) {
				instanceName = order.getInstatnceName();
			}
			// Yields "(name)" or an empty string, so a dish without an instance name is shown with
			// a trailing space after its name.
			String name = String.format("%s", TextUtils.isEmpty(instanceName) ? ""
					: "(" + instanceName + ")");

			((TextView) v.findViewById(R.id.cart_name)).setText(String.format(
					"%s %s", order.getName(), name));
			Theme.setTypeface((TextView) v.findViewById(R.id.cart_name), Theme.Style.NORMAL);
			((TextView) v.findViewById(R.id.total_amount_order_history))
					.setText(String.format("%s", order.getAmount()));
			
			v.findViewById(R.id.id_view_instruction).setVisibility(View.GONE);

			LinearLayout topicExtras = (LinearLayout) v
					.findViewById(R.id.toping_extra);
			// Unit cost is the instance price (empty counts as zero) plus extras. A per_option
			// group adds the price of each checked option for this dish instance; any other group
			// adds its modifierPrice once if at least one option is checked. Example: price 5.00,
			// a per_option group with checked 1.00 and 0.50, and a group with modifierPrice 2.00
			// and one checked option give 8.50.
			double cost = 0;
			if (TextUtils.isEmpty(order.getInstancePrice())) {
				cost = 0;
			} else
				cost = ParserUtility.doubleFromString(order.getInstancePrice());

			for (DishDetailExtras sub : order.getListExtras()) {
				if (sub.modifierType.equals(DishDetailExtras.ModifierType.per_option)) {
					for (Option option : sub.getListOption()) {
						if (option.isChecked()) {
							String priceOption = option
									.getPriceOption(order.getInstanceId());
							cost += (ParserUtility
									.doubleFromString(priceOption));
						}
					}
				} else {
					boolean isCheck = false;
					for (Option option : sub.getListOption()) {
						if (option.isChecked()) {
							isCheck = true;
							break;
						}
					}
					if (isCheck) {
						cost += sub.modifierPrice;
					}
				}
			}
			// The row price is quantity times unit cost; amount 2 and cost 8.50 show 17.00 in the
			// restaurant currency. An empty amount counts as zero.
			double amount = TextUtils.isEmpty(order.getAmount()) ? 0
					: ParserUtility.doubleFromString(order.getAmount());
			String costStr = CurrencyUtil.getCurrencyPrice(
					orderDetail.getRestaurantCurrency(), ParserUtility.roundDigitUp(this,
							amount * cost));
			((TextView) v.findViewById(R.id.total_price_order_history))
					.setText(costStr);
			Theme.setTypeface(
					(TextView) v.findViewById(R.id.total_price_order_history),
					Theme.Style.ARIAL);
			for (int i = 0; i < order.getListExtras().size(); i++) {
				DishDetailExtras sub = order.getListExtras().get(i);
				View v_ex = getLayoutInflater().inflate(R.layout.cart_extras_item, null);
				String title = sub.getName();
				// For per_modifiers groups the price appears on the group title, and only when it
				// is above zero; their option lines omit it. For other groups each option line
				// shows its own price, but only when the option has option instances.
				final boolean isPerModifiers = sub.modifierType.equals(DishDetailExtras.ModifierType.per_modifiers);
				if (isPerModifiers) {
					title += String.format(
							" %s",
							sub.modifierPrice > 0 ? "("
									+ CurrencyUtil.getCurrencyPrice(
											orderDetail.getRestaurantCurrency(),
											ParserUtility.roundDigitUp(this,sub.modifierPrice))
									+ ")" : "");
				}
				((TextView) v_ex.findViewById(R.id.cart_title_extras))
						.setText(title);
				Theme.setTypeface(
						(TextView) v_ex.findViewById(R.id.cart_title_extras),
						Theme.Style.NORMAL);
				for (int j = 0; j < sub.getListOption().size(); j++) {
					Option extra = sub.getListOption().get(j);
					View desc = getLayoutInflater().inflate( R.layout.cart_extras_item_desc, null);
					String price = "";
					if (extra.getListOptionInstance() != null
							&& !extra.getListOptionInstance().isEmpty()) {
						String priceOption = extra
								.getPriceOption(order.getInstanceId());
						priceOption = CurrencyUtil.getCurrencyPrice(
								orderDetail.getRestaurantCurrency(),
								priceOption);
						price = " (" + priceOption + ")";
					}
					Theme.setTypeface(
							(TextView) desc
									.findViewById(R.id.cart_title_extras_sub),
							Theme.Style.NORMAL);
					((TextView) desc.findViewById(R.id.cart_title_extras_sub))
							.setText(extra.getName() + " "
									+ (isPerModifiers ? "" : price));
					((LinearLayout) v_ex.findViewById(R.id.cart_desc_extras))
							.addView(desc);
				}
				topicExtras.addView(v_ex);
			}
			// A non-empty instruction is appended as one more extras line under the dish.
			if (!TextUtils.isEmpty(order.getInstruction())) {
				View t_ex = getLayoutInflater().inflate(R.layout.cart_extras_item, null);
				((TextView) t_ex.findViewById(R.id.cart_title_extras))
						.setText(String.format("%s: %s",
								getString(R.string.order_instruction),
								order.getInstruction()));
				Theme.setTypeface((TextView) t_ex.findViewById(R.id.cart_title_extras), Theme.Style.NORMAL);
				topicExtras.addView(t_ex);
			}
			contentCart.addView(v);
		}
		// An order without dishes gets no footer at all.
		if (!orderDetail.getListReOrderDish().isEmpty()) {
			View footerCart = getLayoutInflater().inflate(
					R.layout.footer_list_cart_order_history,
					null);
			contentCart.addView(footerCart);
			// The delivery fee comes from the restaurant fee string. Pick-up orders force it to
			// zero and hide its row, so it adds nothing to the total.
			double delivery = 0;
			if (!TextUtils.isEmpty(orderDetail.getRestaurantFee()))
				delivery = ParserUtility.doubleFromString(orderDetail.getRestaurantFee());
			
			if (orderDetail.getOrderType().equals("pick_up")) {
				delivery = 0;
				footerCart.findViewById(R.id.ll_delivery_content).setVisibility(View.GONE);
				footerCart.findViewById(R.id.line_delivery_content).setVisibility(View.GONE);
			} else {
				footerCart.findViewById(R.id.ll_delivery_content).setVisibility(View.VISIBLE);
				footerCart.findViewById(R.id.line_delivery_content).setVisibility(View.VISIBLE);
			}
		  	// Repeats the unit-cost rule for every dish to sum subtotal and tax; tax is taken per
		  	// dish from that dish's own percentage. Example: amount 2, cost 6.50 and tax 8 add
		  	// 13.00 to the subtotal and 1.04 to the tax.
		  	double tax = 0,subtotalUnDiscount = 0;
		  	for (ReOrderDish order : orderDetail.getListReOrderDish()) {
		  		double cost = 0;
				if (TextUtils.isEmpty(order.getInstancePrice())) {
					cost = 0;
				} else
					cost = ParserUtility.doubleFromString(order.getInstancePrice());
					for (DishDetailExtras sub : order.getListExtras()) {
						if (sub.modifierType.equals(DishDetailExtras.ModifierType.per_option)) {
							for (Option option : sub.getListOption()) {
								if (option.isChecked()) {
									String priceOption = option.getPriceOption(order.getInstanceId());
									cost += (ParserUtility.doubleFromString(priceOption));
								}
							}
						} else {
							boolean isCheck = false;
							for (Option option : sub.getListOption()) {
								if (option.isChecked()) {
									isCheck = true;
									break;
								}
							}
							if (isCheck) {
								cost += sub.modifierPrice;
							}
						}
					}
					subtotalUnDiscount += (TextUtils.isEmpty(order.getAmount()) ? 0 : ParserUtility.doubleFromString(order.getAmount())) * cost;
					tax += (TextUtils.isEmpty(order.getAmount()) ? 0 : ParserUtility.doubleFromString(order.getAmount())) * cost * order.tax/ 100; 
			}
		  	// discountType 0 means discount is a percentage of the subtotal; any other value is a
		  	// fixed amount. Example: subtotal 20.00 with discount 10 gives a 2.00 coupon for type
		  	// 0 and 10.00 otherwise.
		  	double coupon = 0;
			if(orderDetail.discountType == 0){
				coupon = subtotalUnDiscount * orderDetail.discount / 100;
			}else {
				coupon = orderDetail.discount;
			}
			// The coupon is rounded before the total is formed, so the total subtracts the same
			// rounded coupon that is displayed: 20.00 + 1.60 tax + 3.00 delivery - 2.00 = 22.60.
			coupon = ParserUtility.doubleFromString(ParserUtility.roundDigitUp(this, coupon));
			double total = subtotalUnDiscount + tax + delivery  - coupon;
			String priceStr = CurrencyUtil.getCurrencyPrice(
					orderDetail.getRestaurantCurrency(), ParserUtility.roundDigitUp(this, subtotalUnDiscount));
			((TextView) footerCart.findViewById(R.id.id_subtotal_price))
					.setText(priceStr);
			
			// The minus sign is prefixed only for a positive coupon.
			priceStr = CurrencyUtil.getCurrencyPrice(
					orderDetail.getRestaurantCurrency(), String.format("%s", ParserUtility.roundDigitUp(this, coupon)));
			((TextView) footerCart.findViewById(R.id.id_coupon_price))
					.setText((coupon > 0 ? "-" : "")+ priceStr);
			
			priceStr = CurrencyUtil.getCurrencyPrice(
					orderDetail.getRestaurantCurrency(), ParserUtility.roundDigitUp(this, tax));
			((TextView) footerCart.findViewById(R.id.id_tax_price))
					.setText(priceStr);
			
			priceStr = CurrencyUtil.getCurrencyPrice(
					orderDetail.getRestaurantCurrency(), ParserUtility.roundDigitUp(this, delivery));
			((TextView) footerCart.findViewById(R.id.id_delivery_price))
					.setText(priceStr);
			
			priceStr = CurrencyUtil.getCurrencyPrice(
					orderDetail.getRestaurantCurrency(), ParserUtility.roundDigitUp(this, total));
			((TextView) footerCart.findViewById(R.id.id_total_price))
					.setText(priceStr);
			
			((TextView)footerCart.findViewById(R.id.id_coupon_title)).setText(String.format("%s (%s)", getString(R.string.coupon),
					(orderDetail.discountType == 0) ? ParserUtility.roundDigitUp(this, orderDetail.discount)+ "%" : CurrencyUtil.getCurrencyPrice(orderDetail.getRestaurantCurrency(), ParserUtility.roundDigitUp(this, orderDetail.discount))));
			
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_subtotal_price), Theme.Style.ARIAL);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_coupon_price), Theme.Style.ARIAL);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_tax_price), Theme.Style.ARIAL);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_delivery_price), Theme.Style.ARIAL);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_total_price), Theme.Style.ARIAL);
			
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_subtotal_title), Theme.Style.MEDIUM);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_coupon_title), Theme.Style.MEDIUM);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_tax_title), Theme.Style.MEDIUM);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_delivery_title), Theme.Style.MEDIUM);
			Theme.setTypeface((TextView) footerCart.findViewById(R.id.id_total_title), Theme.Style.MEDIUM);
			
			// The coupon row and its divider show only for a nonzero discount.
			findViewById(R.id.content_coupon).setVisibility(orderDetail.discount != 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.divider_coupon).setVisibility(orderDetail.discount != 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Fills the client section from orderInfo: name, joined address, phone and email; name,
	 * address and email are HTML-escaped before Html.fromHtml.
	 */
	private void initClientInfo() {
		Theme.setTypeface(
				(TextView) findViewById(R.id.client_order_history),
				Theme.Style.MEDIUM);
		((TextView) findViewById(R.id.name_order_history))
				.setText(Html.fromHtml(String.format(
						getString(R.string.order_history_value_title),
						"Name: ",
						TextUtils.htmlEncode(orderDetail.getOrderInfo()
								.getFullName()))));
		Theme.setTypeface((TextView) findViewById(R.id.name_order_history),
				Theme.Style.NORMAL);

		// Address parts are joined with ", " and empty parts are skipped, so parts A, empty, C
		// give "A, C"; if every part is empty the Address value is empty.
		String address = "";
		if (!TextUtils.isEmpty(orderDetail.getOrderInfo().getAddress())) {
			address += orderDetail.getOrderInfo().getAddress();
		}
		if (!TextUtils.isEmpty(orderDetail.getOrderInfo().getCity())) {
			if (!TextUtils.isEmpty(address))
				address += ", " + orderDetail.getOrderInfo().getCity();
			else
				address += orderDetail.getOrderInfo().getCity();
		}
		if (!TextUtils.isEmpty(orderDetail.getOrderInfo().getState())) {
			if (!TextUtils.isEmpty(address))
				address += ", " + orderDetail.getOrderInfo().getState();
			else
				address += orderDetail.getOrderInfo().getState();
		}
		if (!TextUtils.isEmpty(orderDetail.getOrderInfo().getZipCode())) {
			if (!TextUtils.isEmpty(address))
				address += ", " + orderDetail.getOrderInfo().getZipCode();
			else
				address += orderDetail.getOrderInfo().getZipCode();
		}
		if (!TextUtils.isEmpty(orderDetail.getOrderInfo().getCountry())) {
			if (!TextUtils.isEmpty(address))
				address += ", " + orderDetail.getOrderInfo().getCountry();
			else
				address += orderDetail.getOrderInfo().getCountry();
		}
		((TextView) findViewById(R.id.address_order_history))
				.setText(Html.fromHtml(String.format(
						getString(R.string.order_history_value_title),
						"Address: ", TextUtils.htmlEncode(address))));
		Theme.setTypeface((TextView) findViewById(R.id.address_order_history),
				Theme.Style.NORMAL);

		((TextView) findViewById(R.id.phone_order_history))
				.setText(Html.fromHtml(String.format(
						getString(R.string.order_history_value_title),
						"Phone: ", ParserUtility.invalidPhoneNumber(orderDetail.getOrderInfo()
								.getPhone()))));
		Theme.setTypeface((TextView) findViewById(R.id.phone_order_history),
				Theme.Style.NORMAL);

		((TextView) findViewById(R.id.email_order_history))
				.setText(Html.fromHtml(String.format(
						getString(R.string.order_history_value_title),
						"Email: ", TextUtils.htmlEncode(orderDetail.getOrderInfo()
								.getEmail()))));
		Theme.setTypeface((TextView) findViewById(R.id.email_order_history),
				Theme.Style.NORMAL);
	}

	private void initOrderDetail() {
		initInfoOrderHistory();
		initCartDetail();
		initClientInfo();
	}

	/**
	 * Sends the ids of all ordered dishes, with the restaurant and location id, and handles the
	 * reply in the callback. Every handled path of the callback hides the loading indicator shown
	 * here.
	 */
	public void onclickReOrder(View v) {
		showLoading();
		JSONArray dishes = new JSONArray();
		for (ReOrderDish re : orderDetail.getListReOrderDish()) {
			dishes.put(re.getId());
		}

		ServiceManager.reOrderDishes(userID, secretCode, orderDetail.getRestaurantId(), dishes, orderDetail.location.id, new AsyncCallback() {

			@Override
			public void onComplete(HttpResponse httpResponse) {
				// A null response is routed to onError, which hides loading and shows the network
				// error.
				if (httpResponse == null) {
					onError(null);
					return;
				}
				String content = httpResponse.getBodyAsString();
				Log.i("ElleNix", content + " Update");
				try {
					JSONObject obj = new JSONObject(content);
					// The reply needs status "success" and a result object; otherwise the server's
					// error_msg is shown. A missing key throws JSONException, which is reported as
					// a network error.
					if (obj.getString("status").equals("success")) {
						JSONObject jsResult = obj.getJSONObject("result");
						JSONArray jsDishes = ParserUtility.getJsonArray(jsResult, "dishes");
						// With an empty dishes array only the msg_re_order_dish toast is shown,
						// and orderDetail and the cart are left untouched.
						if (jsDishes.length() > 0) {
							// parserRestaurant must run before syncOrderHistory, because the sync
							// writes the freshly parsed name, fee, currency and location into the
							// local database.
							parserRestaurant(content);
							hashOrderDish = ParserUtility.compareOrderDishes(jsDishes);
							syncOrderHistory();
						} else
							Toast.makeText(OrderDetailsActivity.this, getResources().getString(R.string.msg_re_order_dish), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(OrderDetailsActivity.this, obj.getString("error_msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(OrderDetailsActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
				}
				hideLoading();
			}

			// Handles transport errors and null responses; no order or cart state is changed.
			@Override
			public void onError(Exception e) {
				hideLoading();
				Toast.makeText(OrderDetailsActivity.this, OrderDetailsActivity.this.getString(R.string.error_network_connection),
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Parses the whole reply again and copies the restaurant fields and its location onto the
	 * static orderDetail, so the new values outlive this activity. The delivery flag and
	 * restaurantDelivery are both set from can_deliver.
	 */
	private void parserRestaurant(String content) throws JSONException {
		JSONObject obj = new JSONObject(content);
		if (obj.getString("status").equals("success")) {
			JSONObject jsResult = obj.getJSONObject("result");
			JSONObject jsRestaurant = jsResult.getJSONObject("restaurant");
			orderDetail.setRestaurantName(ParserUtility.getStringValue(jsRestaurant, "name"));
			orderDetail.setRestaurantFee(ParserUtility.getStringValue(jsRestaurant, "delivery_fee"));
			orderDetail.restaurantMinDelivery = ParserUtility.getFloatValue(jsRestaurant,"min_delivery_fee");
			orderDetail.setRestaurantTax(ParserUtility.getStringValue(jsRestaurant, "tax"));
			orderDetail.setDelivery(ParserUtility.getStringValue(jsRestaurant, "can_deliver"));
			orderDetail.setRestaurantThumb(ParserUtility.getStringValue(jsRestaurant, "thumb"));
			orderDetail.setRestaurantCurrency(ParserUtility.getStringValue(
					jsRestaurant, "currency"));
			orderDetail.setRestaurantDelivery(ParserUtility.getStringValue(
					jsRestaurant, "can_deliver"));
			JSONObject jsLocation = jsRestaurant.getJSONObject("location");
			if (jsLocation != null) {
				// The location is replaced by a new object, and its id is then used for the cart
				// database lookups and for CartActivity.
				com.ellenix.model.Location loc = new com.ellenix.model.Location();
				loc.id = ParserUtility.getIntergerValue(jsLocation, "id");
				loc.name = ParserUtility.getStringValue(jsLocation, "name");
				loc.phone = ParserUtility.getStringValue(jsLocation, "phone");
				loc.address = ParserUtility.getStringValue(jsLocation, "address");
				loc.city = ParserUtility.getStringValue(jsLocation, "city");
				loc.state = ParserUtility.getStringValue(jsLocation, "state");
				loc.zipcode = ParserUtility.getStringValue(jsLocation, "zipcode");
				loc.country = ParserUtility.getStringValue(jsLocation, "country");
				loc.lat = ParserUtility.getDoubleValue(jsLocation, "lat");
				loc.lng = ParserUtility.getDoubleValue(jsLocation, "long");
				orderDetail.location = loc;
			}
		}
	}

	/**
	 * Reconciles the old order with the server's current dishes in four passes, each skipping
	 * dishes already marked broken. The passes mark dishes the server no longer returns, mark
	 * dishes whose ordered instance is gone, refresh instance data and drop vanished extras, then
	 * refresh option prices and write each remaining dish into the local cart. Broken dishes stay
	 * in orderDetail but are never added to the cart.
	 */
	private void syncOrderHistory() {
		// Reassigned for each remaining dish, so after the loop it holds the result for the last
		// dish written; with no remaining dish it stays false and CartActivity is not opened.
		boolean isSuccess = false;
		for (ReOrderDish re : orderDetail.getListReOrderDish()) {
			DishDetail dishDetail = hashOrderDish.get(re.getId());
			if (dishDetail == null) {
				re.setBreaked(true);
				continue;
			}
		}
		for (ReOrderDish re : orderDetail.getListReOrderDish()) {
			if (!re.isBreaked()) {
				DishDetail dishDetail = hashOrderDish.get(re.getId());
				boolean isCheckInstance = false;
				// dishDetail is non-null here because the first pass already marked every dish
				// that is absent from hashOrderDish.
				for (DishDetailInstance instance : dishDetail.getListDishInstances()) {
					if (instance.getId().equals(re.getInstanceId())) {
						isCheckInstance = true;
						break;
					}
				}

				if (!isCheckInstance) {
					re.setBreaked(true);
					continue;
				}
			}
		}
		for (ReOrderDish re : orderDetail.getListReOrderDish()) {
			if (!re.isBreaked()) {
				DishDetail dishDetail = hashOrderDish.get(re.getId());
				// The current instance name, price, promotion price and promotion date replace the
				// stored ones, so the cart is priced at the server's present values.
				re.setDishDetailJson(dishDetail.getJsonDetail());

				for (DishDetailInstance instance : dishDetail.getListDishInstances()) {
					if (instance.getId().equals(re.getInstanceId())) {
						re.setInstatnceName(instance.getName());
						re.setInstancePrice(instance.getPrice());
						re.setInstancePricePromtion(instance.getPromotion_price());
						re.setInstancePromtionDate(instance.getExpiration_date());
						break;
					}
				}
				// drop extras that the dish no longer offers
				Iterator<DishDetailExtras> exIterator = re.getListExtras().iterator();
				while (exIterator.hasNext()) {
					DishDetailExtras ex = exIterator.next();
					boolean isCheck = false;
					for (DishDetailExtras dishEx : dishDetail.getListDishExtras()) {
						if (ex.getId().equals(dishEx.getId())) {
							isCheck = true;
							break;
						}
					}
					if (!isCheck) {
						exIterator.remove();
					}
				}
			}
		}
		for (ReOrderDish re : orderDetail.getListReOrderDish()) {
			if (!re.isBreaked()) {
				DishDetail dishDetail = hashOrderDish.get(re.getId());
				for (DishDetailExtras ex : re.getListExtras()) {
					for (DishDetailExtras dishEx : dishDetail.getListDishExtras()) {
						if (ex.getId().equals(dishEx.getId())) {
							// For each option still offered, the price of its first option
							// instance is reset to the option's default price and then replaced by
							// the server price of the instance with the same instance id, if there
							// is one. Options no longer offered are unchecked, so they add no
							// price and jsonExtras leaves them out. Each stored option must hold
							// at least one option instance.
							for (Option op : ex.getListOption()) {
								boolean isCheck = false;
								for (Option opDish : dishEx.getListOption()) {
									if (op.getId().equals(opDish.getId())) {
										isCheck = true;
										op.defaultPrice = opDish.defaultPrice;
										op.getListOptionInstance().get(0).setPrice(String.valueOf(op.defaultPrice));
										for (OptionInstance opIn : opDish.getListOptionInstance()) {
											if (opIn.getId_instance().equals(op.getListOptionInstance().get(0).getId_instance())) {
												op.getListOptionInstance().get(0).setPrice(opIn.getPrice());
												break;
											}
										}
										break;
									} 
								}
								if (!isCheck) {
									op.setChecked(false);
								}
							}
							break;
						}
					}
				}
				// Stored restaurant info is rewritten only when a currency was stored and differs
				// from the new one; otherwise this step counts as success.
				if (!TextUtils.isEmpty(currencyCurrent)
						&& !currencyCurrent.equals(orderDetail.getRestaurantCurrency())) {
					isSuccess = LOCDatabase.INSTANCE.updateInfoOrderRestaurant(
							orderDetail.getRestaurantId(),
							orderDetail.location.id,
							orderDetail.getRestaurantName(),
							orderDetail.getRestaurantThumb(),
							orderDetail.isRestaurantDelivery(),
							orderDetail.getRestaurantCurrency(),
							ParserUtility.doubleFromString(orderDetail.getRestaurantFee()),
							orderDetail.restaurantMinDelivery);
				} else {
					isSuccess = true;
				}
				if (isSuccess) {
					// A -1 from getIdOrderRestaurant is handled as no cart row for this restaurant
					// and location, so one is created, with pickup or delivery mode taken from the
					// order type. A -1 from that insert counts as failure.
					int idResCart = LOCDatabase.INSTANCE.getIdOrderRestaurant(orderDetail.getRestaurantId(), orderDetail.location.id);
					if (idResCart == -1) {
						idResCart = LOCDatabase.INSTANCE.addOrderRestaurant(
								orderDetail.getRestaurantId(),
								orderDetail.getRestaurantName(),
								orderDetail.location.id,
								orderDetail.location.shortLocationAddress(),
								ParserUtility.doubleFromString(orderDetail.getRestaurantFee()),
								orderDetail.restaurantMinDelivery,
								orderDetail.getRestaurantCurrency(),
								orderDetail.getRestaurantThumb(),
								orderDetail.isDelevery(),orderDetail.getOrderType().equals("pick_up") ? Constants.PICK_UP : Constants.DELIVERY);
					}
					if (idResCart != -1) {
						// Stores the dish with its promotion-aware unit cost from getTotalCost and
						// its checked extras from jsonExtras.
						isSuccess = LOCDatabase.INSTANCE.addOrderFood(idResCart,
								re.getId(), re.getAmount(),
								String.valueOf(getTotalCost(re)),
								re.getInstancePricePromtion(), re.tax,
								re.getInstanceId(),
								jsonExtras(re).toString(),
								re.getDishDetailJson(),
								re.getInstruction());
					} else {
						isSuccess = false;
					}
				}
			}
		}
		hideLoading();
		if (isSuccess) {
			reOrder = true;
			// CartActivity.restaurant is a static handoff and is set before the intent is started.
			Restaurant restaurant = new Restaurant();
			restaurant.id = orderDetail.getRestaurantId();
			restaurant.location_id = orderDetail.location.id;
			restaurant.name = orderDetail.getRestaurantName();
			restaurant.canDelivery = orderDetail.isDelevery();
			restaurant.hasInfo = false;
			CartActivity.restaurant = restaurant;
			Intent i = new Intent(this, CartActivity.class);
			// bring an already running cart screen to the front
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("root_activity", Constants.ROOT_ACTIVIY_ORDER);
			i.putExtra("restaurant_name", orderDetail.getRestaurantName());
			startActivity(i);
		}
	}

	/**
	 * Cart unit cost is the promotion price when DateUtil.isStatisPromotion accepts the promotion
	 * date and a promotion price exists, otherwise the instance price (empty counts as zero).
	 * Extras are added by the same rule as in initCartDetail. Example: price 10.00 with an active
	 * 8.00 promotion and one checked per_option at 1.50 gives 9.50.
	 */
	private double getTotalCost(ReOrderDish re) {
		double cost = 0;
		if (DateUtil
				.isStatisPromotion(re.getInstancePromtionDate())) {
			if (re.getInstancePricePromtion() != null
					&& !TextUtils.isEmpty(re.getInstancePricePromtion())) {
				cost = ParserUtility.doubleFromString(re
						.getInstancePricePromtion());
			} else {
				if (TextUtils.isEmpty(re.getInstancePrice())) {
					cost = 0;
				} else
					cost = ParserUtility.doubleFromString(re.getInstancePrice());
			}
		} else {
			if (TextUtils.isEmpty(re.getInstancePrice())) {
				cost = 0;
			} else
				cost = ParserUtility
						.doubleFromString(re.getInstancePrice());
		}
		for (int i = 0; i < re.getListExtras().size(); i++) {
			DishDetailExtras sub = re.getListExtras().get(i);
			if (sub.modifierType.equals(DishDetailExtras.ModifierType.per_option)) {
				for (int j = 0; j < sub.getListOption().size(); j++) {
					if (sub.getListOption().get(j).isChecked()) {
						String priceOption = sub.getListOption().get(j)
								.getPriceOption(re.getInstanceId());
						cost += ParserUtility.doubleFromString(priceOption);
					}
				}
			} else {
				boolean isCheck = false;
				for (int j = 0; j < sub.getListOption().size(); j++) {
					if (sub.getListOption().get(j).isChecked()) {
						isCheck = true;
						break;
					}
				}
				if (isCheck) {
					cost += sub.modifierPrice;
				}
			}
		}
		return cost;
	}

	/**
	 * Builds one object per checked option, holding the group id, the option id and the id of its
	 * first option instance. Unchecked options, including those unchecked by syncOrderHistory, are
	 * left out. A put failure is logged, and the object, possibly incomplete, is still added.
	 */
	private JSONArray jsonExtras(ReOrderDish re) {
		JSONArray jsArrExtras = new JSONArray();
		for (DishDetailExtras ex : re.getListExtras()) {
			for (int i = 0; i < ex.getListOption().size(); i++) {
				if (ex.getListOption().get(i).isChecked()) {
					JSONObject jsObj = new JSONObject();
					try {
						jsObj.put("id_extras",ex.getId());
						jsObj.put("id_option", ex.getListOption().get(i).getId());
						jsObj.put("id_option_instance", ex.getListOption()
								.get(i).getListOptionInstance().get(0)
								.getId_instance());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsArrExtras.put(jsObj);
				}
			}
		}
		return jsArrExtras;
	}

	/**
	 * After a successful re-order both back paths return RESULT_OK with an empty intent; otherwise
	 * no result is set before finishing.
	 */
	public void backOnclick(View v) {
		if (reOrder) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (reOrder) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	public void onClickPopup(View view) {
		findViewById(R.id.pop_up_instruction).setVisibility(
				View.GONE);
	}

	/**
	 * Android calls this for configuration changes the activity handles itself, so the activity is
	 * not recreated; onContentChanged is fired again on the existing view.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onContentChanged();
	}
	
	/**
	 * Day-first with a 24-hour clock when the device uses 24-hour time, otherwise month-first with
	 * a 12-hour clock and AM/PM marker. It is used for order, pickup and non-ASAP delivery times.
	 */
	private String getDateFormat() {
		return android.text.format.DateFormat
				.is24HourFormat(this) ? "dd/MM/yyyy HH:mm"
				: "MM/dd/yyyy hh:mm a";
	}

}
