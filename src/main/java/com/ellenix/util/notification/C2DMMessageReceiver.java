/*
 * Handles C2DM intents in a background IntentService: registration results, push messages and its
 * own retry alarms. runIntentInService takes a shared partial wake lock and starts this service
 * with the given intent. onHandleIntent dispatches on the intent's action and releases that lock
 * in its finally block. Registration ids and errors are saved to AppPreferences, and a
 * SERVICE_NOT_AVAILABLE error schedules an INTENT_RETRY broadcast. Push payloads are parsed as
 * JSON into an order notification that opens OrdersActivity.
 */
package com.ellenix.util.notification;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ellenix.R;
import com.ellenix.session.AppPreferences;
import com.ellenix.ui.order.OrdersActivity;
import com.ellenix.util.LogUtils;
import com.ellenix.util.ParserUtility;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMMessageReceiver extends IntentService {
	public static final String TAG = "C2DM";
	/**
	 * MESSAGE, ORDER_ID, ORDER_CODE, STATUS, RESTAURANT_PHONE and RESTAURANT_ID name fields read
	 * from the push JSON. CONTENT names the intent extra that carries that JSON.
	 */
	public static final String MESSAGE = "message";
	public static final String CONTENT = "content";
	public static final String STATUS = "status";
	public static final String ORDER_CODE = "order_code";
	public static final String RESTAURANT_PHONE = "restaurant_phone";
	public static final String DEVICE_TOKEN = "device_token";
	public static final String ORDER_ID = "order_id";
	public static final String RESTAURANT_ID = "restaurant_id";

	/**
	 * Random for each process start. A retry broadcast carrying this run's value registers again; one
	 * carrying any other value, such as one from an earlier process, unregisters.
	 */
	public static final String TOKEN = Long.toBinaryString(new SecureRandom().nextLong());
	public static final String ERROR = "SERVICE_NOT_AVAILABLE";
	public static final String KEY_RECEIVE_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String KEY_RECEIVE_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String REGISTRATION_ERROR = "Error";
	public static final int NOTIFICATION_IDs = 111111;
	public static final String INTENT_RETRY = "com.google.android.gcm.intent.RETRY";
	public static final String PRE_REGISTRATION_ID = "authenticating";
	/**
	 * The class object serves as the monitor that guards creation and release of the single static
	 * wake lock shared by all calls.
	 */
	private static final Object LOCK = C2DMMessageReceiver.class;
	private static PowerManager.WakeLock sWakeLock;

	public C2DMMessageReceiver() {
		super("GCMMyIntentService");

	}

	/**
	 * Lazily creates the process-wide partial wake lock under LOCK and acquires it. It then points
	 * the intent at this service, so the CPU stays awake until onHandleIntent's finally block
	 * releases the lock.
	 */
	public static void runIntentInService(Context context, Intent intent) {
		synchronized (LOCK) {
			if (sWakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}
		sWakeLock.acquire();
		// setClassName keeps the intent's action and extras, which onHandleIntent dispatches on.
		intent.setClassName(context, C2DMMessageReceiver.class.getName());
		Log.e(TAG, "start services");
		context.startService(intent);

	}

	@Override
	public final void onHandleIntent(Intent intent) {
		String action = null;
		try {
			action = intent.getAction();
			Log.e("C2DM", action);
			// Any other action falls through without work, but the wake lock is still released in
			// finally.
			if (action.equals(KEY_RECEIVE_REGISTRATION)) {
				handleRegistration(getApplicationContext(), intent);
			} else if (action.equals(KEY_RECEIVE_MESSAGE)) {
				onMessageReceived(getApplicationContext(), intent);
			} else if (action.equals(INTENT_RETRY)) {
				// onError puts TOKEN into the retry intent. A matching value means this process
				// set the alarm, so registration is tried again; any other value leads to
				// unregistering.
				final String token = intent.getStringExtra("token");
				if (!token.equals(TOKEN)) {
					C2DMRegistrationReceiver.unregisterPushNotification(getApplicationContext());
				} else {
					C2DMRegistrationReceiver.registerPushNotification(getApplicationContext());
				}
			}
		} catch (ClassNotFoundException e) {

			e.printStackTrace();
		} finally {
			// Releasing in finally lets the lock go even when handling throws.
			synchronized (LOCK) {
				if (sWakeLock != null && sWakeLock.isHeld()) {
					sWakeLock.release();
				}
			}
		}
	}

	/**
	 * Saves whichever of registration_id and error is present; both can be handled in one call.
	 */
	private void handleRegistration(final Context context, Intent intent) {
		String registrationId = intent.getExtras().getString("registration_id");
		String error = intent.getExtras().getString("error");
		intent.getExtras().getString("unregistered");
		Log.i("C2DM", "registrationId " + registrationId);
		if (registrationId != null) {
			saveRegistrationId(registrationId);
		}

		if (error != null) {
			saveRegistrationError(error);
			onError(getApplicationContext(), error);
		}

	}

	/**
	 * Missing or empty content is ignored. JSON and notification failures are caught and logged,
	 * not thrown to onHandleIntent.
	 */
	public void onMessageReceived(final Context context, Intent intent) throws ClassNotFoundException {
		if (intent != null) {
			String strContent = intent.getStringExtra(CONTENT);
			if (!TextUtils.isEmpty(strContent)) {
				LogUtils.d(TAG, strContent);

				try {
					JSONObject json = new JSONObject(strContent);
					String message = ParserUtility.getStringValue(json, MESSAGE);
					String orderId = ParserUtility.getStringValue(json, ORDER_ID);
					String orderCode = ParserUtility.getStringValue(json, ORDER_CODE);
					// status later picks the notification title in getPushTitle.
					int status = ParserUtility.getIntergerValue(json, STATUS);
					String phoneNumber = ParserUtility.getStringValue(json, RESTAURANT_PHONE);
					String restaurantId = ParserUtility.getStringValue(json, RESTAURANT_ID);
					createNotification(context, restaurantId, orderId, orderCode, status, message, phoneNumber);

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e(TAG, e.getMessage());
				}

			}

		}

	}

	public void createNotification(Context context, String restaurantId, String orderId, String order_code, int status,
			String description, String phoneNumber) {
		Intent notificationIntent = new Intent(context, OrdersActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("id", orderId);
		notificationIntent.putExtra("order_info", order_code);
		notificationIntent.putExtra("status", status);
		notificationIntent.putExtra("phone", phoneNumber);
		notificationIntent.putExtra("description", description);
		notificationIntent.putExtra("restaurant_id", restaurantId);

		// The order id doubles as the notification id, so a later push for the same order replaces
		// the earlier notification. For example, "42" gives id 42, while a non-numeric id falls
		// back to -1, so all such orders share one slot.
		int notify_id = -1;
		try {
			notify_id = Integer.valueOf(orderId);
		} catch (NumberFormatException ex) {
			notify_id = -1;

		}
		// The notification id is the request code too, so each order's notification keeps its own
		// extras; FLAG_UPDATE_CURRENT refreshes them only for the same order.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notify_id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// With auto-cancel set, tapping the notification removes it and opens OrdersActivity with
		// the extras set above.
		mBuilder.setContentIntent(contentIntent) //
		.setSmallIcon(R.drawable.ic_launcher) //
				.setWhen(System.currentTimeMillis()) //
				.setAutoCancel(true) //
				.setSound(soundUri)//
				.setContentTitle(getPushTitle(status, order_code)) //
				.setContentText(description);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(notify_id, mBuilder.build());
	}

	/**
	 * Formats a status-specific string with the order code. For example, status 1 and code "A7"
	 * formats push_order_accepted with "A7". Status 3 and any value outside 0, 1, 2 and 4 keep the
	 * literal "Your Order".
	 */
	private String getPushTitle(int status, String order_code) {
		String title = "Your Order";
		switch (status) {
		case 0:// timeout
			title = String.format(getString(R.string.push_order_timeout), order_code);
			break;

		case 1: // accepted
			title = String.format(getString(R.string.push_order_accepted), order_code);
			break;
		case 2: // decline
			title = String.format(getString(R.string.push_order_declined), order_code);
			break;
		case 4: // ready
			title = String.format(getString(R.string.push_order_ready), order_code);
			break;
		}

		return title;
	}

	/**
	 * notificationId must be the id createNotification used, which is the numeric order id or -1.
	 */
	public static void hideNotification(Context ctx, int notificationId) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notificationId);
	}

	public void onError(Context context, String errorId) {
		// If server says error is "SERVICE_NOT_AVAILABLE", we know we
		// should back off and retry
		if (errorId.equals(ERROR)) {
			// The retry is due 5000 ms later on the elapsed-time clock. ELAPSED_REALTIME does not
			// wake a sleeping device, so it may fire later than that.
			long backoff = 5000;

			long when = SystemClock.elapsedRealtime() + backoff;
			Intent i = new Intent(INTENT_RETRY);
			i.putExtra("token", TOKEN);
			// Request code 0 and no flags return the same PendingIntent for every retry intent, so
			// am.set replaces any pending retry alarm instead of adding a second one.
			PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0, i, 0);

			// Schedule the retry alarm
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.ELAPSED_REALTIME, when, retryPIntent);

			backoff *= 2;

		} else {
			// Other errors are only logged
			Log.i("C2DM", "Received error: " + errorId);
		}
	}

	public void saveRegistrationId(String registrationId) {
		AppPreferences.INSTANCE.saveRegistrationId(registrationId);
	}

	public void saveRegistrationError(String error) {
		AppPreferences.INSTANCE.saveRegistrationError(error);
	}

}
