/*
 * Stand-in for the (renamed) Google Maps v2 model class VisibleRegion, written for this project:
 * the part of the map on screen, reached through GoogleMap.getProjection().getVisibleRegion().
 */
package com.sybevo.polaris2.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
