/*
 * Stand-in for the Google Maps v2 model class VisibleRegion, written for this project:
 * the part of the map on screen, reached through GoogleMap.getProjection().getVisibleRegion().
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /**
     * The real class also holds nearLeft, nearRight, farLeft and farRight points; only the bounds
     * exist here.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
