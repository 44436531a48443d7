/*
 * Drives the home screen from onResume. Each resume restarts the banner auto-slide, registers for
 * pushes and the device when the stored identifiers are missing, and fetches banners while the
 * pager is still empty. One Handler and one Runnable, created in onCreate, advance the pager every
 * SLIDE_TIME ms. onResume, onPause, the page-drag listener and autoSlideBanner post or remove that
 * same runnable. A location lookup runs only when coupons are requested, and onPause stops it.
 * Data for other screens passes through intent extras or static fields that are set before
 * startActivity.
 */
package com.ellenix.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.Banner;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.coupon.CouponManageActivity;
import com.ellenix.ui.order.OrdersActivity;
import com.ellenix.ui.restaurant.RestaurantActivity;
import com.ellenix.ui.restaurant.RestaurantDetailsActivity;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.SystemUtil;
import com.ellenix.util.notification.C2DMRegistrationReceiver;
import com.ellenix.view.slider.SliderPagerAdapter;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen with an auto-advancing banner pager and entries to restaurants, orders, favorites,
 * coupons near the device, about and settings.
 */
public class HomeActivity extends BaseActivity {
	private SliderPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	/**
	 * Shared by onResume, onPause and the page listener, which all post or remove this same
	 * runnable.
	 */
	private Handler handler = null;
	private Runnable runnable = null;
	/**
	 * 5000 ms, so the banner advances every 5 seconds.
	 */
	private int SLIDE_TIME = 5000;
	/**
	 * Stays false until the toggle changes, because the listener fires only on a change of state.
	 */
	private boolean isDelivery;
	private ToggleButton delivery;
	private LocationAjaxCallback locationAjax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		delivery = (ToggleButton) findViewById(R.id.adjust_hand_switch);
		initFonts();
		ArrayList<Banner> listSlides = new ArrayList<Banner>();
		// Starts with no banners. loadBanner replaces this adapter once the server returns a
		// non-empty list.
		mPagerAdapter = new SliderPagerAdapter(this, getSupportFragmentManager(), listSlides);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		// Starts in the middle of the looped page range. The count used is the pager's child count
		// at this moment, before any banners are loaded.
		mViewPager.setCurrentItem((mViewPager.getChildCount() * SliderPagerAdapter.LOOPS_COUNT) / 2, false);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// pause auto sliding while the user drags the pager
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (handler != null) {
						handler.postDelayed(runnable, SLIDE_TIME);
					}
				} else {
					if (handler != null) {
						handler.removeCallbacks(runnable);
					}
				}
			}
		});

		delivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Inverted: a checked toggle means isDelivery is false.
				isDelivery = !isChecked;
			}
		});

		handler = new Handler();
		runnable = new Runnable() {

			@Override
			public void run() {
				int nextIndex = mViewPager.getCurrentItem() + 1;
				// Wraps to the first page at the end. For example, with 30 pages, current page 29
				// gives 30, which is at least 30, so the next page is 0.
				if (nextIndex >= mPagerAdapter.getCount())
					nextIndex = 0;

				mViewPager.setCurrentItem(nextIndex, true);

				// The runnable reschedules itself, so it keeps running every SLIDE_TIME until
				// removeCallbacks is called.
				handler.postDelayed(runnable, SLIDE_TIME);

			}
		};

	}

	private void initFonts() {
		Theme.setTypeface(((TextView) findViewById(R.id.txtRestaurant)), Theme.Style.MEDIUM);
		Theme.setTypeface(((TextView) findViewById(R.id.txtOrder)), Theme.Style.MEDIUM);
		Theme.setTypeface(((TextView) findViewById(R.id.txtFavourist)), Theme.Style.MEDIUM);
	}

	@Override
	public void onResume() {
		super.onResume();
		mPagerAdapter.notifyDataSetChanged();
		if (handler != null) {
			// Posted on every resume and removed in onPause, so sliding runs only while the screen
			// is in the foreground.
			handler.postDelayed(runnable, SLIDE_TIME);
		}
		registerPushes();
		registerDevice();
		loadBanner();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		if (locationAjax != null)
			locationAjax.stop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Registers the device with the server when the secret code, user id or
	 * push registration id is missing.
	 */
	private void registerDevice() {
		// Any one of the three values being empty triggers the request. It repeats on each resume
		// while any of them is still empty.
		if (TextUtils.isEmpty(AppPreferences.INSTANCE.getSecretCode())
				|| TextUtils.isEmpty(AppPreferences.INSTANCE.getUserID())
				|| TextUtils.isEmpty(AppPreferences.INSTANCE.getRegistrationId())) {
			ServiceManager.registerDevice(
					AppPreferences.INSTANCE.getRegistrationId(),
					SystemUtil.getIdDevice(this), new AsyncCallback() {

						@Override
						public void onComplete(HttpResponse httpResponse) {
							if (httpResponse == null) {
								onError(null);
								return;
							} else {
								String response = httpResponse.getBodyAsString();
								Log.i("ElleNix", "Register Device: " + response);
								// The response body is handed to ParserUtility.getSecretCode.
								ParserUtility.getSecretCode(response);
							}
						}

						@Override
						public void onError(Exception e) {
						}

					});

		}
	}

	private void registerPushes() {
		// register for push notifications
		if (TextUtils.isEmpty(AppPreferences.INSTANCE.getRegistrationId())) {
			C2DMRegistrationReceiver
					.registerPushNotification(getApplicationContext());
		}
	}

	public void bannerOnclick(int position) {
		Banner banner = mPagerAdapter.getBanner(position);
		// getBanner may return null, and only banners that point to a restaurant open anything.
		if (banner != null && banner.isRestaurant()) {
			// Only the id and name are set. RestaurantDetailsActivity receives this partial
			// restaurant through the static resOriginal field, which must be set before the intent
			// starts.
			Restaurant orgRestaurant = new Restaurant();
			orgRestaurant.setId(banner.getRestaurantId());
			orgRestaurant.setName(banner.getRestaurantName());
			RestaurantDetailsActivity.resOriginal = orgRestaurant;
			Intent intent = new Intent(HomeActivity.this, RestaurantDetailsActivity.class);
			intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_LIST);
			intent.putExtra("comFromBanner", true);
			intent.putExtra("restaurant_menu", true);
			startActivity(intent);
		}
	}

	private void loadBanner() {

		// Requests banners only while the pager has no pages, so once banners load, later resumes
		// skip the network call.
		if (mPagerAdapter != null && mPagerAdapter.getCount() > 0) {
			findViewById(R.id.pagerBackground).setVisibility(View.GONE);
		} else {
			findViewById(R.id.pagerBackground).setVisibility(View.VISIBLE);
			ServiceManager.getBanner(new AsyncCallback() {

				@Override
				public void onComplete(HttpResponse httpResponse) {
					if (httpResponse == null) {
						return;
					} else {
						String response = httpResponse.getBodyAsString();
						Log.i("ElleNix", response + " Response");

						JSONObject jsonObject;
						try {

							jsonObject = new JSONObject(response);
							// The response must carry status "success", compared ignoring case.
							// Otherwise the placeholder background stays visible.
							if (jsonObject.getString("status").equalsIgnoreCase(
									"success")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								ArrayList<Banner> listSlides = ParserUtility.parserListBanner(jsonArray);
								if (listSlides != null) {
									try {
										// An empty list keeps the placeholder and the current
										// adapter.
										if (!listSlides.isEmpty()) {
											findViewById(R.id.pagerBackground).setVisibility(View.GONE);
											mPagerAdapter = new SliderPagerAdapter(
													HomeActivity.this,
													getSupportFragmentManager(),
													listSlides);
											mViewPager
													.setAdapter(mPagerAdapter);
											// Centres the loop range. For example, 4 banners with
											// a LOOPS_COUNT of 10 would start on page 20, leaving
											// room to move in either direction.
											mViewPager
													.setCurrentItem(
															(listSlides
																	.size() * SliderPagerAdapter.LOOPS_COUNT) / 2,
															false);
											mPagerAdapter.notifyDataSetChanged();
											autoSlideBanner();
										}
									} catch (Exception e) {
										Log.e("banner", "null point");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(Exception e) {
				}
			});
		}
	}

	private void autoSlideBanner() {
		// Builds and posts a new runnable only when no handler exists yet.
		if (handler == null) {
			handler = new Handler();
			runnable = new Runnable() {

				@Override
				public void run() {
					// Advances only when the adapter has pages, but it reschedules either way.
					if (mPagerAdapter.getCount() > 0) {
						int nextIndex = mViewPager.getCurrentItem() + 1;
						if (nextIndex >= mPagerAdapter.getCount())
							nextIndex = 0;
						mViewPager.setCurrentItem(nextIndex, true);
					}
					handler.postDelayed(runnable, SLIDE_TIME);

				}
			};
			handler.postDelayed(runnable, SLIDE_TIME);
		}
	}

	public void restaurantOnclick(View view) {
		Intent intent = new Intent(HomeActivity.this, RestaurantActivity.class);
		// Tells RestaurantActivity whether delivery was chosen on the toggle.
		intent.putExtra("can_delivery", isDelivery);
		startActivity(intent);
	}

	public void myoderOnclick(View view) {
		Intent intent = new Intent(HomeActivity.this, OrdersActivity.class);
		startActivity(intent);
	}

	public void favoriteOnclick(View view) {
		Intent intent = new Intent(HomeActivity.this, FavoriteActivity.class);
		startActivity(intent);
	}

	/** Asks for the device's fix; couponLocationCb opens the coupons around it. */
	public void couponOnclick(View view) {
		// Stops any earlier request before starting a new one, so only one coupon lookup is in
		// flight.
		if (locationAjax != null)
			locationAjax.stop();
		locationAjax = new LocationAjaxCallback();
		// The 40 * 1000 ms timeout allows 40 seconds for a fix. The result arrives in
		// couponLocationCb, found by that name.
		locationAjax.weakHandler(this, "couponLocationCb").timeout(40 * 1000);
		locationAjax.async(this);
	}

	public void couponLocationCb(String url, Location loc, AjaxStatus status) {
		// Stops the lookup after the first callback. A null location, for example after a timeout,
		// opens nothing.
		locationAjax.stop();
		if (loc != null) {
			// CouponManageActivity reads the coordinates from these static fields, so they are set
			// before it starts.
			CouponManageActivity.lat = loc.getLatitude();
			CouponManageActivity.lng = loc.getLongitude();
			startActivity(new Intent(HomeActivity.this, CouponManageActivity.class));
		}
	}

	public void infoOnclick(View view) {
		Intent aboutIntent = new Intent(this, AboutActivity.class);
		startActivity(aboutIntent);
	}

	public void settingOnclick(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds content after a configuration change handled by the activity itself.
		onContentChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
