/*
 * Shows the order total and lets the user choose cash or card payment, then moves the order on.
 * The factory fills the fields, onViewCreated reads the stored credentials and builds the view,
 * and each tap on a choice sets PAYMENT_TYPE and enables the process button. The process button's
 * click branches on that value. For cash, the fragment asks the server for a nonce, then submits
 * the order JSON with it; on success it clears the locally stored order items and returns to the
 * screen named by rootActivity. For card, it hands restaurant and order JSON to YourInfoActivity
 * through that class's static fields and starts it with the price and order type as extras.
 */
package com.ellenix.ui.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.FavoriteActivity;
import com.ellenix.ui.coupon.CouponManageActivity;
import com.ellenix.ui.order.OrdersActivity;
import com.ellenix.ui.order.YourInfoActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.NetworkUtil;
import com.ellenix.util.ParserUtility;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PaymentTypeFragment extends Fragment {

	/**
	 * user_id and secret_code come from AppPreferences in onViewCreated and go with both server
	 * calls; restaurant_id together with location_id selects which local order items are removed
	 * after a successful cash order.
	 */
	private String user_id, secret_code, restaurant_id;

	/**
	 * True gives the "Pay at Pickup" label and the "pick_up" order type; false gives "Pay at
	 * Delivery" and "deliver".
	 */
	private boolean pickup;

	/**
	 * Shown rounded through ParserUtility.roundDigitUp, but passed unrounded as the "total_price"
	 * extra on the card path.
	 */
	private double totalPrice;

	/**
	 * Order body sent by submitOrder on the cash path, or handed to YourInfoActivity on the card
	 * path.
	 */
	private JSONObject jsSubmit;

	// 1 = cash, 2 = credit card; -1 while nothing is selected
	private int PAYMENT_TYPE = -1;

	/**
	 * Matched against the Constants ROOT_ACTIVIY_* values after a cash order; any value matching
	 * none of them leads to RestaurantActivity.
	 */
	private int rootActivity = 0;

	private int location_id;

	/**
	 * Supplies the currency used to format the displayed total.
	 */
	private Restaurant restaurant;

	/**
	 * Only this factory sets the fields below, and the fragment is retained so that they outlive a
	 * rotation. A fragment the system makes with the default constructor, after the process was
	 * restored, has null jsSubmit and restaurant, and onViewCreated then closes the screen.
	 */
	public static PaymentTypeFragment newInstance(double total_price,
			JSONObject jsSubmit, int rootActivity, int location_id,
			String restaurant_id, Restaurant restaurant, boolean pickup) {
		PaymentTypeFragment mPaymentTypeFragment = new PaymentTypeFragment();
		mPaymentTypeFragment.totalPrice = total_price;
		mPaymentTypeFragment.jsSubmit = jsSubmit;
		mPaymentTypeFragment.rootActivity = rootActivity;
		mPaymentTypeFragment.location_id = location_id;
		mPaymentTypeFragment.restaurant_id = restaurant_id;
		mPaymentTypeFragment.restaurant = restaurant;
		mPaymentTypeFragment.pickup = pickup;
		mPaymentTypeFragment.setRetainInstance(true);
		return mPaymentTypeFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates without a parent, so the layout root's layout_* attributes are not resolved
		// against container; the lint warning for this is suppressed on the class.
		return inflater.inflate(R.layout.frag_payment_type, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (jsSubmit == null) {
			getActivity().finish();
			return;
		}

		// Read on every view creation, so a recreated view picks up the current stored values.
		secret_code = AppPreferences.INSTANCE.getSecretCode();
		user_id = AppPreferences.INSTANCE.getUserID();

		Log.i("ElleNix", "Payment: " + jsSubmit.toString());

		// Both steps call getView(), which is only non-null once onCreateView has returned, so
		// they must stay here rather than in onCreate.
		initView();

		setOnClickListner();
	}

	private void initView() {

		getView().findViewById(R.id.idBackHeader).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.idShopHeader).setVisibility(View.GONE);
		((TextView) getView().findViewById(R.id.restaurant_title))
				.setText(R.string.payment_title);
		Theme.setTypeface(
				(TextView) getView().findViewById(R.id.restaurant_title),
				Theme.Style.BOLD);
		Theme.setTypeface((TextView) getView().findViewById(R.id.payment_sales),
				Theme.Style.ARIAL);
		Theme.setTypeface(
				(TextView) getView().findViewById(R.id.payment_type_question),
				Theme.Style.NORMAL);
		Theme.setTypeface((Button) getView().findViewById(R.id.payment_process),
				Theme.Style.BOLD);

		((TextView) getView().findViewById(R.id.payment_sales))
				.setText(CurrencyUtil.getCurrencyPrice(
						restaurant.currency,
						ParserUtility.roundDigitUp(getActivity(), totalPrice)));

		((TextView) getView().findViewById(R.id.payment_cash_desc))
				.setText(String.format("%s", pickup ? "Pay at Pickup"
						: "Pay at Delivery"));
	}

	private void setOnClickListner() {

		getView().findViewById(R.id.payment_type_cash).setOnClickListener(
				new OnClickListener());
		getView().findViewById(R.id.payment_type_credit).setOnClickListener(
				new OnClickListener());
		getView().findViewById(R.id.payment_process).setOnClickListener(
				new OnClickListener());
		getView().findViewById(R.id.idBackHeader).setOnClickListener(
				new OnClickListener());
	}

	/**
	 * One class serves all four views and dispatches on the clicked view's id; each registration
	 * creates its own instance, but none holds state.
	 */
	private class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.payment_type_cash:
				// The button text tells the user what comes next: Submit sends the order now,
				// while next step opens the card details screen.
				PAYMENT_TYPE = 1;

				((Button) getView().findViewById(R.id.payment_process))
						.setEnabled(true);
				((Button) getView().findViewById(R.id.payment_process))
						.setText(R.string.submit);
				((LinearLayout) getView().findViewById(R.id.payment_type_cash))
						.setSelected(true);
				((LinearLayout) getView().findViewById(R.id.payment_type_credit))
						.setSelected(false);
				break;

			case R.id.payment_type_credit:
				PAYMENT_TYPE = 2;
				((Button) getView().findViewById(R.id.payment_process))
						.setEnabled(true);
				((Button) getView().findViewById(R.id.payment_process))
						.setText(R.string.nextstep);
				((LinearLayout) getView().findViewById(R.id.payment_type_cash))
						.setSelected(false);
				((LinearLayout) getView().findViewById(R.id.payment_type_credit))
						.setSelected(true);

				break;
			case R.id.payment_process:

				// While PAYMENT_TYPE is still -1 the click falls through both branches and does
				// nothing.
				if (PAYMENT_TYPE == 1) {
					submitNonce();
				} else if (PAYMENT_TYPE == 2) {
					paymentViaMercury();
				}
				break;
			case R.id.idBackHeader:

				getActivity().finish();
				break;
			}
		}
	}

	private void submitNonce() {

		// Without a connection only a toast is shown and the loading view is never displayed.
		if (NetworkUtil.hasConnection(getActivity())) {

			showLoading();

			// Every failure path inside this callback, whether a null response, an empty body or
			// bad JSON, routes to onError, which is what hides the loading view.
			ServiceManager.submitNonce(user_id, secret_code, new AsyncCallback() {

						@Override
						public void onComplete(HttpResponse httpResponse) {

							if (httpResponse != null) {

								String response = httpResponse.getBodyAsString();

								if (!TextUtils.isEmpty(response)) {

									Log.i("ElleNix", "Submit Nonce: "
											+ response);

									try {

										JSONObject jsObject = new JSONObject(
												response);

										// An empty nonce, or an absent one (getString throws
										// JSONException), lands in onError below.
										if (!TextUtils.isEmpty(jsObject
												.getString("nonce"))) {
											// The loading view stays visible across this second
											// request and is hidden by its callback.
											paymentViaCash(jsObject
													.getString("nonce"));
										} else {
											onError(null);
										}

									} catch (JSONException e) {
										onError(null);
									}

								} else {
									onError(null);
								}
							} else {
								onError(null);
							}
						}

						@Override
						public void onError(Exception e) {
							hideLoading();
							Toast.makeText(getActivity(), "Submit Failed!",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.error_no_network), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void paymentViaCash(String nonce) {

		Log.i("ElleNix", jsSubmit.toString());

		ServiceManager.submitOrder(user_id, secret_code, nonce, jsSubmit,
				new AsyncCallback() {

					@Override
					public void onComplete(HttpResponse httpResponse) {

						if (httpResponse != null) {

							String response = httpResponse.getBodyAsString();

							if (!TextUtils.isEmpty(response)) {

								Log.i("ElleNix", "Pay via Cash: "
										+ response);

								try {

									JSONObject jsObject = new JSONObject(
											response);

									// Any status other than "success" shows the server's
									// error_msg; if that key is absent, getString throws and the
									// catch below shows the connection error instead.
									if (jsObject.getString("status").equals(
											"success")) {

										// Local order items are removed only after the server
										// reports success, so a failed submit leaves the order in
										// place to be retried.
										LOCDatabase.INSTANCE
												.removeAllOrderRestaurant(
														restaurant_id,
														location_id);

										Toast.makeText(
												getActivity(),
												getString(R.string.success_submit),
												Toast.LENGTH_LONG).show();

										final Intent intent;
										// For example, when rootActivity equals
										// ROOT_ACTIVIY_ORDER, OrdersActivity is started with
										// FLAG_ACTIVITY_CLEAR_TOP. If it is already on the back
										// stack, the activities above it, including this one, are
										// finished.
										if (rootActivity == Constants.ROOT_ACTIVIY_FAVORITES) {
											intent = new Intent(getActivity(),
													FavoriteActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else if (rootActivity == Constants.ROOT_ACTIVIY_ORDER) {
											intent = new Intent(getActivity(),
													OrdersActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else if (rootActivity == Constants.ROOT_ACTIVIY_COUPON) {
											intent = new Intent(getActivity(),
													CouponManageActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										} else {
											// Fallback destination; the can_delivery extra is
											// always false here.
											intent = new Intent(getActivity(),
													RestaurantActivity.class);
											intent.putExtra("can_delivery",
													false);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
										}
									} else {
										Toast.makeText(getActivity(),
												jsObject.getString("error_msg"),
												Toast.LENGTH_LONG).show();
									}

									// Reached after both success and error statuses; JSON failures
									// skip it but hide the loading view through onError.
									hideLoading();
									
								} catch (JSONException e) {

									onError(null);
								}
							} else {
								onError(null);
							}
						} else {
							onError(null);
						}

					}

					@Override
					public void onError(Exception e) {

						hideLoading();
						Toast.makeText(getActivity(),
								getString(R.string.error_server_connection),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@SuppressWarnings("static-access")
	private void paymentViaMercury() {

		// These two values go through static fields rather than Intent extras, so they have to be
		// assigned before startActivity.
		YourInfoActivity.restaurant = restaurant;
		YourInfoActivity.jsSubmit = jsSubmit;

		Intent yourInfoIntent = new Intent(getActivity(), YourInfoActivity.class);
		yourInfoIntent.putExtra("order_type", pickup ? "pick_up" : "deliver");
		yourInfoIntent.putExtra("root_activity", rootActivity);
		// The "payment_now" extra is fixed on this path; the other extras carry the pickup choice,
		// the root screen and the unrounded total.
		yourInfoIntent.putExtra("payment_type", "payment_now");
		yourInfoIntent.putExtra("total_price", totalPrice);

		startActivity(yourInfoIntent);
	}

	private void showLoading() {

		// Covers the screen for the duration of the nonce and order requests.
		getView().findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	private void hideLoading() {

		getView().findViewById(R.id.loading_view).setVisibility(View.GONE);
	}
}
