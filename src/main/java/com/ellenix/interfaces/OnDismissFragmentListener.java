package com.ellenix.interfaces;

public interface OnDismissFragmentListener {
	/**
	 * Reports the billing outcome with its booking number and total amount.
	 */
	public void onDismissBilling(boolean isSuccess, String bookingNumber, int totalAmount, boolean onSite);
}
