/*
 * Gives every subclass a title-less light Holo dialog theme through setStyle, called in onCreate
 * before the dialog window is built.
 */
package com.ellenix.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the order and billing dialogs. Their layouts have their own title bar, so the dialog
 * window has none; the theme is set here because subclasses set content in onCreateDialog, after
 * which no window feature can be requested.
 */
public class BaseDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle only takes effect when called before onCreateDialog creates the dialog.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
	}
}
