/*
 * Shows restaurants near the user either as a paged pull-to-refresh list or as pins on a Google
 * map, with tabs to switch between the two. A location callback fills locationInfo and the current
 * coordinates. loadData (list pages, startIndex 0 or more) and runnableUpdateMarker (map,
 * startIndex -1) both go through getRestaurantFromService, whose response either fills the shared
 * adapter list or is drawn by showMarker. Filter changes from the sliding menu and map gestures
 * reload the visible tab and set needReloadData, so the other tab reloads once when it is next
 * opened. expectedRequestID makes a callback drop its response once a newer request has been sent.
 */
package com.ellenix.ui.restaurant;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.TouchableWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullAndLoadListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ellenix.AppConfig;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.adapter.MarkerInfoAdapter;
import com.ellenix.adapter.RestaurantAdapter;
import com.ellenix.manage.Theme;
import com.ellenix.model.Category;
import com.ellenix.model.LocationInfo;
import com.ellenix.model.MultiMarkerOptions;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.util.NetworkUtil;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.SystemUtil;
import com.ellenix.util.notification.C2DMRegistrationReceiver;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Marker clicks, info window clicks and camera moves are wired to this activity in
 * setUpMapIfNeeded; the menu-close and touch callbacks arrive through onCloseCategory and
 * onUpdateMapAfterUserInterection.
 */
public class RestaurantActivity extends RestaurantCategoryActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnCameraChangeListener, RestaurantCategoryActivity.OnSlidingMenuListener, TouchableWrapper.UpdateMapAfterUserInterection {

	/**
	 * Null until the map tab is first opened; it stays null if the map fragment returns no map.
	 */
	private GoogleMap googleMaps;
	/**
	 * The same instance is shared with resAdapter and is cleared or appended in place, so the
	 * adapter always sees the current rows.
	 */
	private List<Restaurant> listRestaurant;
	private PullAndLoadListView pullLoadMoreView;
	private RestaurantAdapter resAdapter;

	/**
	 * Holds the extra data for every marker now on the map; the info window adapter,
	 * onInfoWindowClick and checkMarkerShown read it, and showMarker clears it before each redraw.
	 */
	private HashMap<Marker, MultiMarkerOptions> listMarkerOptions;
	private View emptyView;
	/**
	 * -1 means no tab is chosen yet, so the first onClick call from init always passes its guard.
	 */
	private int restaurantShowType = -1;
	/**
	 * Set true after a response is handled; while false, onCloseCategory reloads even when the
	 * filters have not changed.
	 */
	private boolean getDataSuccess = false;
	/**
	 * Marks the tab not on screen as stale; it is consumed by the first switch to either tab.
	 */
	private boolean needReloadData = false;

	private Handler handerUpdateMarker = new Handler();
	/**
	 * runnableUpdateMarker only requests data while this is true; it is cleared after a map
	 * response is drawn.
	 */
	private boolean updateRestaurant = false;
	private String keySearch = "";
	/**
	 * After a filter change, the next marker load moves the camera to the first result; it stays
	 * true while results come back empty.
	 */
	private boolean searching = false;
	/**
	 * Positions already taken during one showMarker pass, used to spread out pins that share
	 * coordinates.
	 */
	private HashMap<LatLng, Restaurant> duplicateRestaurant = null;
	private float DUPLICATE_RESTAURANT = 0.00001f;
	/**
	 * The marker whose info window was open before a redraw, so the matching new marker can reopen
	 * it.
	 */
	private Marker markerInfoShowing;
	private boolean isShowingMarkerInfor;

	/**
	 * Last valid device fix; both stay 0 until locationCb receives one.
	 */
	public double currentLat;
	public double currentLng;
	
