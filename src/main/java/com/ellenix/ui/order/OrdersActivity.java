/*
 * Shows the user's orders as an expandable list with up to two groups. The current group is
 * totalled from cart rows stored in the local database for each restaurant location, and the
 * history group is fetched from the server. loadListOrder rebuilds both groups in the shared
 * listOrder list that the adapter displays. It runs on create, on pull-to-refresh, on adapter
 * callbacks, on a new intent and when a started activity returns RESULT_OK. Tapping an order hands
 * data to the next screen through a static field on that activity, and onResume turns order-update
 * extras on the intent into a dialog offering to dial the restaurant.
 */
package com.ellenix.ui.order;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.adapter.OrderAdapter;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.Cart;
import com.ellenix.model.GroupOrder;
import com.ellenix.model.Order;
import com.ellenix.model.OrderDetail;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.HomeActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.ellenix.util.NetworkUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.view.dialog.DialogQuestion;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersActivity extends ExpandableListActivity {
	/**
	 * userID and secretCode are read once in onCreate and used only by getOrderDetail, while
	 * loadListOrder reads both from AppPreferences again on each call.
	 */
	private String userID;

	private String secretCode;

	/**
	 * The adapter is built on this list object, and it is only assigned in onCreate, so groups are
	 * added and removed in place and then notifyDataSetChanged is called.
	 */
	private List<GroupOrder> listOrder;

	/**
	 * Reused across loads: it is cleared and refilled from the local database, then wrapped in a
	 * new current group.
	 */
	private List<Order> listOrderCurrent;

	/**
	 * Reassigned to the parsed server list on each successful response, and that list becomes the
	 * children of the new history group.
	 */
	private List<Order> listOrderHistory;

	private PullToRefreshExpandableListView listViewOrder;

	private OrderAdapter orderAdapter;

	/**
	 * Inflated once in initHeader and attached as the list's empty view only the first time a load
	 * ends with no groups.
	 */
	private View emptyView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_order);
		initHeader();
		userID = AppPreferences.INSTANCE.getUserID();
		secretCode = AppPreferences.INSTANCE.getSecretCode();

		listOrder = new ArrayList<GroupOrder>();
		listOrderCurrent = new ArrayList<Order>();
		listOrderHistory = new ArrayList<Order>();

		Button localRestaurantBtn = (Button) findViewById(R.id.btn_local_restaurant);
		Theme.setTypeface(localRestaurantBtn, Theme.Style.BOLD);

		listViewOrder = (PullToRefreshExpandableListView) findViewById(R.id.list_order);

		// Orders adapter
		orderAdapter = new OrderAdapter(this, listOrder);
		orderAdapter.onActionItemClickOrder(new OrderAdapter.onActionToCart() {

			@Override
			public void onRefreshLocalRestaurant(boolean isDeleteOrder) {
				// isDeleteOrder true makes the reload end with a removal-success toast, except
				// when the server call fails.
				loadListOrder(isDeleteOrder);
			}

			@Override
			public void onItemClickOrder(Order order) {
				if (order.getType().equals(Order.OrderType.History)) {
					getOrderDetail(order.getId());
				} else {
					// A current order exists only locally, so a Restaurant is assembled from the
					// order's id, location, name and delivery flag, with hasInfo set false.
					Restaurant restaurant = new Restaurant();
					restaurant.id = order.getRestaurant_id();
					restaurant.location_id = order.location_id;
					restaurant.name = order.getNameRes();
					restaurant.canDelivery = order.isDelever();
					restaurant.hasInfo = false;

					// The restaurant is handed over through this static field rather than the
					// intent, so it must be assigned before the activity starts.
					CartActivity.restaurant = restaurant;

					Intent intent = new Intent(getApplicationContext(),
							CartActivity.class);
					intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_ORDER);
					// Request code 0 is shared with getOrderDetail, and onActivityResult ignores
					// it, reloading on any RESULT_OK.
					startActivityForResult(intent, 0);
				}
			}
		});

		setListAdapter(orderAdapter);

		loadListOrder(false);

		// Pull-to-refresh reloads both groups without the deletion toast, and every branch of
		// loadListOrder calls onRefreshComplete to stop the indicator.
		listViewOrder
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableListView> refreshView) {
						loadListOrder(false);
					}
				});
	}

	/**
	 * When an id extra is present, this shows the dialog and reloads. Status 0 or 2 counts as an
	 * update, and any other value, including the -1 default for a missing status, does not. The
	 * extras are removed afterwards so a later onResume with the same intent does not show the
	 * dialog again.
	 */
	private void getOrderInformation() {
		String orderId = getIntent().getStringExtra("id");

		int status = getIntent().getIntExtra("status", -1);

		String restaurantPhone = getIntent().getStringExtra(
				"phone");

		String description = getIntent().getStringExtra(
				"description");

		if (!TextUtils.isEmpty(orderId)) {
			boolean isUpdate = (status == 0 || status == 2);

			showDialogPushNotification(isUpdate, description, restaurantPhone);

			loadListOrder(false);
		}

		getIntent().removeExtra("id");
		getIntent().removeExtra("status");
		getIntent().removeExtra("phone");
		getIntent().removeExtra("description");
	}

	/**
	 * The OK button dials restaurantPhone, and the cancel callback does nothing here.
	 */
	private void showDialogPushNotification(boolean isUpdate,
			String description, final String restaurantPhone) {
		DialogQuestion dialog = new DialogQuestion(OrdersActivity.this,
				!isUpdate, description, getString(R.string.btn_call),
				getString(R.string.btn_cancel), new DialogQuestion.QuestionListener() {

					@Override
					public void btnOkClick() {
						callOnclick(restaurantPhone);
					}

					@Override
					public void btnCancleClick() {

					}
				});
		dialog.show();
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in rather than placing the call. Any
	 * failure to start it, such as no app handling the intent, is only logged, and a null phone
	 * yields the uri "tel:null".
	 */
	public void callOnclick(String phone) {
		try {
			String uri = "tel:" + phone;
			Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
			startActivity(callIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * On click back button view order
	 * 
	 * @param view
	 *            - Object view order
	 */
	public void backOnclick(View view) {
		// REORDER_TO_FRONT brings an existing HomeActivity in the task forward instead of stacking
		// a new one, then this screen finishes. The view argument is unused, so onBackPressed
		// passes null.
		Intent intent = new Intent(OrdersActivity.this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		backOnclick(null);
	}

	/**
	 * On click local restaurant button
	 * 
	 * @param view
	 *            - Object view link to restaurant activity
	 */
	public void onclickLocalRestaurant(View view) {
		// This screen finishes before RestaurantActivity starts. CLEAR_TOP finishes any activities
		// above an existing RestaurantActivity in the task, and can_delivery is passed as false.
		finish();
		Intent toRootControl = new Intent(getApplicationContext(),
				RestaurantActivity.class);
		toRootControl.putExtra("can_delivery", false);
		toRootControl.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(toRootControl);
	}

	/**
	 * Init top bar
	 */
	private void initHeader() {
		// INVISIBLE hides the shop icon but keeps its space in the header layout.
		findViewById(R.id.idShopHeader).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.idBackHeader))
				.setImageResource(R.drawable.bt_home_selector);

		((TextView) findViewById(R.id.restaurant_title))
				.setText(R.string.activity_ordrer_list_title);

		Theme.setTypeface(((TextView) findViewById(R.id.restaurant_title)),
				Theme.Style.BOLD);

		// Inflated with no parent because it is attached later through setEmptyView.
		emptyView = getLayoutInflater().inflate(
				R.layout.listview_empty, null);
		((TextView) emptyView.findViewById(R.id.mes_empty))
				.setText(R.string.mes_order_history_empty);
	}

	/**
	 * Parse list order
	 * 
	 * @return List order
	 */
	private List<Order> parserOrder() {
		// Builds one Current order per restaurant location that has stored cart rows and skips
		// locations with none. The cost adds each row's unit price times quantity, that amount's
		// tax percentage, and the first row's delivery fee when it is a delivery order. Example:
		// rows 10.0 x2 at 10% tax and 5.0 x1 at 0%, with fee 3, give 25 + 2 + 3 = 30 and 3 dishes.
		List<Order> listOrder = new ArrayList<Order>();

		// Get order have been saved
		List<Restaurant> listLocationRes = LOCDatabase.INSTANCE
				.listLocationOrderRestaurant();

		// Set data order
		for (Restaurant res : listLocationRes) {
			Order order = new Order(Order.OrderType.Current);

			List<Cart> listCart = LOCDatabase.INSTANCE.listOrderFoodOfLocation(
					res.getId(), res.location_id);
			if (!listCart.isEmpty()) {
				int totalBuy = 0;
				double subTotalPriceValue = 0;
				double totalTax = 0;
				double deliveryFee = 0;

				// Order having delivery
				if (listCart.get(0).orderType == Constants.DELIVERY) {
					deliveryFee = listCart.get(0).delivery_fee;
				}

				// Get total cost of location
				for (Cart cart : listCart) {
					// Quantities are strings parsed with Integer.valueOf, so a non-numeric value
					// throws NumberFormatException out of the load.
					totalBuy += Integer.valueOf(cart.getTotalBuy());
					double costTemp = ParserUtility.doubleFromString(cart
							.totalCost) * Integer.valueOf(cart.totalBuy);
					subTotalPriceValue += costTemp;
					totalTax = totalTax + (costTemp * cart.tax) / 100;
				}
				// Get total cost
				double totalCost = subTotalPriceValue + totalTax + deliveryFee;

				order.setRestaurant_id(res.getId());
				order.location_id = res.location_id;
				order.setTotalDishes(totalBuy);
				order.setCost(totalCost);
				order.setNameRes(listCart.get(0).getRestaurantName());
				order.setCurrency(listCart.get(0).getCurrency());
				order.setDelever(LOCDatabase.INSTANCE.isDeleveryOrderRestaurant(
						res.getId(), res.location_id));
				order.setThumb(LOCDatabase.INSTANCE.getThumbOrderRestaurant(
						res.getId(), res.location_id));

				listOrder.add(order);
			}
		}
		return listOrder;
	}

	/**
	 * Load list order from server
	 * 
	 * @param isDeleteOrder
	 *            - Check delete order, `true` - show toast notification `false`
	 *            - not show
	 */
	private void loadListOrder(boolean isDeleteOrder) {
		// The current group is rebuilt synchronously before the server call, so it shows even
		// offline or when the request fails.
		listOrderCurrent.clear();

		listOrderCurrent.addAll(parserOrder());

		// Get order have been saved
		if (!listOrderCurrent.isEmpty()) {
			// Remove Order have some restaurant in groupOrder
			for (GroupOrder group : listOrder) {
				// The break right after remove is required, since continuing the for-each over a
				// modified listOrder would throw ConcurrentModificationException.
				if (group.getOrderName().equals(
						getString(R.string.order_current))) {
					listOrder.remove(group);
					break;
				}
			}

			// Groups are appended, so their order shifts. From [current, history], this step gives
			// [history, current], and the server callback then moves history last again, giving
			// [current, history]. Offline, the history-first order stays.
			GroupOrder groupOrders = new GroupOrder(
					getString(R.string.order_current), listOrderCurrent);

			// Add Order have some restaurant in groupOrder
			listOrder.add(groupOrders);
		} else {
			// Delete Order have some restaurant in groupOrder
			for (GroupOrder group : listOrder) {
				if (group.getOrderName().equals(
						getString(R.string.order_current))) {
					listOrder.remove(group);
					break;
				}
			}
		}

		showLoadView();
		// Without a connection, whatever history group is already in listOrder is kept and only
		// the view is refreshed.
		if (NetworkUtil.hasConnection(OrdersActivity.this)) {
			ServiceManager.getListOrder(AppPreferences.INSTANCE.getUserID(),
					AppPreferences.INSTANCE.getSecretCode(),
					new AsyncCallback() {

						@Override
						public void onComplete(HttpResponse httpResponse) {
							// A null response is routed to onError, so it gets the same cleanup
							// and toast as a failed request.
							if (httpResponse == null)
								onError(null);
							else {
								String response = httpResponse.getBodyAsString();
								// Show debug log
								Log.i("ElleNix", response + " - ListOrder");
								try {
									// If parsing throws, the list stays cleared, the history
									// group is removed below and the error is shown.
									listOrderHistory.clear();
									listOrderHistory = ParserUtility
											.parserListOrder(response);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(OrdersActivity.this,
											getString(R.string.error_network_connection),
											Toast.LENGTH_SHORT).show();
								}

								// Get order have been allocated
								if (!listOrderHistory.isEmpty()) {

									// Remove Order have some restaurant in
									// groupOrder
									for (GroupOrder group : listOrder) {
										if (group
												.getOrderName()
												.equals(getString(R.string.order_history))) {
											listOrder.remove(group);
											break;
										}
									}

									GroupOrder history = new GroupOrder(
											getString(R.string.order_history),
											listOrderHistory);

									// Add Order have some restaurant in
									// groupOrder
									listOrder.add(history);
								} else {
									// Remove Order have some restaurant in
									// groupOrder
									for (GroupOrder group : listOrder) {
										if (group
												.getOrderName()
												.equals(getString(R.string.order_history))) {
											listOrder.remove(group);
											break;
										}
									}
								}

								// The adapter is notified only after both groups are settled, so
								// it sees one combined change.
								orderAdapter.notifyDataSetChanged();
								hideLoadView();
								listViewOrder.onRefreshComplete();

								// Show notification delete order
								if (isDeleteOrder) {
									Toast.makeText(
											OrdersActivity.this,
											getString(R.string.answer_remove_order_success),
											Toast.LENGTH_SHORT).show();
								}

								// The getEmptyView check means the empty view is set only once.
								// ExpandableListView then shows it whenever the adapter has no
								// groups.
								if (listOrder.isEmpty()
										&& listViewOrder.getRefreshableView()
												.getEmptyView() == null) {
									listViewOrder.getRefreshableView()
											.setEmptyView(emptyView);
								}
							}
						}

						@Override
						public void onError(Exception e) {
							// The failure path keeps the previous history group and never shows
							// the deletion toast.
							hideLoadView();
							orderAdapter.notifyDataSetChanged();
							listViewOrder.onRefreshComplete();
							if (listOrder.isEmpty()
									&& listViewOrder.getRefreshableView()
											.getEmptyView() == null) {
								listViewOrder.getRefreshableView().setEmptyView(
										emptyView);
							}
							Toast.makeText(OrdersActivity.this,
									getString(R.string.error_network_connection),
									Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			orderAdapter.notifyDataSetChanged();
			hideLoadView();
			listViewOrder.onRefreshComplete();
			// Show notification delete order
			if (isDeleteOrder) {
				Toast.makeText(OrdersActivity.this,
						getString(R.string.answer_remove_order_success),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Show loading view when load data
	 */
	private void showLoadView() {
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	/**
	 * Hide loading view after lad data complete
	 */
	private void hideLoadView() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on every resume, including the first one after onCreate, so when an id extra
		// is present the list loads twice.
		getOrderInformation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Asks ExpandableListActivity to look up its list view again from the current content.
		onContentChanged();
	}

	/**
	 * Get order detail from server and pass to order detail activity
	 * 
	 * @param orderId
	 *            - Id order need to get
	 */
	private void getOrderDetail(final int orderId) {
		// The server reply must carry status "success" to open OrderDetailsActivity. Otherwise its
		// error_msg is shown, and a body that is empty or not JSON gives the generic network
		// error.
		showLoadView();
		// Send request to server get order detail
		ServiceManager.getOrderDetail(orderId, userID,
				secretCode, new AsyncCallback() {
					@Override
					public void onComplete(HttpResponse httpResponse) {
						if (httpResponse == null)
							onError(null);
						else {
							String response = httpResponse.getBodyAsString();
							if (response != null && !TextUtils.isEmpty(response)) {
								// Show debug log
								Log.i("ElleNix", response);
								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(response);
									// Check status get order detail from server
									if (jsonObject.getString("status")
											.equals("success")) {
										OrderDetail orderDetail = ParserUtility
												.parserOrderDetail(jsonObject);
										// A detail without a location stops here with a toast
										// instead of opening the detail screen.
										if(orderDetail.location == null){
											hideLoadView();
											Toast.makeText(
													OrdersActivity.this,
													"This location have been deleted!",
													Toast.LENGTH_SHORT).show();
											return;
										}
										// Check json order detail != null
										if (orderDetail != null) {
											// The detail is handed over through this static field,
											// so it is assigned before the activity starts.
											OrderDetailsActivity.orderDetail = orderDetail;
											Intent intent = new Intent(
													getApplicationContext(),
													OrderDetailsActivity.class);
											startActivityForResult(intent, 0);
										}
									} else
										Toast.makeText(
												OrdersActivity.this,
												jsonObject.getString("error_msg"),
												Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(OrdersActivity.this,
											getString(R.string.error_network_connection),
											Toast.LENGTH_SHORT).show();
								}
								// Reached after a success, a server error or a parse failure,
								// while the early return above hides the loading view itself.
								hideLoadView();
							} else
								onError(null);
						}
					}

					@Override
					public void onError(Exception e) {
						hideLoadView();
						Toast.makeText(OrdersActivity.this,
								getString(R.string.error_network_connection),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reload list order when the started activity returns OK
		if (resultCode < 0 && resultCode == Activity.RESULT_OK) {
			loadListOrder(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the old one, so getOrderInformation in onResume shows its
		// notification dialog.
		setIntent(intent);
		// Reloads immediately, and getOrderInformation may reload again on the following onResume
		// if the new intent carries an id.
		loadListOrder(false);
		super.onNewIntent(intent);
	}
}
