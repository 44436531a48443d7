package com.ellenix.model;

import android.app.Activity;

import com.ellenix.R;

public class FactoryOrderStatus {
	
	/**
	 * Codes 0 to 5 have their own text. Any other code shows the pending text.
	 */
	public static String getStatusOrderHistory(int status, Activity activity) {
		String orderStatus = activity.getResources().getString(R.string.order_pending);
		switch (status) {
		case 0:
			orderStatus = activity.getResources().getString(R.string.order_pending);
			break;
		case 1:
			orderStatus = activity.getResources().getString(R.string.order_confirmed);
			break;
		case 2:
			orderStatus = activity.getResources().getString(R.string.order_declined);
			break;
		case 3:
			orderStatus = activity.getResources().getString(R.string.order_completed);
			break;
		case 4:
			orderStatus = activity.getResources().getString(R.string.order_food_ready);
			break;
		case 5:
			orderStatus = activity.getResources().getString(R.string.order_unprocessed);
			break;

		default:
			break;
		}
		
		return orderStatus;
	}
}
