/*
 * Shows one restaurant's details and the actions built on them. The caller puts the restaurant in
 * the static resOriginal before starting the screen, and onCreate reads resOriginal's name to show
 * it at once, then asks the service for the full details. A successful response is parsed into
 * restaurant, one location is picked (the caller's location_id if the response has it, else the
 * first one), and refreshView fills every section from it. Click handlers then use restaurant and
 * its chosen location for the menu, cart, reviews, directions, dialing, favorites and sharing by
 * email or post dialog. Images and share text sit in fields shared by the share dialogs and
 * onActivityResult.
 */
package com.ellenix.ui.restaurant;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.google.android.gms.maps.model.LatLng;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ellenix.R;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.FactoryBusinessDate;
import com.ellenix.model.Location;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.ui.BaseActivity;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.ui.order.CartActivity;
import com.ellenix.util.CurrencyUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.SystemUtil;
import com.ellenix.util.analytics.MyTracker;
import com.ellenix.util.share.DialogGallery;
import com.ellenix.util.share.DialogShare;
import com.ellenix.util.share.PostDialog;
import com.ellenix.util.share.ShareUtil;
import com.ellenix.view.dialog.DialogLocationOption;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDetailsActivity extends BaseActivity {
	/**
	 * Must be set before the activity starts: onCreate reads its id and name, init reads its
	 * location_id, and the detail response uses that location_id to pick which location to show.
	 */
	public static Restaurant resOriginal;
	/**
	 * Null until the first response with a "success" status has been parsed, and replaced on each
	 * later refresh; onclickViewMenu and shareOnclick return early while it is null.
	 */
	private Restaurant restaurant;
	private String restaurantId;
	private ImageView favoriteView;
	/**
	 * The same list object goes to the slider adapter in init, so refreshView refills it in place
	 * and notifies the adapter rather than making a new one; the gallery share dialog also reads
	 * it.
	 */
	private ArrayList<String> listImages = new ArrayList<String>();
	private SliderIndicatorAdapter reataurantDetailAdapter;
	private ViewPager mViewPager;
	private CirclePageIndicator sliderIndicator;
	private String shareContent;
	private MyProgressDialog progressDialog;
	private UiLifecycleHelper uiHelper;
	/**
	 * GALLERY_REQUEST's result code is used as a page index. PHOTO_REQUEST and CAMERA_REQUEST
	 * return a picture to share. EMAI_REQUEST is the email chooser started by shareToEmail.
	 */
	public static final int GALLERY_REQUEST = 1001;
	public static final int CAMERA_REQUEST = 1800;
	public static final int PHOTO_REQUEST = 1801;
	public static final int EMAI_REQUEST = 1802;
	private PullToRefreshScrollView mScrollView;
	private LocationAjaxCallback locationAjax;
	/**
	 * Last position delivered by locationCb; stays 0 until a fix with non-zero coordinates
	 * arrives.
	 */
	private double hereLat = 0;
	private double hereLng = 0;
	/**
	 * One RatingBar per rating band, index 0 to 4; factoryReviewsRating shows exactly one of them.
	 */
	private int[] reviewCount = new int[] { R.id.rating_star_1, R.id.rating_star_2, R.id.rating_star_3, R.id.rating_star_4, R.id.rating_star_5 };
	private DialogShare dialogShareOption;
	/**
	 * Passed on to ItemActivity and CartActivity; 0 when the starting intent has no
	 * "root_activity" extra.
	 */
	private int rootActivity = 0;
	/**
	 * Chooses the home icon instead of the back icon in setFont, so it must be read before init
	 * runs.
	 */
	private boolean comeFromBanner = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_detail_activity);
		rootActivity = getIntent().getIntExtra("root_activity", rootActivity);
		comeFromBanner = getIntent().getBooleanExtra("comFromBanner", comeFromBanner);
		// callback is a field initializer, so it is already set when onCreate passes it here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		progressDialog = new MyProgressDialog(this);
		// restaurantId must be set before init, because init uses it for the first favorite
		// lookup.
		restaurantId = resOriginal.getId();
		((TextView) findViewById(R.id.restaurant_title)).setText(resOriginal.getName());
		((TextView) findViewById(R.id.cost_order_restaurant)).setVisibility(View.VISIBLE);
		init();
		// The first fetch. Later fetches come only from pull-to-refresh.
		getRestaurantDetailFromService(restaurantId);
	}

	public void init() {
		// The location callback is created once and reused by every later directions request.
		if (locationAjax == null) {
			locationAjax = new LocationAjaxCallback();
		}
		setFont();
		// Menu access is shown unless the caller passes false for "restaurant_menu"; the bottom
		// margin view is shown or hidden with the button.
		boolean isShowMenu = getIntent().getBooleanExtra("restaurant_menu", true);
		findViewById(R.id.btn_view_menu).setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
		findViewById(R.id.view_margin_bottom).setVisibility(isShowMenu ? View.VISIBLE : View.GONE);
		findViewById(R.id.content_cost).setVisibility(View.GONE);
		findViewById(R.id.reviews_rating).setVisibility(View.VISIBLE);
		findViewById(R.id.idShopHeader).setVisibility(View.INVISIBLE);
		favoriteView = (ImageView) findViewById(R.id.detail_retaurant_favorite);
		((TextView) findViewById(R.id.restaurant_detail_name)).setTextColor(getResources().getColor(R.color.red_bold));
		// Sets a first favorite icon from the caller's location; refreshView checks again with the
		// location the response resolves to.
		if (LOCDatabase.INSTANCE.isFavoriteRestaurant(restaurantId, resOriginal.location_id)) {
			favoriteView.setImageResource(R.drawable.favorite_selected);
		} else {
			favoriteView.setImageResource(R.drawable.favorite);
		}
		findViewById(R.id.idShareOption).setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.idShareOption)).setImageResource(R.drawable.ic_action_share);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.restaurant_detail_scrollview);
		// A pull re-fetches the same id; the success and error paths both call onRefreshComplete
		// to end the pull indicator.
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getRestaurantDetailFromService(restaurantId);
			}
		});
		reataurantDetailAdapter = new SliderIndicatorAdapter(getSupportFragmentManager(), listImages, 0);
		mViewPager = (ViewPager) findViewById(R.id.restaurantDetailPage);
		mViewPager.setAdapter(reataurantDetailAdapter);
		sliderIndicator = (CirclePageIndicator) findViewById(R.id.slider_indicator);
		sliderIndicator.setViewPager(mViewPager);
		// Asking the parent not to intercept keeps the outer scroll view from taking swipes meant
		// for the pager; returning false still lets the pager handle the event.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void setFont() {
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

		Theme.setTypeface((TextView) findViewById(R.id.min_delivery_title), Theme.Style.NORMAL);
		Theme.setTypeface((TextView) findViewById(R.id.delivery_fee_title), Theme.Style.NORMAL);

		Theme.setTypeface((TextView) findViewById(R.id.delivery_fee_value), Theme.Style.ARIAL);
		Theme.setTypeface((TextView) findViewById(R.id.min_delivery_value), Theme.Style.ARIAL);

		Theme.setTypeface((Button) findViewById(R.id.btn_view_menu), Theme.Style.BOLD);
		Theme.setTypeface((Button) findViewById(R.id.cost_order_restaurant), Theme.Style.ARIAL);
		((ImageButton) findViewById(R.id.idBackHeader)).setImageResource(comeFromBanner ? R.drawable.bt_home_selector : R.drawable.bt_back_selector);
	}

	public void backOnclick(View v) {
		finish();
	}

	/**
	 * Facebook session state changes are ignored; the callback exists because UiLifecycleHelper
	 * needs one and getStatusCallback exposes it.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
		}
	};

	/**
	 * Shows the loading indicator, then fills restaurant from the response. Success and error both
	 * end by hiding the indicator and finishing any pull-to-refresh.
	 */
	private void getRestaurantDetailFromService(String restaurantId) {
		showLoading();
		ServiceManager.getRestaurantDetail(restaurantId, new AsyncCallback() {
			@Override
			public void onComplete(HttpResponse httpResponse) {
				// A null response takes the error path, so the indicators are cleared and the
				// network toast is shown as for a failed request.
				if (httpResponse == null) {
					onError(null);
					return;
				} else {
					String response = httpResponse.getBodyAsString();
					Log.i("ElleNix", "Restaurant Detail: " + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A body without "status" or that isn't JSON throws here and lands in the
						// catch below; a status other than "success" leaves restaurant and the
						// screen unchanged.
						String status = jsonObject.getString("status");
						if (status.equalsIgnoreCase("success")) {
							restaurant = ParserUtility.parserResDetail(jsonObject);
							if (!restaurant.listLocation.isEmpty()) {
								// -1 means the caller named no location. Example: caller location
								// 7, response locations 3 and 7, so loc is location 7 and its id,
								// hours and opening state are used; if the response has only
								// location 3, loc is null and every field comes from
								// listLocation.get(0), id 3.
								if (resOriginal.location_id != -1) {
									Location loc = restaurant.hashLocation.get(resOriginal.location_id);
									restaurant.location_id = loc != null ? resOriginal.location_id : restaurant.listLocation.get(0).id;
									restaurant.isOpening = loc != null ? loc.isOpening : restaurant.listLocation.get(0).isOpening;
									restaurant.workingHours = loc != null ? loc.workingHours : restaurant.listLocation.get(0).workingHours;
									restaurant.hourParser = loc != null ? loc.hourParser : restaurant.listLocation.get(0).hourParser;
								} else {
									Location location = restaurant.listLocation.get(0);
									restaurant.location_id = location.id;
									restaurant.isOpening = location.isOpening;
									restaurant.workingHours = location.workingHours;
									restaurant.hourParser = location.hourParser;
								}
							}
							refreshView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					hideLoading();
					mScrollView.onRefreshComplete();
					return;
				}
			}

			@Override
			public void onError(Exception e) {
				// Clears both indicators and shows a short network error toast; the screen keeps
				// whatever it showed before.
				hideLoading();
				mScrollView.onRefreshComplete();
				Toast.makeText(RestaurantDetailsActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
				return;
			}
		});
	}

	/**
	 * Maps the Yelp rating to a band and shows only that band's bar. Example: 3.5 falls in [3,4),
	 * so band 2 shows rating_star_3 with 3.5 stars. Any value outside [1,5), such as 5.0 or 0.5,
	 * reaches the else branch and band 4.
	 */
	private void factoryReviewsRating() {
		findViewById(R.id.reviews_rating).setVisibility(View.VISIBLE);
		findViewById(R.id.no_rating).setVisibility(View.GONE);
		int reviewRating = 0;
		if (restaurant.getYelpRating() >= 1 && restaurant.getYelpRating() < 2) {
			reviewRating = 0;
		} else if (restaurant.getYelpRating() >= 2 && restaurant.getYelpRating() < 3) {
			reviewRating = 1;
		} else if (restaurant.getYelpRating() >= 3 && restaurant.getYelpRating() < 4) {
			reviewRating = 2;
		} else if (restaurant.getYelpRating() >= 4 && restaurant.getYelpRating() < 5) {
			reviewRating = 3;
		} else {
			reviewRating = 4;
		}
		// Every other bar is hidden with GONE, so only one takes layout space.
		for (int i = 0; i < reviewCount.length; i++) {
			if (i != reviewRating) {
				findViewById(reviewCount[i]).setVisibility(View.GONE);
			} else {
				findViewById(reviewCount[i]).setVisibility(View.VISIBLE);
			}
		}
		((RatingBar) findViewById(reviewCount[reviewRating])).setRating((float) restaurant.getYelpRating());
		((RatingBar) findViewById(reviewCount[reviewRating])).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Does nothing while restaurant is null. Otherwise it refreshes every section from the parsed
	 * restaurant and its chosen location, then refills the images and the cart cost.
	 */
	public void refreshView() throws JSONException {
		if (restaurant != null) {
			// Checks again with the location_id the response chose, which can differ from the
			// caller's.
			if (LOCDatabase.INSTANCE.isFavoriteRestaurant(restaurantId, restaurant.location_id)) {
				favoriteView.setImageResource(R.drawable.favorite_selected);
			} else {
				favoriteView.setImageResource(R.drawable.favorite);
			}

			findViewById(R.id.restaurant_closed).setVisibility(restaurant.isOpening ? View.GONE : View.VISIBLE);
			// The visibility set here is replaced further down by a check on restaurant.phone, so
			// the phone-based result is what shows.
			if (SystemUtil.hasPhone(this)) {
				((ImageView) findViewById(R.id.restaurant_detail_call)).setVisibility(View.VISIBLE);
			} else {
				((ImageView) findViewById(R.id.restaurant_detail_call)).setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.reviews_count)).setText(String.format(getString(R.string.reviews_count), restaurant.getYelpReviewsCount()));
			((TextView) findViewById(R.id.restaurant_detail_name)).setText(restaurant.getName());
			// Copies the chosen location's address, phone and coordinates onto restaurant, so
			// later code such as callOnclick can read restaurant.phone. The id always comes from
			// listLocation, so the lookup finds an entry.
			if (!restaurant.listLocation.isEmpty()) {
				Location location = restaurant.hashLocation.get(restaurant.location_id);
				restaurant.setAddress(location.address);
				restaurant.setCity(location.city);
				restaurant.setState(location.state);
				restaurant.setZipcode(location.zipcode);
				restaurant.setCountry(location.country);
				restaurant.setPhone(location.phone);
				restaurant.setLat(location.lat);
				restaurant.setLng(location.lng);
				StringBuilder address = new StringBuilder();
				// Address, then "city, state zip", then the phone only when it is non-empty.
				// Example: "1 Main St<br />Springfield, IL 12345" with no phone.
				address.append(String.format("%s<br />%s, %s %s%s", location.address, location.city, location.state, location.zipcode, TextUtils.isEmpty(location.phone) ? "" : "<br />" + ParserUtility.invalidPhoneNumber(location.phone)));
				((TextView) findViewById(R.id.restaurant_detail_address)).setText(Html.fromHtml(address.toString()));
			}
			// "View more" appears only when there are at least two locations, meaning there is
			// another one to list.
			findViewById(R.id.restaurant_detail_viewmore).setVisibility(restaurant.listLocation.size() < 2 ? View.GONE : View.VISIBLE);
			((TextView) findViewById(R.id.restaurant_detail_viewmore)).setPaintFlags(((TextView) findViewById(R.id.restaurant_detail_viewmore)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// Starts hidden whatever its state before the refresh; onclickViewMore toggles it.
			findViewById(R.id.restaurant_detail_zipcode).setVisibility(View.GONE);

			// Other locations, shown when "view more" is toggled
			StringBuilder add = new StringBuilder();
			// index counts only the locations appended, so the "<br />" separator goes before the
			// second entry and each one after it. Example: locations 1, 2 and 3 with 2 chosen give
			// "-------<br />…" for 1, then "<br />-------<br />…" for 3.
			int index = 0;
			for (Location lc : restaurant.listLocation) {
				if (lc.id != restaurant.location_id) {
					add.append(String.format("%s-------<br />%s<br />%s, %s %s%s", ++index > 1 ? "<br />" : "", lc.address, lc.city, lc.state, lc.zipcode, TextUtils.isEmpty(lc.phone) ? "" : "<br />" + ParserUtility.invalidPhoneNumber(lc.phone)));
				}
			}
			((TextView) findViewById(R.id.restaurant_detail_zipcode)).setText(Html.fromHtml(add.toString()));

			// The description, cuisine and hours sections are hidden when their text is empty, so
			// no empty header is left.
			if (TextUtils.isEmpty(restaurant.getDescription())) {
				findViewById(R.id.view_view_description).setVisibility(View.GONE);
			} else {
				findViewById(R.id.view_view_description).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.restaurant_detail_description)).setText(restaurant.getDescription());
			}

			if (TextUtils.isEmpty(restaurant.getTags())) {
				findViewById(R.id.ln_view_cuisine).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ln_view_cuisine).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.restaurant_detail_cuisines)).setText(restaurant.getTags());
			}

			// The raw hours string only decides visibility; the text shown is built from the
			// parsed hours.
			if (TextUtils.isEmpty(restaurant.getWorkingHours())) {
				findViewById(R.id.ln_view_working_hour).setVisibility(View.GONE);
			} else {
				findViewById(R.id.ln_view_working_hour).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.restaurant_detail_working_hours)).setText(FactoryBusinessDate.getBusinessHours(restaurant.getHourParser(), this));
			}

			// INVISIBLE, not GONE, keeps the space of the phone-only marker when ordering is
			// possible.
			findViewById(R.id.detail_can_phone).setVisibility(restaurant.isCanOrder() ? View.INVISIBLE : View.VISIBLE);
			((ImageView) findViewById(R.id.detail_can_deliver)).setImageResource(restaurant.getDrawableRestaurant());
			findViewById(R.id.restaurant_detail_call).setVisibility(!TextUtils.isEmpty(restaurant.phone) ? View.VISIBLE : View.GONE);
			findViewById(R.id.content_delivery).setVisibility(restaurant.isCanDelivery() ? View.VISIBLE : View.GONE);

			// The minimum row is hidden when the minimum is 0 or less; both amounts are formatted
			// with the restaurant's currency either way.
			findViewById(R.id.min_delivery).setVisibility(restaurant.minDelivery > 0 ? View.VISIBLE : View.GONE);
			String minDelivery = CurrencyUtil.getCurrencyPrice(restaurant.getCurrency(), ParserUtility.roundDigitUp(this, restaurant.minDelivery));
			String deliveryFee = CurrencyUtil.getCurrencyPrice(restaurant.getCurrency(), ParserUtility.roundDigitUp(this, restaurant.getDeliveryFee()));
			((TextView) findViewById(R.id.min_delivery_value)).setText(minDelivery);
			((TextView) findViewById(R.id.delivery_fee_value)).setText(deliveryFee);
			findViewById(R.id.contentView).setVisibility(View.VISIBLE);
			
			// Ratings show only with a Yelp id and a positive rating; in every other case both the
			// rating row and the no-rating view are hidden.
			if (!TextUtils.isEmpty(restaurant.getYelpId())) {
				if (restaurant.getYelpRating() <= 0) {
					findViewById(R.id.reviews_rating).setVisibility(View.GONE);
					findViewById(R.id.no_rating).setVisibility(View.GONE);
				} else {
					factoryReviewsRating();
				}
			} else {
				findViewById(R.id.reviews_rating).setVisibility(View.GONE);
				findViewById(R.id.no_rating).setVisibility(View.GONE);
			}

			// Refilled in place so the adapter and indicator, which hold this list, pick up the
			// new images.
			listImages.clear();
			listImages.addAll(restaurant.getImages());
			reataurantDetailAdapter.notifyDataSetChanged();
			sliderIndicator.notifyDataSetChanged();
			// A placeholder background appears when there are no images.
			findViewById(R.id.pagerBackground).setVisibility(listImages.isEmpty() ? View.VISIBLE : View.GONE);
			updateCost();
		}
	}

	/**
	 * Toggles the list of other locations; the clicked view is the label, which switches between
	 * the view-more and hide-more strings.
	 */
	public void onclickViewMore(View view) {
		if (findViewById(R.id.restaurant_detail_zipcode).getVisibility() == View.VISIBLE) {
			findViewById(R.id.restaurant_detail_zipcode).setVisibility(View.GONE);
			((TextView) view).setText(getString(R.string.view_more));
		} else {
			findViewById(R.id.restaurant_detail_zipcode).setVisibility(View.VISIBLE);
			((TextView) view).setText(getString(R.string.hide_more));
		}
	}

	/**
	 * Starts an asynchronous location request and returns at once with the values stored by an
	 * earlier callback, 0,0 if none has arrived.
	 */
	private LatLng getMyLocationGeoPoint() {
		locationAjax();
		return new LatLng(hereLat, hereLng);
	}

	private void locationAjax() {
		// "locationCb" is resolved by name when the location arrives
		locationAjax.weakHandler(this, "locationCb").timeout(40000);
		locationAjax.async(this);
	}

	public void locationCb(String url, android.location.Location loc, AjaxStatus status) {
		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			// A reading with a zero latitude or longitude is skipped and the previous values are
			// kept.
			if (lat != 0 && lng != 0) {
				hereLat = lat;
				hereLng = lng;
			}
		}
	}

	/**
	 * Builds a driving-directions URL from the stored current position to the location. Example:
	 * here 0.0,0.0 before any fix and a target of 1.5,2.5 give "saddr=0.0,0.0&daddr=1.5,2.5". Both
	 * loading calls run before the intent starts, so the indicator only flashes.
	 */
	private void directToRoute(Location location) {
		showLoading();
		getMyLocationGeoPoint();
		double targetLat = location.lat;
		double targetLog = location.lng;
		String here = new StringBuilder(String.valueOf(hereLat)).append(",").append(hereLng).toString();
		String target = new StringBuilder(String.valueOf(targetLat)).append(",").append(targetLog).toString();
		String url = "http://maps.google.com/maps?" + "saddr=" + here + "&daddr=" + target + "&directionsmode=driving&mapmode=streetview";
		hideLoading();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Sends the intent to the Maps app when it is installed; otherwise any app that can view
		// the URL handles it.
		if (SystemUtil.isAppInstalled(this, "com.google.android.apps.maps")) {
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		}
		startActivity(intent);
	}

	/**
	 * With several locations the user picks one in a dialog opened with the "Direct" option; with
	 * one it goes straight to directions, and with none nothing happens.
	 */
	public void showDirection(View view) {
		if (restaurant.listLocation.size() > 1) {
			DialogLocationOption dialog = new DialogLocationOption(this, restaurant.listLocation, new DialogLocationOption.QuestionLocation() {

				@Override
				public void btnClick(Location location, String option) {
					if (option.equals("Direct")) {
						directToRoute(location);
					}
				}
			}, "Direct");
			dialog.show();
		} else if (restaurant.listLocation.size() == 1) {
			directToRoute(restaurant.listLocation.get(0));
		}
	}
	/**
	 * Hides the cost button only when the stored price is 0 or less and no order for this
	 * restaurant and location exists; an existing order with a price of 0 still shows the
	 * formatted 0.
	 */
	private void updateCost() {
		if (getCostRestaurant() <= 0 && !LOCDatabase.INSTANCE.existOrderRestaurant(restaurant.id, restaurant.location_id)) {
			findViewById(R.id.cost_order_restaurant).setVisibility(View.GONE);
		} else {
			Theme.setTypeface((Button) findViewById(R.id.cost_order_restaurant), Theme.Style.ARIAL);
			String priceValue = CurrencyUtil.getCurrencyPrice(restaurant.getCurrency(), ParserUtility.roundDigitUp(this, getCostRestaurant()));
			((Button) findViewById(R.id.cost_order_restaurant)).setText(priceValue);
			findViewById(R.id.cost_order_restaurant).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the stored order price for this restaurant and the location chosen by the response.
	 */
	private float getCostRestaurant() {
		return LOCDatabase.INSTANCE.getPriceOfOrderRestaurant(restaurantId, restaurant.location_id);
	}

	public void onclickViewMenu(View v) {
		// Handed over through a static field, as with resOriginal, so only once the detail
		// response has arrived. finish() takes this screen off the back stack, and REORDER_TO_FRONT
		// reuses a running ItemActivity.
		if (restaurant == null) {
			return;
		}
		ItemActivity.restaurant = restaurant;
		Intent intent = new Intent(RestaurantDetailsActivity.this, ItemActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("root_activity", rootActivity);
		startActivity(intent);
		finish();
	}

	/**
	 * Hands the restaurant over through CartActivity's static field. Request code 0 matches no
	 * branch in onActivityResult, and the cost shown is updated by onResume on return.
	 */
	public void onClickToCart(View view) {
		CartActivity.restaurant = restaurant;
		Intent intent = new Intent(this, CartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("root_activity", rootActivity);
		startActivityForResult(intent, 0);
	}

	/**
	 * Does nothing when no location is chosen (-1). Otherwise it toggles the stored favorite for
	 * this location and sends a tracking event only when one is added.
	 */
	public void favoriteOnclick(View view) {
		if (restaurant.location_id != -1) {
			if (!LOCDatabase.INSTANCE.isFavoriteRestaurant(restaurantId, restaurant.location_id)) {
				LOCDatabase.INSTANCE.addFavorite(restaurant);
				favoriteView.setImageResource(R.drawable.favorite_selected);
				Toast.makeText(this, getString(R.string.favorite_add), Toast.LENGTH_SHORT).show();
				MyTracker.addFavorite(this, restaurant.getName(), restaurant.getId());
			} else {
				LOCDatabase.INSTANCE.removeFavoriteRestaurant(restaurantId, restaurant.location_id);
				favoriteView.setImageResource(R.drawable.favorite);
				Toast.makeText(this, getString(R.string.favorite_remove), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; any failure to start it is
	 * printed and dropped.
	 */
	public void callOnclick(View view) {
		if (!TextUtils.isEmpty(restaurant.phone)) {
			try {
				String url = "tel:" + restaurant.phone;
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the reviews screen, handing the restaurant over through a static field, only when
	 * there are Yelp reviews; otherwise a toast explains.
	 */
	public void onClickReviews(View view) {
		if (restaurant.getListReviewsYelp() != null && !restaurant.getListReviewsYelp().isEmpty()) {
			RestaurantReviewsActivity.restaurant = restaurant;
			Intent intent = new Intent(RestaurantDetailsActivity.this, RestaurantReviewsActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, getString(R.string.msg_yelp), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the live list shared with the slider, not a copy.
	 */
	public ArrayList<String> getListImage() {
		return listImages;
	}

	/**
	 * Builds the share text from the name, a location's address and the restaurant link, and
	 * stores it in shareContent for the email and post paths, then opens the share options dialog.
	 */
	public void shareOnclick(View v) {
		// Nothing to share until the detail response has arrived.
		if (restaurant == null) {
			return;
		}
		if (restaurant.listLocation.size() > 1) {
			DialogLocationOption dialog = new DialogLocationOption(this, restaurant.listLocation, new DialogLocationOption.QuestionLocation() {

				@Override
				public void btnClick(Location location, String option) {
					if (option.equals("Share")) {
						shareContent = String.format(getString(R.string.share_facebook_content), restaurant.getName(), location.address, restaurant.getRestaurantLink());
						dialogShareOption = new DialogShare(RestaurantDetailsActivity.this, R.layout.dialog_share_option);
						dialogShareOption.show();
					}
				}
			}, "Share");
			dialog.show();
		} else if (restaurant.listLocation.size() == 1) {
			shareContent = String.format(getString(R.string.share_facebook_content), restaurant.getName(), restaurant.listLocation.get(0).address, restaurant.getRestaurantLink());
			dialogShareOption = new DialogShare(RestaurantDetailsActivity.this, R.layout.dialog_share_option);
			dialogShareOption.show();
		}
	}

	/**
	 * Closes the share options first, then lets the user pick one of the restaurant's images to
	 * share.
	 */
	public void onClickGallery(View v) {
		if (dialogShareOption.isShowing()) {
			dialogShareOption.dismiss();
		}
		final DialogGallery dl = new DialogGallery(this, listImages);
		dl.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The chosen index is read when the gallery closes; an index outside the list
				// loads nothing.
				int position = dl.getGalleryImageSelected();

				if (position >= 0 && position < listImages.size()) {
					// The progress dialog opens when loading starts and is dismissed in each of
					// the three terminal callbacks.
					ImageLoader.getInstance().loadImage(listImages.get(position), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressDialog.show();
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(RestaurantDetailsActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							// The share type chosen in DialogShare decides between email and the
							// post dialog.
							if (DialogShare.SHARE_TYPE == DialogShare.EMAIL_TYPE) {
								shareToEmail(ShareUtil.getBitmapUriForEmail(getApplicationContext(), loadedImage));
							} else {
								PostDialog dl = new PostDialog(RestaurantDetailsActivity.this, loadedImage, shareContent);
								dl.show();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Toast.makeText(RestaurantDetailsActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
		dl.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to UiLifecycleHelper first so Facebook dialog results are processed;
		// the empty callbacks ignore their outcome.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			}

		});
		// A cancelled email gives no toast; any other code but RESULT_OK counts as an error.
		if (requestCode == EMAI_REQUEST) {
			hideKeyboard(favoriteView);
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, getString(R.string.share_done), Toast.LENGTH_SHORT).show();
			} else if (resultCode != RESULT_CANCELED) {
				Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
			}
			if (dialogShareOption != null && dialogShareOption.isShowing()) {
				dialogShareOption.dismiss();
			}
		} else if (requestCode == PHOTO_REQUEST || requestCode == CAMERA_REQUEST) {
			if (resultCode == RESULT_OK) {
				Uri photoUri = null;
				try {
					// Some camera apps return no data intent, so reading it can throw; the cached
					// camera file is the fallback.
					photoUri = data.getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (photoUri == null) {
					try {
						File file = ShareUtil.getCameraFileCache(getApplicationContext(), false);
						photoUri = Uri.fromFile(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Stops with an error toast when neither source gave a URI.
				if (photoUri == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
					return;
				}
				if (DialogShare.SHARE_TYPE == DialogShare.EMAIL_TYPE) {
					shareToEmail(photoUri);
				} else {
					try {
						new PostDialog(this, ShareUtil.getBitMapFromUri(getApplicationContext(), photoUri), shareContent).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
			if (dialogShareOption != null && dialogShareOption.isShowing()) {
				dialogShareOption.dismiss();
			}
		} else if (requestCode == GALLERY_REQUEST) {
			// The gallery's result code is the page to show; false jumps without animation.
			mViewPager.setCurrentItem(resultCode, false);
		}
	}

	/**
	 * message/rfc822 limits the chooser to mail-capable apps; the picture is attached through
	 * EXTRA_STREAM and the result comes back as EMAI_REQUEST.
	 */
	public void shareToEmail(Uri uri) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_email_subject), restaurant.getName()));
		i.putExtra(Intent.EXTRA_TEXT, shareContent);
		i.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			startActivityForResult(Intent.createChooser(i, "Send mail..."), EMAI_REQUEST);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Notifies the content-changed hook; the views from onCreate and the loaded restaurant
		// stay as they are.
		this.onContentChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		// Refreshes the cost after returning from the cart or menu, once a restaurant with a
		// currency has loaded.
		if (restaurant != null && !TextUtils.isEmpty(restaurant.currency) ) {
			updateCost();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each lifecycle step is forwarded to UiLifecycleHelper so the Facebook session follows
		// the activity.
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

	/**
	 * Gives other code the Facebook helper and status callback created in onCreate.
	 */
	public UiLifecycleHelper getUIHelper() {
		return uiHelper;
	}

	public Session.StatusCallback getStatusCallback() {
		return callback;
	}
}
