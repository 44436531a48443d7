/*
 * Runs the app under Robolectric as a device would. launch starts the backend server and the
 * launcher screen. next and start build whichever activity a screen asked for. waitUntil and
 * settle run the main looper so that posted work, and answers arriving from HTTP threads, reach
 * the UI. Every start and tap ends in settle, so callers see a screen after its first round of
 * pending work.
 */
package com.ellenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.ellenix.session.AppPreferences;
import com.ellenix.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app as the device would: the stand-in server, the device's location, the UI thread. */
public final class TestRun {

	/** A point in the stand-in server's city. */
	public static final double LAT = 37.7749, LNG = -122.4194;

	private TestRun() {
	}

	public static void startServer() {
		BackendServer.start();
	}

	/** Runs the UI thread until the condition holds (HTTP answers arrive from other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is 15 s of wall-clock time; fail() throws, so the loop never runs past it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling before the check means a condition that already holds returns without any
			// sleep.
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				// The real sleep gives HTTP threads time to post their answers before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending work and answers settle for a moment. */
	public static void settle() {
		for (int i = 0; i < 10; i++) {
			shadowOf(getMainLooper()).idle();
			// Ten rounds of idle plus a 30 ms SystemClock sleep, about 300 ms in all, let short
			// delayed posts come due.
			SystemClock.sleep(30);
		}
	}

	/** Sets the device's location fix, as its GPS would. */
	public static void setLocation(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Both providers are enabled and get the same fix, so the app finds it whichever provider
		// it listens to.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(lat);
			location.setLongitude(lng);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setProviderEnabled(provider, true);
			shadowOf(manager).simulateLocation(location);
		}
	}

	/** Starts the launcher activity (HomeActivity), as the device does. */
	public static Activity launch() {
		startServer();
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity home = start(main);
		// the launch's device registration is answered here, not in a later test
		waitUntil(() -> !AppPreferences.INSTANCE.getUserID().isEmpty());
		return home;
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent, so each request is started only once; if
		// nothing was requested, the test fails with a message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name an explicit component; its class is loaded and checked to be an
			// Activity, and a missing class ends the test as an assertion error.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup drives the activity through create, start and resume to visible; the cast to T
			// is unchecked, so a wrong expected type fails only at the caller's assignment.
			T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps a view, as a finger would. */
	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		// An unknown id fails here with the id in the message, instead of as a
		// NullPointerException.
		assertNotNull("no view " + id, view);
		view.performClick();
		settle();
	}
}
