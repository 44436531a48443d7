/*
 * Pager adapter that turns a list of image URLs into one fragment per page, choosing the fragment
 * class by a type code fixed at construction: 1 gives a dish detail page, 2 a restaurant
 * full-screen page, 3 a dish full-screen page, and any other value a restaurant detail page. Each
 * fragment gets its page position and the URL at that position.
 */
package com.ellenix.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellenix.view.slider.SliderDishDetailDetailContent;
import com.ellenix.view.slider.SliderDishDetailContentFullScreen;
import com.ellenix.view.slider.SliderRestaurantDetailContent;
import com.ellenix.view.slider.SliderRestaurantDetailContentFullScreen;

import java.util.ArrayList;

public class SliderIndicatorAdapter extends FragmentStatePagerAdapter {
	private ArrayList<String> listSlides;
	private int typeDetail;

	public SliderIndicatorAdapter(FragmentManager fm, ArrayList<String> list,
			int typeDetail) {
		super(fm);
		listSlides = list;
		this.typeDetail = typeDetail;
	}

	@Override
	public Fragment getItem(int position) {
		// The codes are tested in the order 1, 2, 3, so for example typeDetail 0 or 4 falls
		// through to SliderRestaurantDetailContent.
		return typeDetail == 1 ? SliderDishDetailDetailContent.newInstance(
				position, listSlides.get(position)) : typeDetail == 2 ?
						SliderRestaurantDetailContentFullScreen.newInstance(
								position, listSlides.get(position)) : typeDetail == 3 ?
										SliderDishDetailContentFullScreen.newInstance(
												position, listSlides.get(position)) :
											SliderRestaurantDetailContent.newInstance(
													position, listSlides.get(position));
	}

	@Override
	public int getCount() {
		 // One page per URL, so an empty list gives no pages.
		 return listSlides.size();
	}
}
