/*
 * A frameless dialog holding only a ProgressBar; TwitterClass dismisses it when a post ends.
 */
package com.ellenix.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner without title or frame. The back key closes it; a touch outside does not.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// A default ProgressBar spins indeterminately, and the transparent window leaves only the
		// spinner visible.
		setContentView(new ProgressBar(context));
		setCanceledOnTouchOutside(false);
	}
}