	private LinearLayout ldMapViewRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restaurant);
		init();
	}

	/**
	 * Order matters: list listeners are set before any load, and locationInfo and locationAjax
	 * exist before the location request, because the tab selection at the end triggers the first
	 * data load.
	 */
	private void init() {
		initFonts();
		// View empty for ListView
		emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
		((TextView) emptyView.findViewById(R.id.mes_empty)).setText(R.string.mes_restaurant_empty);
		pullLoadMoreView = (PullAndLoadListView) findViewById(R.id.pull_loadmore_list_view);
		pullLoadMoreView.setScrollingWhileRefreshingEnabled(false);
		initListView();
		ldMapViewRes = (LinearLayout) findViewById(R.id.id_map_restaurant);
		if (locationInfo == null) {
			locationInfo = new LocationInfo();
		}
		// The launching intent must carry extras; a true "can_delivery" gives delivery filter 1,
		// false or absent gives 0.
		locationInfo.setDelivery(getIntent().getExtras().getBoolean("can_delivery") == true ? 1 : 0);
		if (locationAjax == null) {
			locationAjax = new LocationAjaxCallback();
		}
		// Only here is the location request gated on NetworkUtil; the list and map tabs request a
		// location without that check.
		if (NetworkUtil.checkGPSNetWork(this)) {
			getMyLocationGeoPoint();
		}

		// 0 = map view, otherwise list view
		if (AppPreferences.INSTANCE.getTypeViewRestaurant() == Constants.TYPE_MAP_RESTAURANT)
			onClickMapRestaurant(null);
		else
			onClickListRestaurant(null);
	}

	private void initFonts() {
		Theme.setTypeface((TextView) findViewById(R.id.txtMap), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.txtListView), Theme.Style.MEDIUM);
		Theme.setTypeface((TextView) findViewById(R.id.restaurant_title), Theme.Style.BOLD);
	}

	/**
	 * onClick ListView Restaurant
	 * 
	 * @param v
	 */
	public void onClickListRestaurant(View v) {
		// Tapping the tab that is already shown does nothing, so repeated taps don't reload.
		if (restaurantShowType != Constants.TYPE_LIST_RESTAURANT) {
			// Coordinates of (0,0) mean no fix has arrived yet; the new fix comes later through
			// locationCb, so the load below still uses the current values.
			if (new LatLng(currentLat, currentLng).equals(new LatLng(0.0, 0.0)))
				getMyLocationGeoPoint();

			restaurantShowType = Constants.TYPE_LIST_RESTAURANT;
			findViewById(R.id.tab_indicator_map_restaurant).setBackgroundResource(android.R.color.transparent);
			findViewById(R.id.tab_indicator_list_restaurant).setBackgroundResource(R.color.red);
			findViewById(R.id.listViewParent).setVisibility(View.VISIBLE);
			ldMapViewRes.setVisibility(View.GONE);
			if (listRestaurant == null)
				listRestaurant = new ArrayList<Restaurant>();
			// The first visit builds the adapter over the emptied list and loads page one; later
			// visits reload only if the list was marked stale.
			if (resAdapter == null) {
				listRestaurant.clear();
				resAdapter = new RestaurantAdapter(this, listRestaurant, false);
				pullLoadMoreView.getRefreshableView().setAdapter(resAdapter);
				loadData(AppConfig.START_INDEX);
			} else {
				if (needReloadData) {
					needReloadData = false;
					loadData(AppConfig.START_INDEX);
				}
			}
		}
	}

	/**
	 * onClick MapView Restaurant
	 * 
	 * @param v
	 */
	public void onClickMapRestaurant(View v) {
		if (restaurantShowType != Constants.TYPE_MAP_RESTAURANT) {
			restaurantShowType = Constants.TYPE_MAP_RESTAURANT;
			findViewById(R.id.tab_indicator_map_restaurant).setBackgroundResource(R.color.red);
			findViewById(R.id.tab_indicator_list_restaurant).setBackgroundResource(android.R.color.transparent);
			findViewById(R.id.listViewParent).setVisibility(View.GONE);
			ldMapViewRes.setVisibility(View.VISIBLE);
			// The first visit builds the map and queues a marker load; later visits redraw only
			// when data is stale.
			if (googleMaps == null) {
				setUpMapIfNeeded();
				setUpDataOnMap();
			} else {
				if (needReloadData) {
					needReloadData = false;
					updateRestaurant = true;
					handerUpdateMarker.post(runnableUpdateMarker);
				}
			}
		}
	}

	/**
	 * onClick Menu button on Title Bar.
	 * 
	 * @param v
	 */
	public void onClickToMenu(View v) {
		toggle();
	}

	/**
	 * onClick BackButton on Title Bar.
	 * 
	 * @param v
	 */
	public void onClickBackHome(View v) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while paused; onResume restarts them with refresh(true).
		if (locationAjax != null)
			locationAjax.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationAjax != null)
			locationAjax.refresh(true);

		// Push registration is started only when no registration id is stored yet.
		if (TextUtils.isEmpty(AppPreferences.INSTANCE.getRegistrationId())) {
			C2DMRegistrationReceiver.registerPushNotification(this);
		}

		registerDevice();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * <p>
	 * Register device into server
	 * </p>
	 */
	private void registerDevice() {
		// Sends a registration whenever the secret code, user id or registration id is empty, so
		// it repeats on each resume until all three are stored; ParserUtility.getSecretCode
		// handles the reply.
		if (TextUtils.isEmpty(AppPreferences.INSTANCE.getSecretCode()) || TextUtils.isEmpty(AppPreferences.INSTANCE.getUserID())
				|| TextUtils.isEmpty(AppPreferences.INSTANCE.getRegistrationId())) {
			ServiceManager.registerDevice(AppPreferences.INSTANCE.getRegistrationId(), SystemUtil.getIdDevice(this), new AsyncCallback() {

				@Override
				public void onComplete(HttpResponse httpResponse) {
					if (httpResponse == null) {
						// A null response goes to onError, which has an empty body, so nothing is
						// shown to the user.
						onError(null);
					} else {
						// Parser JSON String
						String response = httpResponse.getBodyAsString();
						Log.i("ElleNix", "Register Device: " + response);
						ParserUtility.getSecretCode(response);
					}
				}

				@Override
				public void onError(Exception e) {
				}
			});
		}
	}

	/**
	 * Init View for ListView
	 */
	private void initListView() {
		pullLoadMoreView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(AppConfig.START_INDEX);
			}
		});
		pullLoadMoreView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// More pages are loaded only while the adapter holds fewer rows than the total
				// from the last response; with 20 rows loaded and a total of 45, the next request
				// starts at index 20.
				if (resAdapter.getCount() < locationInfo.getTotal()) {
					int startIndex = listRestaurant.size();
					loadData(startIndex);
				} else {
					pullLoadMoreView.onLoadMoreComplete();
				}
			}
		});
		pullLoadMoreView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions run one higher than listRestaurant indexes, so position 1 opens the
				// first restaurant; position 0 and anything past the list are ignored.
				if (position - 1 >= 0 && position - 1 < listRestaurant.size()) {
					// The chosen restaurant is passed to ItemActivity through its static field,
					// not through the intent.
					ItemActivity.restaurant = listRestaurant.get(position - 1);
					Intent intent = new Intent(RestaurantActivity.this, ItemActivity.class);
					intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_LIST);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * <p>
	 * Load Data From Server
	 * </p>
	 * 
	 * @param startIndex
	 */
	private void loadData(int startIndex) {
		// With the radius setting on, the user's miles value is the search radius for the list.
		if (AppPreferences.INSTANCE.useRadiusRes()) {
			getRestaurantFromService(startIndex, new LatLng(locationInfo.getLat(), locationInfo.getLng()), AppPreferences.INSTANCE.getMiles(),
					locationInfo.getDelivery(), locationInfo.getOrder(), locationInfo.getJsonCategory(), keySearch);
		} else {
			// RADIUS_MAX is passed as the radius when the user's radius setting is off.
			getRestaurantFromService(startIndex, new LatLng(locationInfo.getLat(), locationInfo.getLng()),
					Constants.RADIUS_MAX, locationInfo.getDelivery(), locationInfo.getOrder(),
					locationInfo.getJsonCategory(), keySearch);
		}
	}

	/**
	 * Id of the newest restaurant request; each call overwrites it, and each callback compares it
	 * with the copy captured when that call was made.
	 */
	private String expectedRequestID;

	/**
	 * <p>
	 * Get Data from Service
	 * </p>
	 * 
	 * @param startIndex
	 * @param geoPoint
	 * @param radius
	 * @param delivery
	 * @param order
	 * @param arrCategory
	 * @param keySearch
	 */
	private void getRestaurantFromService(int startIndex, LatLng geoPoint, int radius, int delivery, int order, JSONArray arrCategory, String keySearch) {
		// A startIndex of 0 or more is a list page and shows the loading view; the map passes -1
		// and shows none.
		if (startIndex >= 0) {
			showLoadingView();
		}
		getDataSuccess = false;
		// List searches are centred on the device position; map searches are centred on the point
		// passed in, which is the camera centre when the runnable has a map.
		final LatLng searchPosition = (restaurantShowType == Constants.TYPE_LIST_RESTAURANT) ? new LatLng(currentLat, currentLng) : geoPoint;
		expectedRequestID = "" + System.currentTimeMillis();
		final String currentRequestID = expectedRequestID;
		ServiceManager.getListRestaurant(startIndex, searchPosition, radius, delivery, order, arrCategory, keySearch, SystemUtil.getIdDevice(this),
				new AsyncCallback() {
					@Override
					public void onComplete(HttpResponse httpResponse) {
						if (httpResponse == null) {
							onError(null);
						} else {
							// A response is dropped when a newer request has been sent since this
							// one; the check runs only for non-null responses.
							if (!currentRequestID.equals(expectedRequestID)) {
								return;
							}

							String response = httpResponse.getBodyAsString();

							Log.i("ElleNix", "Response: " + response);

							try {
								if (!TextUtils.isEmpty(response)) {
									// The total is stored for the load-more check; an empty or
									// unparsable body shows a toast, but the list branch below
									// still runs.
									locationInfo.setTotal(ParserUtility.parserCountRestaurant(response));
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.error_server_connection), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), getString(R.string.error_server_connection), Toast.LENGTH_LONG).show();
							}

							if (startIndex >= 0) {
								// Index START_INDEX replaces the list and scrolls back to the top;
								// any other index appends a further page.
								if (startIndex == AppConfig.START_INDEX) {
									listRestaurant.clear();
								}
								if (!TextUtils.isEmpty(response)) {
									listRestaurant.addAll(ParserUtility.parserListRestaurant(response));
									resAdapter.notifyDataSetChanged();
								}
								if (startIndex == AppConfig.START_INDEX) {
									pullLoadMoreView.getRefreshableView().setSelection(0);
								}
								// The empty view is attached only once, the first time a list load
								// ends with no rows.
								if (listRestaurant.isEmpty() && pullLoadMoreView.getRefreshableView().getEmptyView() == null) {
									pullLoadMoreView.getRefreshableView().setEmptyView(emptyView);
								}
								getDataSuccess = true;
								pullLoadMoreView.onRefreshComplete();
								pullLoadMoreView.onLoadMoreComplete();
								hideLoadingView();
							} else {
								// Records the open info window before showMarker clears the map,
								// so addMarker can reopen it on the new marker.
								isShowingMarkerInfor = checkMarkerShown();
								try {
									List<Restaurant> listRes = ParserUtility.parserListRestaurant(response);
									showMarker(listRes);
									getDataSuccess = true;
									updateRestaurant = false;
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(), getString(R.string.error_server_connection), Toast.LENGTH_LONG).show();
								}
							}
						}
					}

					@Override
					public void onError(Exception e) {
						// Only list requests have list and spinner state to reset; a failed map
						// request just shows the toast.
						if (startIndex >= 0) {
							pullLoadMoreView.onRefreshComplete();
							pullLoadMoreView.onLoadMoreComplete();
							hideLoadingView();
							if (pullLoadMoreView.getRefreshableView().getEmptyView() == null) {
								pullLoadMoreView.getRefreshableView().setEmptyView(emptyView);
							}
						}

						Toast.makeText(getApplicationContext(), getString(R.string.error_network_connection), Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * <p>
	 * Here You can load Data when Category on SliddingMenu closes.
	 * </p>
	 */
	@Override
	public void onCloseCategory(List<Category> listCategory, String keySearch, int can_delivery, int can_order) {
		// Collects the selected category ids in menu order for comparison with locationInfo and
		// for the request.
		JSONArray arrCategory = new JSONArray();
		for (Category category : listCategory) {
			arrCategory.put(category.getId());
		}
		// Reloads when the last load did not succeed, the search text changed, or categories,
		// delivery or order differ; needReloadData also marks the other tab for a reload on its
		// next switch.
		if (!getDataSuccess || !this.keySearch.equals(keySearch) || !locationInfo.equalsWith(arrCategory, can_delivery, can_order)) {
			locationInfo.setJsonCategory(arrCategory);
			locationInfo.setDelivery(can_delivery);
			locationInfo.setOrder(can_order);
			this.keySearch = keySearch;
			searching = true;
			needReloadData = true;
			if (restaurantShowType == Constants.TYPE_MAP_RESTAURANT) {
				updateRestaurant = true;
				handerUpdateMarker.post(runnableUpdateMarker);
			} else if (restaurantShowType == Constants.TYPE_LIST_RESTAURANT) {
				loadData(AppConfig.START_INDEX);
			}
		}
	}

	/**
	 * <p>
	 * Reloads the restaurant markers for the current map area
	 * </p>
	 */
	private Runnable runnableUpdateMarker = new Runnable() {
		public void run() {
			// Map radius rules. The user's miles setting wins when the radius setting is on.
			// Otherwise the visible diagonal in metres is divided by 1000 (8,500 m gives 8).
			// Values under 10 become 20. A non-empty search key widens it to RADIUS_MAX.
			int radius = 20;
			// Defaults to the device location; with a map and the radius setting off, the camera
			// centre is used instead.
			double lat = locationInfo.getLat();
			double lng = locationInfo.getLng();
			if (AppPreferences.INSTANCE.useRadiusRes()) {
				radius = AppPreferences.INSTANCE.getMiles();
			} else {
				if (googleMaps != null) {
					// A visible diagonal of 25,300 m gives 25, which is kept because it is not
					// under 10.
					radius = (int) (getRadius(googleMaps) / 1000);
					if (!TextUtils.isEmpty(keySearch)) {
						radius = Constants.RADIUS_MAX;
					} else {
						if (radius < 10) {
							radius = 20;
						}
					}
					// We using center position for getting data from Server
					lat = locationInfo.centerLat;
					lng = locationInfo.centerLng;
				}
			}
			// Posting the runnable while updateRestaurant is false computes the radius but
			// requests nothing.
			if (updateRestaurant) {
				getRestaurantFromService(-1, new LatLng(lat, lng), radius, locationInfo.getDelivery(), locationInfo.getOrder(), locationInfo.getJsonCategory(), keySearch);
			}
		}
	};

	/**
	 * <p>
	 * Setup for Map
	 * </p>
	 */
	private void setUpMapIfNeeded() {
		if (googleMaps == null) {
			// getMap can return null when the map is not ready; the method then returns before
			// setting listeners, and the next call tries again.
			googleMaps = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview)).getMap();
			if (googleMaps == null) {
				return;
			}
		}
		if (listMarkerOptions == null) {
			listMarkerOptions = new HashMap<Marker, MultiMarkerOptions>();
		}
		// The adapter gets this same HashMap, so markers added later in addMarker are visible to
		// it.
		googleMaps.setInfoWindowAdapter(new MarkerInfoAdapter(RestaurantActivity.this, listMarkerOptions));
		googleMaps.setOnMarkerClickListener(this);
		googleMaps.setOnInfoWindowClickListener(this);
		googleMaps.setOnCameraChangeListener(this);
		googleMaps.setMyLocationEnabled(true);
	}

	private void setUpDataOnMap() {
		// Starts an asynchronous fix; the camera below uses whatever locationInfo already holds,
		// which is (0,0) before the first fix.
		getMyLocationGeoPoint();
		try {
			CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(locationInfo.getLat(), locationInfo.getLng()), 13.0f);
			if (googleMaps != null) {
				googleMaps.animateCamera(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateRestaurant = true;
		// The marker reload is queued on the handler instead of running inline.
		handerUpdateMarker.post(runnableUpdateMarker);
	}

	private LocationAjaxCallback locationAjax;
	private LocationInfo locationInfo;

	/**
	 * Returns the coordinates held before this request, because the new fix only arrives later in
	 * locationCb.
	 */
	private LatLng getMyLocationGeoPoint() {
		locationAjax();
		return new LatLng(locationInfo.getLat(), locationInfo.getLng());
	}

	private void locationAjax() {
		// weakHandler routes the result to the method named "locationCb" on this activity, so
		// renaming that method breaks the callback; the fix times out after 40 seconds.
		locationAjax.weakHandler(this, "locationCb").timeout(40 * 1000);
		locationAjax.async(this);
	}

	/**
	 * Fixes with a zero latitude or longitude are ignored; the map centre is seeded only while it
	 * is still 0, so a centre set by camera moves is kept.
	 */
	public void locationCb(String url, Location loc, AjaxStatus status) {
		if (loc != null) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			if (lat != 0 && lng != 0) {
				locationInfo.setLat(lat);
				locationInfo.setLng(lng);

				if (locationInfo.centerLat == 0) {
					locationInfo.centerLat = lat;
				}
				if (locationInfo.centerLng == 0) {
					locationInfo.centerLng = lng;
				}
				this.currentLat = lat;
				this.currentLng = lng;
			}
		}
	}

	/**
	 * <p>
	 * Get Radius from Map View
	 * </p>
	 * 
	 * @param googleMap
	 *            the Google Map
	 * @return radius
	 */
	private float getRadius(GoogleMap googleMap) {
		// The radius is the distance in metres across the visible region, from the north-east to
		// the south-west corner.
		LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

		LatLng northeast = bounds.northeast;
		LatLng southwest = bounds.southwest;

		return getDistanceBetween(northeast, southwest);
	}

	/**
	 * Location.distanceBetween writes the distance in metres to result[0]; a null end point gives
	 * 0.
	 */
	private float getDistanceBetween(LatLng startPos, LatLng endPos) {
		if (startPos != null && endPos != null) {
			float[] result = new float[3];
			Location.distanceBetween(startPos.latitude, startPos.longitude, endPos.latitude, endPos.longitude, result);
			return result[0];
		}
		return 0;
	}

	private void addMarker(Restaurant res) {
		// Each restaurant supplies its own pin drawable; title and snippet carry the name and full
		// address.
		BitmapDescriptor pinBitmapDescriptor = BitmapDescriptorFactory.fromResource(res.getPinRestaurant());
		MarkerOptions markerOption = new MarkerOptions().position(new LatLng(res.getLat(), res.getLng())).title(res.getName()).snippet(res.getFullAddress())
				.icon(pinBitmapDescriptor);

		Marker marker = googleMaps.addMarker(markerOption);

		MultiMarkerOptions options = new MultiMarkerOptions();
		options.setId(res.getId());
		options.setReviewsCount(res.getYelpReviewsCount());
		options.setRating(res.getYelpRating());
		options.setMarker(marker);
		options.setRestaurant(res);
		options.setResource(res.getThumbURL());
		listMarkerOptions.put(marker, options);

		// Reopens the info window when the new marker has the same position and the same trimmed,
		// case-insensitive address as the one open before the redraw.
		if (isShowingMarkerInfor) {
			if (marker.getPosition().equals(markerInfoShowing.getPosition()) && marker.getSnippet().trim().equalsIgnoreCase(markerInfoShowing.getSnippet().trim())) {
				marker.showInfoWindow();
			}
		}
	}

	private void showMarker(List<Restaurant> listRes) {
		if (listRes != null) {
			Log.i("ElleNix", "Show Marker");

			// Old marker data, taken positions and map pins are all cleared first, so only this
			// response is shown.
			listMarkerOptions.clear();
			if (duplicateRestaurant == null) {
				duplicateRestaurant = new HashMap<LatLng, Restaurant>(listRes.size());
			} else {
				duplicateRestaurant.clear();
			}
			if (googleMaps != null) {
				googleMaps.clear();
			}

			Log.i("ElleNix", "Size Marker: " + listRes.size());

			for (Restaurant res : listRes) {
				// Restaurants at exactly the same coordinates would hide each other's pins. A
				// repeat is moved by +0.00002 in latitude and +0.00001 in longitude, again until
				// its spot is free. This changes the Restaurant object itself, so the list and the
				// info window see the shifted position.
				if (duplicateRestaurant.get(new LatLng(res.getLat(), res.getLng())) == null) {
					duplicateRestaurant.put(new LatLng(res.getLat(), res.getLng()), res);
				} else {
					// For example, a second pin at (10.0, 20.0) moves to roughly (10.00002,
					// 20.00001), and a third to roughly (10.00004, 20.00002).
					do {
						res.setLat(res.getLat() + DUPLICATE_RESTAURANT * 2);
						res.setLng(res.getLng() + DUPLICATE_RESTAURANT);
					} while (duplicateRestaurant.containsKey(new LatLng(res.getLat(), res.getLng())));
					duplicateRestaurant.put(new LatLng(res.getLat(), res.getLng()), res);
				}
				addMarker(res);
			}
			// Auto Zoom to the first position when searching
			if (searching) {
				// The camera goes to the first result's position, which may already be shifted by
				// the duplicate handling above.
				if (!listRes.isEmpty()) {
					final LatLng moveTo = new LatLng(listRes.get(0).getLat(), listRes.get(0).getLng());
					googleMaps.animateCamera(CameraUpdateFactory.newLatLngZoom(moveTo, 13.0f));
					searching = false;
				} else {
					Toast.makeText(RestaurantActivity.this, getString(R.string.mes_restaurant_empty), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private boolean checkMarkerShown() {
		try {
			// Returns true for the first marker found with an open info window and stores it; any
			// exception counts as no open window.
			if (!listMarkerOptions.isEmpty()) {
				for (Marker marker : listMarkerOptions.keySet()) {
					if (marker.isInfoWindowShown()) {
						markerInfoShowing = marker;
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The clicked marker must be a key in listMarkerOptions; its restaurant is handed to
		// ItemActivity through the static field.
		ItemActivity.restaurant = listMarkerOptions.get(marker).getRestaurant();
		Intent intent = new Intent(RestaurantActivity.this, ItemActivity.class);
		intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_LIST);
		startActivity(intent);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (googleMaps != null) {
			marker.showInfoWindow();
			// The target lies 0.02 degrees north of the pin, and the camera moves only when zoomed
			// out past 13; returning true consumes the click, so the map's default marker handling
			// does not run.
			final LatLng moveTo = new LatLng(marker.getPosition().latitude + 0.02, marker.getPosition().longitude);
			if (googleMaps.getCameraPosition().zoom < 13.0f) {
				googleMaps.animateCamera(CameraUpdateFactory.newLatLngZoom(moveTo, 13.0f));
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// The camera target becomes the centre used by the next map reload.
		locationInfo.centerLat = cameraPosition.target.latitude;
		locationInfo.centerLng = cameraPosition.target.longitude;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onContentChanged();
	}

	private void showLoadingView() {
		// The loading view is shown only for list requests; map reloads never show it.
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	private void hideLoadingView() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);
	}

	@Override
	public void onUpdateMapAfterUserInterection() {
		// After the user moves the map, markers reload for the new area and the list is marked
		// stale.
		needReloadData = true;
		updateRestaurant = true;
		handerUpdateMarker.post(runnableUpdateMarker);
	}
}
