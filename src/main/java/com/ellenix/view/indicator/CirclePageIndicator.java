/*
 * Draws a row of dots centred in the view, one per page of the bound ViewPager, with the dot at
 * mCurrentPage highlighted. It takes over the pager's page-change listener and forwards every
 * callback to the listener given to setOnPageChangeListener, so callers register there rather than
 * on the pager. mCurrentPage follows onPageSelected and setCurrentItem, and each change calls
 * invalidate to redraw.
 */
package com.ellenix.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the bound ViewPager, the current page's dot filled white and the others
 * grey.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager mViewPager;
	/**
	 * The caller's listener; the pager's own listener slot is held by this view.
	 */
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private final float mRadius;
	private final float mSpacing;
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// 4 dp radius and 6 dp gap converted to pixels; at density 2 that is 8 px and 12 px.
		mRadius = 4 * density;
		mSpacing = 6 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x88888888);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(Color.WHITE);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, so its listener is not reset and mCurrentPage
		// is not reread.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The old pager's listener is cleared so its page changes no longer move these dots.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		// Starts from the pager's current page so the right dot is filled before any swipe.
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// A pager must have been bound with setViewPager before this is called.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Only redraws; the page count is read from the adapter on every onDraw.
		invalidate();
	}

	/**
	 * (sic) Index of the page shown.
	 */
	public int getPositonselected() {
		return mCurrentPage;
	}

	private int getCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// A single page needs no indicator.
		if (count <= 1) {
			return;
		}
		// With radius 8 and spacing 12, step is 28 and three dots span 3 * 28 - 12 = 72 px,
		// centred in the padded width; dot i's centre is left + 8 + 28 * i.
		float step = 2 * mRadius + mSpacing;
		float width = count * step - mSpacing;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
		// Vertically centred within the padded height.
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + mRadius + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tall enough for one dot plus vertical padding, e.g. 8 px radius and no padding gives 16
		// px; the width is whatever the parent allows.
		int height = (int) Math.ceil(2 * mRadius + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Tracked before forwarding, so the dots follow the page even when no listener is set.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
