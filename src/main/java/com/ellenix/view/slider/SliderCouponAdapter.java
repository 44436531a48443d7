/*
 * Coupon pager adapter that repeats the coupon list LOOPS_COUNT times so paging seems endless, and
 * maps each page back to a list entry by modulo. Each page is a CouponContentFragment given its
 * coupon and list index. Its use-coupon taps are forwarded to the listener registered through
 * onItemClickCoupon.
 */
package com.ellenix.view.slider;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ellenix.model.Coupon;
import com.ellenix.ui.coupon.CouponContentFragment;

import java.util.ArrayList;

public class SliderCouponAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Coupon> listCoupon;
	// The coupon list is repeated this many times to make paging appear endless
	public static int LOOPS_COUNT = 1000;
	private onClickCoupon onClickCoupon ;
	
	public SliderCouponAdapter(Context context, FragmentManager fm, ArrayList<Coupon> listCoupon) {
		super(fm);
		this.listCoupon = listCoupon;
		
	}

	@Override
	public Fragment getItem(int positionInit) {
		// Example: with 3 coupons, page 1504 gives 1504 % 3 = 1, the second coupon.
		int i = positionInit % listCoupon.size();
		Fragment fragment = CouponContentFragment.newInstance();
		((CouponContentFragment) fragment).coupon = listCoupon.get(i);
		((CouponContentFragment) fragment).position = i;
		((CouponContentFragment) fragment).onActionCoupon(new CouponContentFragment.onClickUseCoupon(){

			@Override
			public void onClickCoupon( int idCoupon, int position) {
				 // The listener is read at tap time, so one registered after the pages exist still
				 // gets events; with none set, taps are dropped.
				 if(onClickCoupon != null){
					 onClickCoupon.onClickCoupon(idCoupon, position);
				 }
			}
			
		} );
		
		return fragment;
	}

	@Override
	public int getCount() {
		
		// An empty list gives 0 pages.
		return listCoupon.size() * LOOPS_COUNT;
	}
	
	/**
	 * Takes a list index, not a page number; a value out of range gives null.
	 */
	public Coupon getCoupon(int position) {
		return (position >= 0 && position < listCoupon.size()) ? listCoupon
				.get(position) : null;
	}

	public interface onClickCoupon {
		public void onClickCoupon(int idCoupon, int position);
	}
	
	public void onItemClickCoupon(onClickCoupon updateListener) {
		this.onClickCoupon = updateListener;
	}

}
