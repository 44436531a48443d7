/*
 * Maps an order status code from Constants to its localized label string.
 */
package com.ellenix.model;

import android.app.Activity;

import com.ellenix.Constants;
import com.ellenix.R;

public class FactoryOrderStatus {
	
	/**
	 * NEW and any code not listed both yield the pending label, e.g. an unknown status of 99 reads
	 * as pending.
	 */
	public static String getStatusOrderHistory(int status, Activity activity) {
		String orderStatus = activity.getResources().getString(R.string.order_pending);
		switch (status) {
		case Constants.NEW:
			orderStatus = activity.getResources().getString(R.string.order_pending);
			break;
		case Constants.CONFIRMED:
			orderStatus = activity.getResources().getString(R.string.order_confirmed);
			break;
		case Constants.DECLINED:
			orderStatus = activity.getResources().getString(R.string.order_declined);
			break;
		case Constants.COMPLETED:
			orderStatus = activity.getResources().getString(R.string.order_completed);
			break;
		case Constants.FOOD_READY:
			orderStatus = activity.getResources().getString(R.string.order_food_ready);
			break;
		case Constants.UNPROCESSED:
			orderStatus = activity.getResources().getString(R.string.order_unprocessed);
			break;

		default:
			break;
		}
		
		return orderStatus;
	}
}
