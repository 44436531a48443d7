package com.ellenix.interfaces;

public interface OnDismissFragmentListener {
	/**
	 * Reports how the dialog closed: whether it saved, its result as text (the picked instance's
	 * position, or the billing form as JSON), the dialog type or result code, and whether the
	 * billing info is used.
	 */
	public void onDismissBilling(boolean isSuccess, String data, int typeDialog, boolean useBilling);
}
