/*
 * Stand-in for the Google Maps v2 model class BitmapDescriptorFactory, written for this
 * project: makes a BitmapDescriptor from a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The real fromResource fails until the maps library has been initialised; this one always
        // succeeds.
        return new BitmapDescriptor(resourceId);
    }
}
