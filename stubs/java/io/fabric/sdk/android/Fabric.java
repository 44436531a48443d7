/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric, written for this project: with() initialises
 * the given kits once and never throws.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<Kit>();

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                if (kit == null) {
                    continue;
                }
                try {
                    // Kits start here synchronously on the calling thread. Fabric itself
                    // initialises kits on a background executor.
                    kit.onInitialize(context);
                    singleton.kits.add(kit);
                } catch (RuntimeException e) {
                    Log.w("Fabric", "kit " + kit.getClass().getName() + " failed to start", e);
                }
            }
            Log.i("Fabric", "initialised kits " + singleton.kits.size());
        }
        return singleton;
    }
}
