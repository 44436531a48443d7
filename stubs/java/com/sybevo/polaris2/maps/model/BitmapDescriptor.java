/*
 * Stand-in for the (renamed) Google Maps v2 model class BitmapDescriptor, written for this
 * project: names the drawable resource a marker is drawn with.
 */
package com.sybevo.polaris2.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id of the marker image. */
    public int getResourceId() {
        return resourceId;
    }
}
