/*
 * Stand-in for Crashlytics' com.crashlytics.android.Crashlytics kit, written for this project: a
 * Fabric kit that reports nothing; it only logs that it started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }

    @Override
    protected void onInitialize(Context context) {
        Log.i("Crashlytics", "started (crash reports are not sent)");
    }
}
