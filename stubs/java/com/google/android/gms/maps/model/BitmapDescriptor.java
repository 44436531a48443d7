/*
 * Stand-in for the Google Maps v2 model class BitmapDescriptor, written for this
 * project: names the drawable resource a marker is drawn with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * The real BitmapDescriptor is opaque and has no getter; this stub keeps the resource id so
     * the map can draw it.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource id of the marker image. */
    public int getResourceId() {
        return resourceId;
    }
}
