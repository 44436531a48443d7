/*
 * Forwards every broadcast first, and then, for a REGISTRATION carrying an id, sends that id with
 * the installation id to api/device/register. The reply goes to ParserUtility.getSecretCode, which
 * handles the secret that the authenticated clients in BaseService are built with. Register and
 * unregister are sent as service intents aimed at the push service package.
 */
package com.ellenix.util.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellenix.AppConfig;
import com.ellenix.service.ServiceManager;
import com.ellenix.util.ParserUtility;
import com.ellenix.util.SystemUtil;
import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

/**
 * Asks the push service for a registration id, and hands the push service's REGISTRATION and
 * RECEIVE broadcasts, and the RETRY alarm, to C2DMMessageReceiver. A new registration id is also
 * sent to the server (api/device/register), since the screens register the device again only
 * while they have no id.
 */
public class C2DMRegistrationReceiver extends BroadcastReceiver {
	private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gsf";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read before forwarding; null on RECEIVE and RETRY broadcasts and on a REGISTRATION that
		// reports an error or an unregistration.
		String registrationId = intent.getStringExtra("registration_id");
		// Forwarded for every action, so C2DMMessageReceiver sees the registration id it stores as
		// well as messages.
		C2DMMessageReceiver.runIntentInService(context, intent);
		if (C2DMMessageReceiver.KEY_RECEIVE_REGISTRATION.equals(intent.getAction()) && registrationId != null) {
			ServiceManager.registerDevice(registrationId, SystemUtil.getIdDevice(context), new AsyncCallback() {
				@Override
				public void onComplete(HttpResponse httpResponse) {
					// A null response is ignored, and onError does nothing, so a failed request is
					// not retried here.
					if (httpResponse != null) {
						ParserUtility.getSecretCode(httpResponse.getBodyAsString());
					}
				}

				@Override
				public void onError(Exception e) {
				}
			});
		}
	}

	/**
	 * The id arrives later in a REGISTRATION broadcast, which C2DMMessageReceiver saves.
	 */
	public static void registerPushNotification(Context context) {
		Intent registrationIntent = new Intent(ACTION_REGISTER);
		// setPackage makes the service intent explicit, aimed only at the push service's package.
		registrationIntent.setPackage(PUSH_SERVICE_PACKAGE);
		// A broadcast PendingIntent over an empty Intent, with request code and flags 0, serves
		// only to identify this app to the push service.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		// The sender id comes from AppConfig.
		registrationIntent.putExtra("sender", AppConfig.PUSH_NOTIFICATION_ID);
		context.startService(registrationIntent);
	}

	public static void unregisterPushNotification(Context context) {
		Intent unregistrationIntent = new Intent(ACTION_UNREGISTER);
		unregistrationIntent.setPackage(PUSH_SERVICE_PACKAGE);
		unregistrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		context.startService(unregistrationIntent);
	}
}
