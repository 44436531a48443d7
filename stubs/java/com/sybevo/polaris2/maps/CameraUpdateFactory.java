/*
 * Stand-in for the (renamed) Google Maps v2 class CameraUpdateFactory, written for this project.
 */
package com.sybevo.polaris2.maps;

import com.sybevo.polaris2.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the camera to look at latLng with the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
