/*
 * Stand-in for android-query's com.androidquery.callback.LocationAjaxCallback, written for this
 * project from its callers: async() listens to Android's LocationManager (GPS and network
 * providers), hands the best last known location over at once (unless refresh(true) was set), then
 * each new fix, to the handler named in weakHandler(obj, name):
 *     public void name(String url, android.location.Location loc, AjaxStatus status)
 * called on the UI thread. When the timeout passes without any fix it calls the handler once with
 * a null Location and stops listening. stop() removes the updates.
 */
package com.androidquery.callback;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocationAjaxCallback extends AbstractAjaxCallback<Location, LocationAjaxCallback> {

    private static final String TAG = "LocationAjaxCallback";
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private int timeoutMs;
    private boolean refreshOnly;
    private boolean gotFix;
    private boolean listening;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!listening) {
                return;
            }
            stop();
            if (!gotFix) {
                invokeHandler(null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, "location timeout"));
            }
        }
    };

    public LocationAjaxCallback() {
        type(Location.class);
    }

    @Override
    public LocationAjaxCallback timeout(int timeout) {
        this.timeoutMs = timeout;
        return super.timeout(timeout);
    }

    @Override
    public LocationAjaxCallback refresh(boolean refresh) {
        this.refreshOnly = refresh;
        return super.refresh(refresh);
    }

    @Override
    public void async(android.app.Activity act) {
        async((Context) act);
    }

    @Override
    public void async(final Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    async(context);
                }
            });
            return;
        }
        stop();
        gotFix = false;
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            invokeHandler(null, new AjaxStatus(AjaxStatus.NETWORK_ERROR, "no location service"));
            return;
        }

        listening = true;
        for (String provider : PROVIDERS) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                }
            } catch (RuntimeException e) {
                // Missing permission or provider: that source gives no fixes.
                Log.w(TAG, "cannot listen to " + provider + ": " + e);
            }
        }
        if (timeoutMs > 0) {
            uiHandler.postDelayed(timeoutTask, timeoutMs);
        }

        if (!refreshOnly) {
            Location last = bestLastKnown();
            if (last != null) {
                deliver(last);
            }
        }
    }

    /** Removes the location updates and the pending timeout. */
    public void stop() {
        uiHandler.removeCallbacks(timeoutTask);
        listening = false;
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot remove updates: " + e);
            }
        }
    }

    private Location bestLastKnown() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location loc;
            try {
                loc = locationManager.getLastKnownLocation(provider);
            } catch (RuntimeException e) {
                loc = null;
            }
            if (loc == null) {
                continue;
            }
            if (best == null || loc.getTime() > best.getTime()
                    || (loc.getTime() == best.getTime() && loc.hasAccuracy()
                            && (!best.hasAccuracy() || loc.getAccuracy() < best.getAccuracy()))) {
                best = loc;
            }
        }
        return best;
    }

    private void deliver(Location location) {
        if (!listening) {
            return;
        }
        gotFix = true;
        invokeHandler(location, new AjaxStatus(200, "OK"));
    }

    private void invokeHandler(Location location, AjaxStatus status) {
        this.result = location;
        this.status = status;
        String url = location != null ? location.getProvider() : null;
        Object handler = getHandler();
        String name = getCallback();
        if (handler == null || name == null) {
            callback(url, location, status);
            return;
        }
        try {
            Method method = handler.getClass().getMethod(name, String.class, Location.class, AjaxStatus.class);
            method.invoke(handler, url, location, status);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "no handler method " + name + "(String, Location, AjaxStatus) on " + handler.getClass());
        } catch (IllegalAccessException e) {
            Log.w(TAG, "cannot call handler " + name, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
