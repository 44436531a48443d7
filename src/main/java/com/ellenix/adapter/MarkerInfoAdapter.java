/*
 * Supplies Google Maps with a custom info window for each marker, filling one shared view from the
 * MultiMarkerOptions mapped to that marker. The badge image loads asynchronously through Universal
 * Image Loader. When it finishes or is cancelled, the window is shown again after a short delay so
 * the map redraws it with the image. A positive rating shows one of five RatingBars chosen by
 * whole-star range, while zero or below hides the rating area and the no-rating text.
 */
package com.ellenix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ellenix.R;
import com.ellenix.manage.Theme;
import com.ellenix.model.MultiMarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

public class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

	private Activity activity;
	/**
	 * One view inflated once and refilled for every marker, so each render must reset every field
	 * and visibility it sets.
	 */
	private View mWindow;
	private ImageView badge;
	private TextView title, snippet, comment;
	private LinearLayout favouris;
	private TextView noRating;
	/**
	 * Each marker whose info window opens must be a key here, since render looks it up without a
	 * null check.
	 */
	private HashMap<Marker, MultiMarkerOptions> listMarkerOptions;

	/**
	 * Ids of the five RatingBars; factoryReviewsUsers makes exactly one of them visible.
	 */
	private int[] reviewUser = new int[] {
      R.id.rating_star_1,
      R.id.rating_star_2,
      R.id.rating_star_3,
      R.id.rating_star_4,
      R.id.rating_star_5
	};
	
	public MarkerInfoAdapter(Activity activity, HashMap<Marker, MultiMarkerOptions> listMarkerOptions) {
		
		this.activity = activity;
		
		mWindow = activity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
		badge = (ImageView) mWindow.findViewById(R.id.badge);
		title = (TextView) mWindow.findViewById(R.id.title);
		snippet = (TextView) mWindow.findViewById(R.id.snippet);
		comment = (TextView) mWindow.findViewById(R.id.reviews_count);
		favouris = (LinearLayout) mWindow.findViewById(R.id.reviews_rating);
		noRating = (TextView) mWindow.findViewById(R.id.no_rating);
		
		Theme.setTypeface(title, Theme.Style.MEDIUM);
		Theme.setTypeface(snippet, Theme.Style.NORMAL);
		Theme.setTypeface(comment, Theme.Style.NORMAL);

		this.activity = activity;
		this.listMarkerOptions = listMarkerOptions;

	}
	
	/**
	 * The index comes from the rating's whole-star band: 3.5 gives index 2, so only rating_star_3
	 * is shown and set to 3.5. Any value below 1, or 5 and above, falls to index 4.
	 */
	private void factoryReviewsUsers(View v, double rating) {
		
		this.favouris.setVisibility(View.VISIBLE);
		noRating.setVisibility(View.GONE);
		
		int index;
		if (rating >= 1 && rating < 2) {
		  index = 0;
		} else if (rating >= 2 && rating < 3) {
      index = 1;
		} else if (rating >= 3 && rating < 4) {
      index = 2;
		} else if (rating >= 4 && rating < 5) {
      index = 3;
		} else {
      index = 4;
		}
		
		for (int i = 0; i < reviewUser.length; i++) {
			
			if (i != index) {
				v.findViewById(reviewUser[i]).setVisibility(View.GONE);
			} else {
				v.findViewById(reviewUser[i]).setVisibility(View.VISIBLE);
			}
		}

		((RatingBar) v.findViewById(reviewUser[index])).setRating((float)rating);
		((RatingBar) v.findViewById(reviewUser[index])).setOnTouchListener(new View.OnTouchListener() {
			
			// Consuming every touch keeps the bar display-only so the shown rating cannot be
			// changed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
	}

	/**
	 * Returns the whole frame, so the map uses it in place of the default window border.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		
		render(marker, mWindow);
		return mWindow;
	}

	@Override
	public View getInfoContents(Marker marker) {
		
		// The map asks for contents only when getInfoWindow returns null, which never happens
		// here.
		return null;
	}

	private void render(final Marker marker, View view) {
		
		ImageLoader.getInstance().displayImage(listMarkerOptions.get(marker).getResource(), badge, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {	
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {	
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				refreshView(marker);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				refreshView(marker);
			}
		});

		title.setText(marker.getTitle());
		snippet.setText(marker.getSnippet());
		comment.setText(String.format(activity.getResources().getString(R.string.reviews_count), listMarkerOptions.get(marker).getReviewsCount()));

		// The shared view may still show the previous marker's rating, so both rating views are
		// hidden explicitly.
		if (listMarkerOptions.get(marker).getRating() <= 0) {
			
			favouris.setVisibility(View.GONE);
			noRating.setVisibility(View.GONE);
		} else {
			factoryReviewsUsers(mWindow, listMarkerOptions.get(marker).getRating());
		}
	}
	
	/**
	 * re-view marker.
	 * @param marker
	 */
	private void refreshView(final Marker marker) {
		
		// The Handler binds to the looper of the thread that created it. The isInfoWindowShown
		// check avoids reopening a window the user closed during the 500 ms wait.
		new Handler().postDelayed(new Runnable() {
			
			public void run() {
				//showInfoWindow if infoWindow shown
				if (marker != null && marker.isInfoWindowShown()){
					marker.showInfoWindow();
				}
			}
		}, 500);
	}
}
