/*
 * Stand-in for the (renamed) Google Maps v2 model class BitmapDescriptorFactory, written for this
 * project: makes a BitmapDescriptor from a drawable resource.
 */
package com.sybevo.polaris2.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
