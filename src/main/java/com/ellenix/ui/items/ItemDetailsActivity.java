/*
 * Shows one dish of a restaurant. It reads the dish and restaurant from static fields that the
 * caller sets before launch, and fills the shared restaurant-detail layout with the dish's name,
 * prices and description straight away. It then asks the web service for the dish detail and
 * redraws the screen from that response. Pull-to-refresh repeats the same request. The favorite
 * icon, cart badge and cart total are read from and written to the LOCDatabase singleton, and the
 * total is redrawn on resume and when the order or cart screen returns RESULT_OK. Sharing runs
 * through a share-option dialog, a gallery dialog, an e-mail chooser or a post dialog, with
 * results routed by request code, and a Facebook UiLifecycleHelper receives the lifecycle calls
 * this class overrides.
 */
package com.ellenix.ui.items;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.Dish;
import com.ellenix.model.DishDetail;
import com.ellenix.model.DishDetailInstance;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.ui.BaseActivity;
import com.ellenix.ui.order.CartActivity;
import com.ellenix.ui.order.OrderItemActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.StringUtil;
import com.ellenix.util.share.DialogGallery;
import com.ellenix.util.share.DialogShare;
import com.ellenix.util.share.PostDialog;
import com.ellenix.util.share.ShareUtil;
import com.ellenix.view.dialog.MyProgressDialog;
import com.ellenix.view.indicator.CirclePageIndicator;
import com.ellenix.view.indicator.SliderIndicatorAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class ItemDetailsActivity extends BaseActivity {

	/**
	 * Request code for both OrderItemActivity and CartActivity. onActivityResult only redraws the
	 * cart total for this code, and only when the result is RESULT_OK.
	 */
	private static final int REQUEST_CODE = 2013;
	/**
	 * Must be set by the caller before the activity starts, because onCreate reads it immediately.
	 * getPriceOfDish writes instance prices back into this shared object, and onclickViewMenu
	 * hands the same object to OrderItemActivity.
	 */
	public static Dish dishes;
	/**
	 * Must also be set before launch. Its id and location_id are the keys for the cart total and
	 * the badge count in LOCDatabase.
	 */
	public static Restaurant restaurant;
	private String dishesName;
	private ViewPager mViewPager;
	private SliderIndicatorAdapter dishDetailAdapter;
	private ImageView favoriteView;
	/**
	 * One list instance is shared with the slider adapter and with DialogGallery. refreshView
	 * refills this instance in place rather than replacing it, so both keep seeing the current
	 * images.
	 */
	private ArrayList<String> listImages = new ArrayList<String>();
	private CirclePageIndicator sliderIndicator;
	private PullToRefreshScrollView mScrollView;
	private String restaurantId, restaurantName;
	private DishDetail dishDetail;
	private String dishId;
	private MyProgressDialog progressDialog;
	private boolean isOrder = false;
	private boolean isDelivery = false;
	private UiLifecycleHelper uiHelper;
	private DialogShare dialogShareOption;
	/**
	 * Taken from the "root_activity" extra, with 0 as the default, and passed on unchanged to
	 * CartActivity.
	 */
	private int rootActivity = 0;

	/**
	 * The callback body is empty, so Facebook session state changes have no effect here.
	 * getStatusCallback exposes the same instance.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_detail_activity);

		rootActivity = getIntent().getIntExtra("root_activity", 0);

		// Facebook integration
		uiHelper = new UiLifecycleHelper(this, callback);
		// The helper gets the saved state here and is also called from onResume, onPause,
		// onDestroy, onSaveInstanceState and onActivityResult.
		uiHelper.onCreate(savedInstanceState);

		progressDialog = new MyProgressDialog(this);

		// These fields must be copied before init(), because init reads dishId for the favorite
		// icon and isOrder for the visibility of the cart and menu views.
		dishId = dishes.getId();
		dishesName = dishes.getName();

		isOrder = restaurant.isCanOrder();
		isDelivery = restaurant.isCanDelivery();
		restaurantName = restaurant.getName();
		restaurantId = restaurant.getId();

		// init builds and configures the views, and tempView then fills them from the list-level
		// dish data. The screen shows prices and text before the service response arrives.
		init();
		tempView();
		
		// get data from web service.
		getDishDetailFromService(dishId);
	}

	@SuppressWarnings("deprecation")
	public void init() {
		setFont();
		
		favoriteView = (ImageView) findViewById(R.id.detail_retaurant_favorite);
		// The icon reflects the stored favorite state when the screen opens. favoriteOnclick keeps
		// it in step after each toggle.
		if (LOCDatabase.INSTANCE.isFavoriteDish(dishId))
			favoriteView.setImageResource(R.drawable.favorite_selected);
		else
			favoriteView.setImageResource(R.drawable.favorite);
		
		// INVISIBLE rather than GONE keeps the badge's space in the layout when the restaurant
		// cannot take orders.
		findViewById(R.id.cart_bagge).setVisibility(isOrder ? View.VISIBLE :View.INVISIBLE);
		findViewById(R.id.content_cost).setVisibility(View.VISIBLE);
		findViewById(R.id.reviews_rating).setVisibility(View.GONE);

		((TextView) findViewById(R.id.restaurant_title)).setText(dishesName);
		((TextView) findViewById(R.id.restaurant_detail_name))
				.setTextColor(getResources().getColor(R.color.black));
		findViewById(R.id.idShopHeader).setVisibility(isOrder? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btn_view_menu)).setVisibility(isOrder ? View.VISIBLE : View.INVISIBLE);
		((Button) findViewById(R.id.btn_view_menu)).setText(getResources().getString(R.string.btn_view_menu));
		
		//hide other field.
		findViewById(R.id.restaurant_closed).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.restaurant_detail_mapview)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.restaurant_detail_call)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.restaurant_detail_address)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.restaurant_detail_phone)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ln_view_working_hour)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.ln_view_cuisine)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.detail_can_deliver)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.detail_can_phone)).setVisibility(View.GONE);
		findViewById(R.id.restaurant_detail_viewmore).setVisibility(View.GONE);
		findViewById(R.id.content_delivery).setVisibility(View.GONE);
		findViewById(R.id.speratorView).setVisibility(View.INVISIBLE);
		
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.restaurant_detail_scrollview);
		// Each pull reruns the detail request. Both the success path and onError call
		// onRefreshComplete, so the refresh indicator always stops.
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
								getDishDetailFromService(dishId);
							}
						});

		// The adapter holds a reference to listImages. It therefore stays empty until refreshView
		// fills the list and notifies it.
		dishDetailAdapter = new SliderIndicatorAdapter(
				getSupportFragmentManager(), listImages, 1);
		mViewPager = (ViewPager) findViewById(R.id.restaurantDetailPage);
		mViewPager.setAdapter(dishDetailAdapter);

		sliderIndicator = (CirclePageIndicator) findViewById(R.id.slider_indicator);
		sliderIndicator.setViewPager(mViewPager);

		// Asking the parent not to intercept lets horizontal swipes reach the pager instead of the
		// scroll view. Returning false still lets the pager handle the event itself.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}
	
	private void setFont(){
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_name), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_address), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_phone), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_like), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_cuisine_title), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_working_hours_title), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_cuisines), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_working_hours), Theme.Style.BOLD);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_detail_description), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.original_cost), Theme.Style.ARIAL);
		Theme.setTypeface((TextView) findViewById(R.id.dish_cost), Theme.Style.ARIAL);
		Theme.setTypeface((Button) findViewById(R.id.btn_view_menu), Theme.Style.BOLD);
		Theme.setTypeface((Button) findViewById(R.id.cost_order_restaurant), Theme.Style.ARIAL);
	}

	/**
	 * Price rules, for example: with price "12.5" and no promotion, dish_cost shows the rounded
	 * 12.5 in the dish currency and original_cost is hidden. With promotion "10", dish_cost shows
	 * the rounded 10 and original_cost shows the rounded 12.5 struck through. When the shown value
	 * parses to 0.0, the price_free string is shown instead of an amount.
	 */
	private void tempView() {
		findViewById(R.id.contentView).setVisibility(View.VISIBLE);
		double startvalue;
		String getprice = dishes.getPrice();
		getprice = ParserUtility.roundDigitUp(this,
				TextUtils.isEmpty(getprice) ? 0 : ParserUtility
						.doubleFromString(getprice));

		String getpromotionPrice = dishes.getPromotionPrice();

		((TextView) findViewById(R.id.dish_cost)).setVisibility(View.VISIBLE);
		// The test uses the raw dishes.getPrice(), not getprice, because getprice is never empty
		// after rounding; an empty price would otherwise count as present.
		if(!TextUtils.isEmpty(dishes.getPrice()) && !TextUtils.isEmpty(getpromotionPrice)) {
			((TextView) findViewById(R.id.original_cost)).setPaintFlags(((TextView) findViewById(R.id.original_cost)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView) findViewById(R.id.original_cost)).setVisibility(View.VISIBLE);
		} 
		else {
			((TextView) findViewById(R.id.original_cost)).setVisibility(View.GONE);
		}
		
		((TextView) findViewById(R.id.restaurant_detail_name)).setText(dishes.name);

		// startvalue exists only for the free test. The text itself comes from the rounded string,
		// either the promotion price or the list price.
		startvalue = ParserUtility
				.doubleFromString(TextUtils.isEmpty(getpromotionPrice) ? getprice
						: ParserUtility.roundDigitUp(this, ParserUtility
								.doubleFromString(getpromotionPrice)));
		String dish_price = startvalue == 0.0 ? getString(R.string.price_free)
				: CurrencyUtil.getCurrencyPrice(dishes.currency,
						TextUtils.isEmpty(getpromotionPrice) ? getprice
								: ParserUtility.roundDigitUp(this,
										ParserUtility
												.doubleFromString(getpromotionPrice)));
		((TextView) findViewById(R.id.dish_cost)).setText(dish_price);

		String original_cost = CurrencyUtil.getCurrencyPrice(dishes.currency,
				getprice);

		((TextView) findViewById(R.id.original_cost)).setText(original_cost);

		((TextView) findViewById(R.id.restaurant_detail_description))
				.setText(dishes.description);
	}

	/**
	 * Repeats the tempView price rules, but takes the name, currency and description from the
	 * service detail. The prices still come from dishes, which getPriceOfDish may have just set to
	 * the chosen instance. Nothing happens until a successful response has set dishDetail.
	 */
	public void refreshView() {
		if (dishDetail != null) {
			double startvalue;
			String getprice = dishes.getPrice();
			getprice = ParserUtility.roundDigitUp(this,
					TextUtils.isEmpty(getprice) ? 0 : ParserUtility
							.doubleFromString(getprice));
			String getpromotionPrice = dishes.getPromotionPrice();

			((TextView) findViewById(R.id.dish_cost)).setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(dishes.getPrice()) && !TextUtils.isEmpty(getpromotionPrice)) {
				((TextView) findViewById(R.id.original_cost)).setPaintFlags(((TextView) findViewById(R.id.original_cost)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) findViewById(R.id.original_cost)).setVisibility(View.VISIBLE);
			} 
			else {
				((TextView) findViewById(R.id.original_cost)).setVisibility(View.GONE);
			}
			
			((TextView) findViewById(R.id.restaurant_detail_name))
					.setText(dishDetail.getName());

			startvalue = ParserUtility
					.doubleFromString(TextUtils.isEmpty(getpromotionPrice) ? getprice
							: ParserUtility.roundDigitUp(this,
									ParserUtility.doubleFromString(getpromotionPrice)));
			String dish_price = startvalue == 0.0 ? getString(R.string.price_free)
					: CurrencyUtil.getCurrencyPrice(dishDetail.getCurrency(),
							TextUtils.isEmpty(getpromotionPrice) ? getprice
									: ParserUtility.roundDigitUp(this, ParserUtility.doubleFromString(getpromotionPrice)));
			((TextView) findViewById(R.id.dish_cost)).setText(dish_price);

			String original_cost = CurrencyUtil.getCurrencyPrice(
					dishDetail.getCurrency(), getprice);

			((TextView) findViewById(R.id.original_cost)).setText(original_cost);

			((TextView) findViewById(R.id.restaurant_detail_description))
					.setText(dishDetail.getDescription());

			// Cleared and refilled in place. Both the adapter and the page indicator are then
			// notified, or the pager and its dots would not match the new image count.
			listImages.clear();
			listImages.addAll(StringUtil
					.getArrayString(dishDetail.getImages()));

			dishDetailAdapter.notifyDataSetChanged();
			sliderIndicator.notifyDataSetChanged();
			// The placeholder background shows only when the detail has no images, and is hidden
			// otherwise.
			findViewById(R.id.pagerBackground).setVisibility(
					listImages.isEmpty() ? View.VISIBLE : View.GONE);

			// The first call that can draw the cart total, because updateViewCostRestaurant needs
			// the currency from dishDetail.
			updateViewCostRestaurant();

		}
	}

	/**
	 * showLoading comes first. On status "success" the response is parsed, instance prices are
	 * applied, then the view is redrawn, in that order, so refreshView sees the updated prices.
	 * Any other status hides the menu button and shows the server's error_msg. A null response, an
	 * empty body or any JSONException, including a missing "status" or "error_msg" key, goes to
	 * onError.
	 */
	private void getDishDetailFromService(String dishID) {
		showLoading();
		ServiceManager.getDishDetail(dishID,
				new AsyncCallback() {

					@Override
					public void onComplete(HttpResponse httpResponse) {

						if (httpResponse != null
								&& !TextUtils.isEmpty(httpResponse
										.getBodyAsString())) {
							String response = httpResponse.getBodyAsString();
							Log.i("ElleNix", "Dish Detail: " + response);
							try {
								JSONObject jsResponse = new JSONObject(response);
								if (jsResponse.getString("status").equals(
										"success")) {
									findViewById(R.id.btn_view_menu)
											.setVisibility(
													isOrder ? View.VISIBLE
															: View.INVISIBLE);
									dishDetail = ParserUtility
											.parseDishDetail(jsResponse);

									getPriceOfDish();

									refreshView();
								} else {
									findViewById(R.id.btn_view_menu)
											.setVisibility(View.INVISIBLE);
									Toast.makeText(ItemDetailsActivity.this,
											jsResponse.getString("error_msg"),
											Toast.LENGTH_SHORT).show();
								}

								hideLoading();
								mScrollView.onRefreshComplete();

							} catch (JSONException e) {

								e.printStackTrace();
								// This calls the callback's own onError, not a method of the
								// activity. Passing null is accepted because onError never reads
								// the exception.
								onError(null);
							}
						} else {
							onError(null);
						}

					}

					@Override
					public void onError(Exception e) {
						// Hides the loading indicator and the view-menu button, stops the
						// pull-to-refresh and shows the network-error toast, whatever the cause of
						// the failure.
						hideLoading();
						findViewById(R.id.btn_view_menu).setVisibility(
								View.INVISIBLE);
						mScrollView.onRefreshComplete();
						Toast.makeText(ItemDetailsActivity.this,
								getString(R.string.error_network_connection),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Takes the price of the chosen instance when the dish has many instances
	 */
	private void getPriceOfDish() {
		// Only the first instance whose id equals the chosen id is used. If the list is empty or
		// no id matches, dishes keeps its list prices. For example, with instances A at 5.00 and B
		// at 7.00 and B chosen, dishes gets 7.00 and B's promotion price.
		List<DishDetailInstance> listInstance = dishDetail
				.getListDishInstances();
		if (dishDetail != null && !listInstance.isEmpty()) {
			for (DishDetailInstance typeDish : listInstance) {
				if (typeDish.getId().equals(dishDetail.getIdInstanceChoiced())) {
					dishes.setPrice(typeDish.getPrice());
					dishes.setPromotionPrice(typeDish.getPromotion_price());
					break;
				}
			}
		}
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * OrderItemActivity takes its input through its own static fields, so both must be set before
	 * the intent starts.
	 */
	public void onclickViewMenu(View v) {
		OrderItemActivity.dishes = dishes;
		OrderItemActivity.restaurant = restaurant;
		Intent intent = new Intent(this, OrderItemActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Both back paths return RESULT_OK with an empty intent, so the caller can react to the return
	 * without any extras.
	 */
	public void backOnclick(View v) {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Does the same as onClickToCart: the restaurant goes through CartActivity's static field, and
	 * root_activity is passed on as an extra.
	 */
	public void shoppingOnclick(View v) {
		CartActivity.restaurant = restaurant;
		Intent intent = new Intent(this, CartActivity.class);
		intent.putExtra("root_activity", rootActivity);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public void onClickToCart(View view) {
		CartActivity.restaurant = restaurant;
		Intent intent = new Intent(this, CartActivity.class);
		intent.putExtra("root_activity", rootActivity);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Returns the live list that the adapter uses, not a copy.
	 */
	public ArrayList<String> getListImage() {
		return listImages;
	}

	public void favoriteOnclick(View view) {
		if (!LOCDatabase.INSTANCE.isFavoriteDish(dishId)) {
			// This branch reads dishDetail, so adding a favorite needs the detail response. Before
			// it arrives, or when it failed, the tap does nothing.
			if (dishDetail == null) {
				return;
			}
			// The stored favorite mixes detail fields with the prices held in dishes. Those may be
			// instance prices set by getPriceOfDish. The price is rounded, with an empty price
			// treated as 0, and the promotion is stored as null when it is empty.
			Dish dish = new Dish();
			dish.setId(dishId);
			dish.setName(dishDetail.getName());
			dish.setCurrency(dishDetail.getCurrency());
			dish.setRestaurantId(restaurantId);
			dish.setCalories(dishDetail.getCalories());
			dish.setDescription(dishDetail.getDescription());
			dish.setPrice(ParserUtility.roundDigitUp(this,
					TextUtils.isEmpty(dishes.getPrice()) ? 0 : ParserUtility
							.doubleFromString(dishes.getPrice())));
			dish.setThumb(dishDetail.getSmall_thumb());
			dish.setPromotionExpiration(dishDetail.getPromotion_date());
			dish.setPromotionPrice(TextUtils.isEmpty(dishes.getPromotionPrice()) ? null : ParserUtility.roundDigitUp(this, ParserUtility.doubleFromString(dishes.getPromotionPrice())));
			LOCDatabase.INSTANCE.addFavorite(dish, isDelivery, isOrder,
					restaurantName, restaurant.location_id);
			favoriteView.setImageResource(R.drawable.favorite_selected);
			Toast.makeText(this, getString(R.string.favorite_add),
					Toast.LENGTH_SHORT).show();
		} else {
			// Removal needs only the id, so it works even before the detail response has arrived.
			LOCDatabase.INSTANCE.removeFavoriteDish(dishId);
			favoriteView.setImageResource(R.drawable.favorite);
			Toast.makeText(this, getString(R.string.favorite_remove),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Does nothing until a detail with a currency has arrived. When the stored total is 0 or less,
	 * the total button is hidden and the badge reads "0". Otherwise the rounded total is shown in
	 * the detail currency, and the badge shows the ordered item count for this restaurant and
	 * location.
	 */
	private void updateViewCostRestaurant() {
		if (dishDetail != null && !TextUtils.isEmpty(dishDetail.getCurrency()))
			if (getCostRestaurant() <= 0) {
				findViewById(R.id.cost_order_restaurant).setVisibility(
						View.GONE);
				((TextView) findViewById(R.id.cart_bagge))
						.setText(String.format("%s", 0));
			} else {
				findViewById(R.id.cost_order_restaurant).setVisibility(
						View.VISIBLE);

				String costRestaurant = CurrencyUtil
						.getCurrencyPrice(
								dishDetail.getCurrency(),
								ParserUtility.roundDigitUp(this,
										getCostRestaurant()));
				((Button) findViewById(R.id.cost_order_restaurant))
						.setText(costRestaurant);
				((TextView) findViewById(R.id.cart_bagge)).setText(String
						.format(
								"%s",
								LOCDatabase.INSTANCE
										.getCountOrderFoodOfLocation(
												restaurantId, restaurant.location_id)));
			}
	}

	/**
	 * Reads the stored total for this restaurant and location. updateViewCostRestaurant calls it
	 * twice, so each call queries the database again.
	 */
	private float getCostRestaurant() {
		return LOCDatabase.INSTANCE.getPriceOfOrderRestaurant(restaurantId, restaurant.location_id);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onContentChanged();
	}

	// share restaurant

	public void shareOnclick(View v) {

		// A new dialog is created on each tap and kept in a field, so the gallery and result
		// handlers can dismiss it later.
		dialogShareOption = new DialogShare(this,
				R.layout.dialog_share_option);
		dialogShareOption.show();
	}

	/**
	 * dialogShareOption is dereferenced without a null check, so this handler relies on
	 * shareOnclick having run first.
	 */
	public void onClickGallery(View v) {

		if (dialogShareOption.isShowing())
			dialogShareOption.dismiss();

		final DialogGallery dl = new DialogGallery(this,
				listImages);

		dl.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The selected index is checked against listImages, so a dismiss without a valid
				// selection loads nothing.
				int position = dl.getGalleryImageSelected();
				if (position >= 0 && position < listImages.size()) {
					ImageLoader.getInstance().loadImage(
							listImages.get(position),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// The progress dialog opens when loading starts. The failed,
									// cancelled and complete callbacks each close it if it is
									// still showing.
									progressDialog.show();
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									if (progressDialog.isShowing())
										progressDialog.dismiss();
									Toast.makeText(ItemDetailsActivity.this,
											getString(R.string.share_error),
											Toast.LENGTH_SHORT).show();

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (progressDialog.isShowing())
										progressDialog.dismiss();

									// share type 1 is e-mail
									if (DialogShare.SHARE_TYPE == DialogShare.EMAIL_TYPE) {

										shareToEmail(ShareUtil
												.getBitmapUriForEmail(
														getApplicationContext(),
														loadedImage));
									} else {

										// The format string receives three arguments: the
										// restaurant name, address and link.
										String postContent = String
												.format(getString(R.string.share_facebook_content),
														restaurant.getName(),
														restaurant.getAddress(),
														restaurant
																.getRestaurantLink());
										PostDialog dl = new PostDialog(
												ItemDetailsActivity.this,
												loadedImage, postContent);
										dl.show();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									if (progressDialog.isShowing())
										progressDialog.dismiss();
									Toast.makeText(ItemDetailsActivity.this,
											getString(R.string.share_error),
											Toast.LENGTH_SHORT).show();
								}
							});

				}
			}
		});

		dl.show();
	}

	// integration share

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For GALLERY_REQUEST the result code carries the page index to show. It is applied without
		// animation.
		if (requestCode == RestaurantDetailsActivity.GALLERY_REQUEST) {
			// This check does not stop the chain below. Any code other than REQUEST_CODE,
			// GALLERY_REQUEST included, also reaches the Facebook helper.
			mViewPager.setCurrentItem(resultCode, false);
		}

		// REQUEST_CODE results only redraw the cart total. Every other code goes to the Facebook
		// helper first, then to the share handling.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				updateViewCostRestaurant();
			}
		} else {

			// Forwarded so the helper can finish its pending dialog call. Both callbacks are
			// empty, so Facebook results trigger nothing here.
			uiHelper.onActivityResult(requestCode, resultCode, data,
					new FacebookDialog.Callback() {

						@Override
						public void onError(FacebookDialog.PendingCall pendingCall,
								Exception error, Bundle data) {
						}

						@Override
						public void onComplete(FacebookDialog.PendingCall pendingCall,
								Bundle data) {
						}
					});

			// result of the e-mail chooser
			if (requestCode == RestaurantDetailsActivity.EMAI_REQUEST) {
				
				hideKeyboard(favoriteView);

				// A cancelled chooser shows no toast. Any result other than OK or CANCELED shows
				// the share error.
				if (resultCode == RESULT_OK) {
					Toast.makeText(ItemDetailsActivity.this,
							getString(R.string.share_done), Toast.LENGTH_SHORT)
							.show();

				} else if (resultCode != RESULT_CANCELED) {
					Toast.makeText(ItemDetailsActivity.this,
							getString(R.string.share_error), Toast.LENGTH_SHORT)
							.show();
				}
				if (dialogShareOption != null && dialogShareOption.isShowing())
					dialogShareOption.dismiss();
			}

			// photo picked or taken for sharing
			else if (requestCode == RestaurantDetailsActivity.PHOTO_REQUEST
					|| requestCode == RestaurantDetailsActivity.CAMERA_REQUEST) {

				if (resultCode == RESULT_OK) {

					Uri photoUri = null;

					try {
						// data itself may be null. The catch turns that case into a null photoUri,
						// so it goes on to the fallback below.
						photoUri = data.getData();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					if (photoUri == null) { // return data = null
						// Falls back to the cached camera file from ShareUtil when the result
						// carries no URI.
						try {
							File file = ShareUtil.getCameraFileCache(
									getApplicationContext(), false);
							photoUri = Uri.fromFile(file);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// The early return skips the share-option dismissal further down, so that
					// dialog stays open after this error.
					if (photoUri == null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.share_error),
								Toast.LENGTH_SHORT).show();
						return;
					}

					// share type 1 is e-mail
					if (DialogShare.SHARE_TYPE == DialogShare.EMAIL_TYPE) {
						shareToEmail(photoUri);
					} else {

						try {
							String postContent = String
									.format(getString(R.string.share_facebook_content),
											restaurant.getName(),
											restaurant.getAddress(),
											restaurant.getRestaurantLink());
							// Decoding the bitmap from the URI can throw IOException. In that case
							// no post dialog opens and a share-error toast is shown.
							new PostDialog(
									this,
									ShareUtil.getBitMapFromUri(
											getApplicationContext(), photoUri),
									postContent).show();
						} catch (IOException e) {

							e.printStackTrace();
							Toast.makeText(getApplicationContext(),
									getString(R.string.share_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Runs after both OK and non-OK results, so the option dialog closes whenever a
				// photo request returns, except on the early return above.
				if (dialogShareOption != null && dialogShareOption.isShowing())
					dialogShareOption.dismiss();
			}
		}
	}

	public void shareToEmail(Uri uri) {

		Intent i = new Intent(Intent.ACTION_SEND);
		// The "message/rfc822" type limits the chooser to apps that accept mail messages. The
		// subject, the formatted restaurant text and the URI stream go in as extras.
		i.setType("message/rfc822");

		i.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getString(
				R.string.share_email_subject));

		String content = String.format(
				getString(R.string.share_email_content), restaurant.getName(),
				restaurant.getAddress(), restaurant.getRestaurantLink());
		i.putExtra(Intent.EXTRA_TEXT, content);

		i.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			// EMAI_REQUEST is the request code onActivityResult matches for the e-mail result.
			startActivityForResult(
					Intent.createChooser(i, "Send mail..."),
					RestaurantDetailsActivity.EMAI_REQUEST);
		} catch (ActivityNotFoundException ex) {
			// Shows the share error when no activity can handle the chooser.
			Toast.makeText(this, getString(R.string.share_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Redraws the cart total each time the screen returns to the front. Before the detail
		// response arrives this does nothing, because the currency is not yet known.
		updateViewCostRestaurant();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	public UiLifecycleHelper getUIHelper() {
		return uiHelper;
	}

	public Session.StatusCallback getStatusCallback() {
		return callback;
	}
}
