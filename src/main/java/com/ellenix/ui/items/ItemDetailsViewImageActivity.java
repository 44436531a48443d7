/*
 * Shows a full-screen pager of the image strings passed in the "ListImage" extra, with a circle
 * indicator under it. It opens at the page given by the "PositionSelected" extra, or page 0. Both
 * the back key and backToDetail end the activity with the indicator's selected page as the result
 * code.
 */
package com.ellenix.ui.items;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ellenix.R;
import com.ellenix.ui.BaseActivity;
import com.ellenix.view.indicator.CirclePageIndicator;
import com.ellenix.view.indicator.SliderIndicatorAdapter;

import java.util.ArrayList;

public class ItemDetailsViewImageActivity extends BaseActivity {

	private ViewPager mViewPager;
	private CirclePageIndicator pageIndicator;
	private SliderIndicatorAdapter dishDetailAdapter;

	private ArrayList<String> listImages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_image_indicator_full_screen);
		init();
	}

	public Activity getActivity() {
		return this;
	}

	public void init() {
		listImages = getIntent().getStringArrayListExtra("ListImage");

		dishDetailAdapter = new SliderIndicatorAdapter(
				getSupportFragmentManager(), listImages, 3);

		mViewPager = (ViewPager) findViewById(R.id.restaurantDetailPage_full_screen);
		mViewPager.setAdapter(dishDetailAdapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.slider_indicator_full_screen);
		pageIndicator.setViewPager(mViewPager);

		// Passing false jumps straight to the start page without a scroll animation.
		mViewPager.setCurrentItem(
				getIntent().getIntExtra("PositionSelected", 0), false);

	}

	/* event click go back view detail in activity */
	public void backToDetail(View v) {
		// The page index travels as the result code itself, not in a result Intent, so index 0
		// arrives as the same value as RESULT_CANCELED.
		setResult(pageIndicator.getPositonselected());
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(pageIndicator.getPositonselected());
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onContentChanged();
	}

}
