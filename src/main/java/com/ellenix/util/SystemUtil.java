/*
 * Device and display helpers built on Android system services, plus the installation id. The id is
 * the one piece of shared state: it is kept in AppPreferences and created on first use.
 */
package com.ellenix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ellenix.session.AppPreferences;

import java.util.UUID;

public class SystemUtil {

    /**
     * The id this installation sends as device_uuid: made once and kept in AppPreferences.
     */
    public static String getIdDevice(Context context) {
        String deviceId = AppPreferences.INSTANCE.getDeviceId();
        // The first call makes a random UUID and saves it, and later calls return the saved one,
        // so the id stays the same across launches.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            AppPreferences.INSTANCE.saveDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * Screen width (x) and height (y) in pixels.
     */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize reports the area available to the app, which can be smaller than the physical
        // screen.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    public static float convertDipToPixels(Context context, float dip) {
        // Density is 1.0 at mdpi, e.g. 100 dip at density 2.0 is 200 px; the fraction is kept, so
        // callers must round.
        return dip * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Colour text such as "#FF8800" or "FF8800" as an ARGB int.
     */
    public static int convertToColorInt(String color) {
        // Adds the "#" that Color.parseColor requires; color must not be null, and text parseColor
        // cannot read, e.g. "#GG0000", throws IllegalArgumentException.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        return Color.parseColor(color);
    }

    /**
     * True when the device can place calls.
     */
    public static boolean hasPhone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The null check covers devices without a telephony service; a device reporting
        // PHONE_TYPE_NONE also gives false.
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package exists; a missing package throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
