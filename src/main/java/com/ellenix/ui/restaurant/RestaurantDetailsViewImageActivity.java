/*
 * Shows a list of image URLs full screen in a swipeable pager with a circle indicator. It starts
 * at the "PositionSelected" intent extra, which defaults to 0, and takes the images from the
 * "ListImage" extra. The back button and the back action both return the indicator's selected
 * position as the result code.
 */
package com.ellenix.ui.restaurant;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ellenix.R;
import com.ellenix.ui.BaseActivity;
import com.ellenix.view.indicator.CirclePageIndicator;
import com.ellenix.view.indicator.SliderIndicatorAdapter;

import java.util.ArrayList;

public class RestaurantDetailsViewImageActivity extends BaseActivity {
	private CirclePageIndicator sliderIndicator;
	private SliderIndicatorAdapter reataurantDetailAdapter;
	private ArrayList<String> listImages = new ArrayList<String>();
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_indicator_full_screen);
		init();
	}

	/**
	 * init data
	 */
	public void init() {
		// set data for slider indicator
		listImages = getIntent().getStringArrayListExtra("ListImage");
		// init reataurant detail
		reataurantDetailAdapter = new SliderIndicatorAdapter(
				getSupportFragmentManager(), listImages, 2);
		mViewPager = (ViewPager) findViewById(R.id.restaurantDetailPage_full_screen);
		// Set adapter for Slider
		mViewPager.setAdapter(reataurantDetailAdapter);
		sliderIndicator = (CirclePageIndicator) findViewById(R.id.slider_indicator_full_screen);
		sliderIndicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(getIntent()
				.getIntExtra("PositionSelected", 0));

	}

	public void backToDetail(View v) {
		// The selected position is sent as the result code itself, so position 3 arrives as
		// resultCode 3. Position 0 has the same value as RESULT_CANCELED.
		setResult(sliderIndicator.getPositonselected());
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(sliderIndicator.getPositonselected());
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The configuration change is handled in place; only the content-changed hook is re-run,
		// and the pager and its adapter are kept.
		onContentChanged();
	}

}
