/*
 * Stand-in for the Google Maps v2 model class Marker, written for this project: a marker
 * placed on a GoogleMap by addMarker. Its info window is drawn by the map that owns it. Markers
 * compare by identity: the instance addMarker returns is the one every listener receives.
 */
package com.google.android.gms.maps.model;

/**
 * Unlike the real Marker, nothing changes after creation: there is no setPosition, setTitle,
 * remove or hideInfoWindow.
 */
public final class Marker {

    /** The map side of a marker (implemented by GoogleMap). */
    public interface Host {
        void showInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition() != null ? options.getPosition() : new LatLng(0, 0);
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** The image the map draws for this marker (null: the default pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Shows (or redraws) this marker's info window, asking the map's InfoWindowAdapter again. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
