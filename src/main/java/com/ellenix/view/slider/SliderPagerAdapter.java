/*
 * Banner pager adapter that repeats the banner list LOOPS_COUNT times for seemingly endless
 * paging. Each page is a SliderContent built from the banner at the page number modulo the list
 * size.
 */
package com.ellenix.view.slider;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellenix.model.Banner;

import java.util.ArrayList;

public class SliderPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Banner> listSlides;
	// The banner list is repeated this many times to make paging appear endless
	public static int LOOPS_COUNT = 1000;

	public SliderPagerAdapter(Context context, FragmentManager fm,
			ArrayList<Banner> listSlides) {
		super(fm);
		this.listSlides = listSlides;
	}

	@Override
	public Fragment getItem(int positionInit) {
		// Example: with 4 banners, page 2001 gives 2001 % 4 = 1.
		final int position = positionInit % listSlides.size();
		return SliderContent.newInstance(position,
				listSlides.get(position).getImage());
	}

	@Override
	public int getCount() {
		return listSlides.size() * LOOPS_COUNT;
	}

	/**
	 * Takes a list index, such as the one SliderContent reports on a tap; out of range gives null.
	 */
	public Banner getBanner(int position) {
		return (position >= 0 && position < listSlides.size()) ? listSlides
				.get(position) : null;
	}

}
