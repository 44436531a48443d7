/*
 * ImageView inflated from XML (only the AttributeSet constructor exists) that can recolour a
 * drawable resource through setImageColor.
 */
package com.ellenix.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a drawable tinted with a colour (the coupon badge).
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the drawable resource painted in the given ARGB colour, keeping its shape. The drawable
	 * is mutated, so other users of the resource keep their colour.
	 */
	public void setImageColor(int resId, int color) {
		Drawable drawable = getResources().getDrawable(resId).mutate();
		// SRC_ATOP paints the colour only where the drawable already has pixels, so its
		// transparent areas stay clear.
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		setImageDrawable(drawable);
	}
}
