/*
 * Sends screen-view hits to the application's analytics tracker for restaurant events and logs the
 * same text under the "track" tag. Each hit's screen name is built from the restaurant name and
 * id. Every method first calls checkData and does nothing when either value is null or empty.
 * addFavorite also records the id in AppPreferences, so a repeat favourite for an id already
 * recorded sends nothing.
 */
package com.ellenix.util.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.MapBuilder;
import com.ellenix.LOCApplication;
import com.ellenix.session.AppPreferences;

import java.util.Map;

public class MyTracker {

	public static void openRestaurant(String restaurantName, String restaurantId) {
		if (checkData(restaurantName, restaurantId)) {
			String content = "View Restaurant: " + restaurantName + "(" + restaurantId + ")";
			// "&cd" sets the screen name of the hit, e.g. "View Restaurant: Pizza(12)" for name
			// "Pizza" and id "12".
			Map<String, String> params = MapBuilder.createAppView().set("&cd", content).build();
			LOCApplication.getTracker().send(params);
			Log.i("track", content);
		}
	}

	public static void createOrder(String restaurantName, String restaurantId) {
		if (checkData(restaurantName, restaurantId)) {
			String content = "Submit Order: " + restaurantName + "(" + restaurantId + ")";
			Map<String, String> params = MapBuilder.createAppView().set("&cd", content).build();
			LOCApplication.getTracker().send(params);
			Log.i("track", content);
		}
	}

	public static void addFavorite(Context context, String restaurantName, String restaurantId) {
		if (checkData(restaurantName, restaurantId)) {
			String content = "Favourite: " + restaurantName + "(" + restaurantId + ")";
			// The id is stored before the hit is sent, so a second call for the same id stops
			// here.
			if (!AppPreferences.INSTANCE.analyticsHasFavorite(restaurantId)) {
				AppPreferences.INSTANCE.analyticsSetFavorite(restaurantId);
				Map<String, String> params = MapBuilder.createAppView().set("&cd", content).build();
				LOCApplication.getTracker().send(params);
				Log.i("track", content);
			}
		}
	}

	/**
	 * Returns true only when both strings are non-null and non-empty.
	 */
	private static boolean checkData(String restaurantName, String restaurantId) {
		if (!TextUtils.isEmpty(restaurantName) && !TextUtils.isEmpty(restaurantId)) {
			return true;
		} else {
			return false;
		}
	}

}
