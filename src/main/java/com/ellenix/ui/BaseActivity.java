/*
 * Gives subclasses one loading dialog that is created on first use, and show and hide calls that
 * can be repeated harmlessly. It also offers two ways to hide the soft keyboard. onDestroy
 * dismisses the dialog before the activity goes away.
 */
package com.ellenix.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ellenix.view.dialog.MyProgressDialog;

/**
 * Base of most screens: the loading dialog and hiding the soft keyboard. It sets no content, so
 * subclasses may still request window features before their own setContentView.
 */
public class BaseActivity extends FragmentActivity {
	private MyProgressDialog loadingDialog;

	/**
	 * Shows the loading dialog; does nothing when it is already showing.
	 */
	public void showLoading() {
		// Created on first use and reused after that, so repeated show and hide cycles share one
		// dialog.
		if (loadingDialog == null) {
			loadingDialog = new MyProgressDialog(this);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	/**
	 * Hides the loading dialog; safe when it was never shown or is already hidden.
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Hides the keyboard of the focused view, if any, and keeps it hidden for this window.
	 */
	public void hideKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Also sets the window's keyboard mode to always hidden, which stays in force for
			// later focus changes; hideKeyboard(View) leaves the mode alone.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/**
	 * Hides the keyboard shown for the window that holds the given view.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard without the HIDE_NOT_ALWAYS restriction, so it also closes a
		// keyboard that was forced open.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The dialog goes with the window, so a late hideLoading finds nothing showing.
	 */
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy while the window still exists; a dialog left showing
		// would leak its window.
		hideLoading();
		super.onDestroy();
	}
}
