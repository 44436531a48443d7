/*
 * Shows the user's favorite dishes and restaurants from LOCDatabase in two lists, and only one
 * list is visible at a time, switched by two tab handlers. Each list is backed by an ArrayList
 * that its adapter keeps, and onResume refills both from the database. Tapping an entry fetches
 * the restaurant's details from ServiceManager and applies the location saved with the favorite.
 * The result is passed through static fields to ItemDetailsActivity for a dish or ItemActivity for
 * a restaurant. A long press asks before deleting the favorite and then reloads that list. A
 * device location lookup runs in the background and updates hereLat/hereLng, which the restaurant
 * adapter uses.
 */
package com.ellenix.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.LocationAjaxCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.adapter.FavoriteItemsAdapter;
import com.ellenix.adapter.RestaurantAdapter;
import com.ellenix.db.LOCDatabase;
import com.ellenix.manage.Theme;
import com.ellenix.model.Dish;
import com.ellenix.model.Restaurant;
import com.ellenix.service.ServiceManager;
import com.ellenix.ui.items.ItemActivity;
import com.ellenix.ui.items.ItemDetailsActivity;
import com.ellenix.util.ParserUtility;
import com.ellenix.view.dialog.DialogQuestion;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity {
	private ListView listViewDish;
	private ArrayList<Dish> listDish;
	private FavoriteItemsAdapter listDishAdapter;

	private ListView listViewRestaurant;
	private ArrayList<Restaurant> listRestaurant;
	private RestaurantAdapter listRestaurantAdapter;

	/**
	 * Stay 0 until locationCb gets a fix with both coordinates nonzero, and afterwards keep the
	 * last such fix.
	 */
	private double hereLat = 0;
	private double hereLng = 0;
	private LocationAjaxCallback locationAjax;
	/**
	 * Holds the most recently parsed restaurant detail, which the tap handlers pass on to the next
	 * screen.
	 */
	private Restaurant restaurant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);

		// hide menu button
		findViewById(R.id.restaurant_menu).setVisibility(View.GONE);

		((TextView) findViewById(R.id.restaurant_title))
				.setCompoundDrawables(null, null, null, null);
		((TextView) findViewById(R.id.restaurant_title)).setText(getResources()
				.getString(R.string.favorite_title));
		((TextView) findViewById(R.id.mes_empty)).setText(R.string.favorite_empty);

		listViewDish = (ListView) findViewById(R.id.listDish);
		listDish = new ArrayList<Dish>();
		listDishAdapter = new FavoriteItemsAdapter(this, listDish);
		listViewDish.setAdapter(listDishAdapter);

		listViewDish.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes listDish here, and the dish's restaurant id is fetched; true
				// tells the callback to read location_id from listDish.
				getRestaurantDetailFromService(listDish.get(position)
						.getRestaurantId(), position, true);
			}
		});

		listViewDish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				showDeleteDishDialog(listDish.get(position).getId());

				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		listViewRestaurant = (ListView) findViewById(R.id.listRestaurant);
		listRestaurant = new ArrayList<Restaurant>();
		listRestaurantAdapter = new RestaurantAdapter(this, listRestaurant, true);
		listViewRestaurant.setAdapter(listRestaurantAdapter);

		listViewRestaurant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				getRestaurantDetailFromService(listRestaurant
						.get(position).getId(), position, false);
			}
		});
		
		listViewRestaurant.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Removal is keyed by both the restaurant id and the favorite's location_id.
				showDeleteRestaurantDialog(listRestaurant
						.get(position).getId(),listRestaurant
						.get(position).location_id);
				
				return true;
			}
		});

		Theme.setTypeface(((TextView) findViewById(R.id.restaurant_title)),
				Theme.Style.MEDIUM);
		Theme.setTypeface(((TextView) findViewById(R.id.favoriteDish)),
				Theme.Style.MEDIUM);
		Theme.setTypeface(((TextView) findViewById(R.id.favoriteRestaurant)),
				Theme.Style.MEDIUM);

		// Created once and reused by every location request this screen makes.
		if (locationAjax == null) {
			locationAjax = new LocationAjaxCallback();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hidden first. Each load below then calls checkListEmpty, which shows it again if the
		// visible tab's list is empty.
		findViewById(R.id.emptyView).setVisibility(View.GONE);
		loadListRestarutant();
		loadListDish();
	}

	private void loadListDish() {
		// The list is cleared and refilled in place because the adapter holds this same ArrayList
		// instance, so notifyDataSetChanged is enough to redraw it.
		listDish.clear();
		listDish.addAll(LOCDatabase.INSTANCE.getFavoriteDish());
		listDishAdapter.notifyDataSetChanged();
		checkListEmpty();
	}

	private void loadListRestarutant() {
		// This only starts an asynchronous lookup. The LatLng handed to the adapter below uses the
		// coordinates from an earlier callback, or 0,0 if none has arrived yet.
		getMyLocationGeoPoint();
		listRestaurant.clear();
		listRestaurant.addAll(LOCDatabase.INSTANCE.getFavoriteRestaurant());
		listRestaurantAdapter.hereLatLng(new LatLng(hereLat, hereLng));
		listRestaurantAdapter.notifyDataSetChanged();
		checkListEmpty();
	}
	
	private void checkListEmpty(){
		// The visibility of the restaurant tab indicator records which tab is selected, so the
		// empty view always reflects the visible list.
		if(findViewById(R.id.tab_indicator_restaurant).getVisibility() == View.VISIBLE){
			findViewById(R.id.emptyView).setVisibility(listRestaurant.isEmpty() ? View.VISIBLE : View.GONE);
		}else{
			findViewById(R.id.emptyView).setVisibility(listDish.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	public void listDishOnclick(View view) {
		findViewById(R.id.tab_indicator_restaurant).setVisibility(View.GONE);
		findViewById(R.id.tab_indicator_dish).setVisibility(View.VISIBLE);
		listViewRestaurant.setVisibility(View.GONE);
		listViewDish.setVisibility(View.VISIBLE);
		checkListEmpty();
	}

	public void listRestaurantOnclick(View view) {
		findViewById(R.id.tab_indicator_restaurant).setVisibility(View.VISIBLE);
		findViewById(R.id.tab_indicator_dish).setVisibility(View.GONE);
		listViewRestaurant.setVisibility(View.VISIBLE);
		listViewDish.setVisibility(View.GONE);
		checkListEmpty();
	}

	public void onClickBackHome(View v) {
		finish();
	}
	
	/**
	 * On confirm, the dish is removed by its id and the dish list is reloaded from the database.
	 * Cancel does nothing.
	 */
	private void showDeleteDishDialog(final String id){
		DialogQuestion dialog = new DialogQuestion(this, getString(R.string.favorite_remove_dish),
				getString(R.string.btn_delete), getString(R.string.btn_cancel), new DialogQuestion.QuestionListener() {

					@Override
					public void btnOkClick() {
						//remove list dish
						LOCDatabase.INSTANCE.removeFavoriteDish(id);
						loadListDish();
					}

					@Override
					public void btnCancleClick() {}
				});
		dialog.show();
	}
	
	private void showDeleteRestaurantDialog(final String id, final int location_id){
		DialogQuestion dialog = new DialogQuestion(this, getString(R.string.favorite_remove_restaurant),
				getString(R.string.btn_delete), getString(R.string.btn_cancel), new DialogQuestion.QuestionListener() {

					@Override
					public void btnOkClick() {
						//remove list restaurant
						LOCDatabase.INSTANCE.removeFavoriteRestaurant(id, location_id);
						loadListRestarutant();
					}

					@Override
					public void btnCancleClick() {}
				});
		dialog.show();
	}

	private LatLng getMyLocationGeoPoint() {
		locationAjax();
		return new LatLng(hereLat, hereLng);
	}

	private void locationAjax() {
		// The callback method is found by the name "locationCb", so that public method must keep
		// its name and its (String, Location, AjaxStatus) parameters.
		locationAjax.weakHandler(this, "locationCb");
		// 40 * 1000 ms gives a 40 second limit for the location request.
		locationAjax.timeout(40 * 1000);
		locationAjax.async(this);

	}

	public void locationCb(String url, Location loc, AjaxStatus status) {
		if (loc != null) {
			double lat = loc.getLatitude();

			double lng = loc.getLongitude();
			// A fix with either coordinate exactly 0 is ignored. For example, lat 0.0 with lng
			// 105.8 leaves the previous hereLat/hereLng unchanged.
			if (lat != 0 && lng != 0) {
				hereLat = lat;
				hereLng = lng;
			}
		}
	}

	/**
	 * Shows the loading indicator and fetches the restaurant by id. position and isFoodFavorites
	 * choose which list supplies the saved location_id once the response arrives.
	 */
	private void getRestaurantDetailFromService(String resID, final int position, final boolean isFoodFavorites) {
		showLoading();
		ServiceManager.getRetaurantDetailWithRetaurantID(resID,
				new AsyncCallback() {

					@Override
					public void onComplete(HttpResponse httpResponse) {

						if (httpResponse == null) {
							onError(null);
							return;
						} else {
							String response = httpResponse.getBodyAsString();
							Log.i("ElleNix", "onCopleted " + response);
							try {

								JSONObject jsonObject = new JSONObject(response);
								// Any exception from here on, including a parse failure, is caught
								// below and handled by onError.
								restaurant = ParserUtility.parserResDetail(jsonObject);
								
								// hashLocation is looked up by the location_id stored with the
								// tapped favorite.
								com.ellenix.model.Location location = restaurant.hashLocation.get(isFoodFavorites ? listDish.get(position).location_id : listRestaurant.get(position).location_id);
								
								// fall back to the first location if the saved one is unknown
								if (location == null && !restaurant.listLocation.isEmpty()) {
									location = restaurant.listLocation.get(0);
									restaurant.location_id = location.id;
								} else {
									// The saved location was found, so the favorite's own
									// location_id is kept.
									restaurant.location_id = isFoodFavorites ? listDish.get(position).location_id : listRestaurant.get(position).location_id;
								}
								
								// Copies the chosen location's address, contact, coordinates and
								// opening state onto the restaurant, so the next screen shows that
								// location.
								restaurant.setAddress(location.address);
								restaurant.setCity(location.city);
								restaurant.setState(location.state);
								restaurant.setZipcode(location.zipcode);
								restaurant.setCountry(location.country);
								restaurant.setPhone(location.phone);
								restaurant.lat = location.lat;
								restaurant.lng = location.lng;
								restaurant.isOpening = location.isOpening;
								if(isFoodFavorites){
									// The next screen reads the dish and restaurant from static
									// fields, so both must be set before the intent starts.
									ItemDetailsActivity.dishes = listDish.get(position);
									ItemDetailsActivity.restaurant = restaurant;
									Intent it = new Intent(FavoriteActivity.this, ItemDetailsActivity.class);
									it.putExtra("root_activity", Constants.ROOT_ACTIVIY_FAVORITES);
									startActivityForResult(it, 0);
								} else {
									// Refreshes the stored favorite with the fetched details
									// before opening the restaurant.
									LOCDatabase.INSTANCE.updateFavorite(restaurant);
									ItemActivity.restaurant = restaurant;
									Intent intent = new Intent(FavoriteActivity.this, ItemActivity.class);
									intent.putExtra("root_activity", Constants.ROOT_ACTIVIY_FAVORITES);
									startActivity(intent);
								}
								hideLoading();
							} catch (Exception e) {

								// Falls back to onError, which for a restaurant tap opens the
								// stored copy.
								onError(null);
								e.printStackTrace();
							}
							hideLoading();
						}
					}

					@Override
					public void onError(Exception e) {
						// Offline, a favorite restaurant opens from what is stored. position
						// indexes listDish for a dish, which has no stored restaurant to open.
						if (isFoodFavorites) {
							Toast.makeText(FavoriteActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
						} else {
							// For a restaurant tap, position indexes listRestaurant, and its
							// stored entry is passed through the same static field used above.
							ItemActivity.restaurant = listRestaurant.get(position);
							Intent intent = new Intent(FavoriteActivity.this,
									ItemActivity.class);
							startActivity(intent);
						}
						hideLoading();
					}
				});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds content after a configuration change handled by the activity itself.
		onContentChanged();
	}
}
