/*
 * Stand-in for the Google Maps v2 class GoogleMap, written for this project: a plain map
 * renderer without tiles. It keeps the markers, the camera and the listeners; its view (MapView,
 * inside SupportMapFragment) draws the markers at their projected places, pans with a drag and
 * turns a tap on a marker into performMarkerClick. animateCamera moves the camera at once and
 * reports onCameraChange. Marker.showInfoWindow asks the InfoWindowAdapter (getInfoWindow, then
 * getInfoContents, then a plain title/snippet view) and shows that view above the marker; a click on
 * the shown window reaches the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Context context;
    private MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private boolean myLocationEnabled;
    private Marker infoWindowMarker;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            showInfoWindowOf(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker != null && marker == infoWindowMarker;
        }
    };

    GoogleMap(Context context) {
        this.context = context;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    /** Kept as a setting; this renderer draws no my-location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void animateCamera(CameraUpdate update) {
        moveCameraTo(update.applyTo(camera));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The projection of the current camera on the map view (the screen size until it is laid out). */
    public Projection getProjection() {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (width <= 0 || height <= 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(camera, width, height, metrics.density);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Removes every marker and closes the info window. */
    public void clear() {
        markers.clear();
        hideInfoWindow();
        redraw();
    }

    /**
     * A tap on a marker, as the map view does it: the OnMarkerClickListener decides first; when it
     * does not handle the click (none set, or it returns false) the camera centres on the marker
     * and its info window opens.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled) {
            // The camera jumps to the marker here, whereas the real map animates there.
            moveCameraTo(new CameraPosition(marker.getPosition(), camera.zoom));
            marker.showInfoWindow();
        }
        return handled;
    }

    // ---- used by MapView ----

    List<Marker> markers() {
        return Collections.unmodifiableList(markers);
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    void attachView(MapView mapView) {
        this.view = mapView;
        if (infoWindowMarker != null) {
            showInfoWindowOf(infoWindowMarker);
        }
    }

    void detachView(MapView mapView) {
        if (this.view == mapView) {
            this.view = null;
        }
    }

    void moveCameraTo(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom);
        redraw();
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    void onInfoWindowClicked() {
        if (infoWindowMarker != null && onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    void hideInfoWindow() {
        infoWindowMarker = null;
        if (view != null) {
            view.showInfoWindowView(null);
        }
    }

    private void showInfoWindowOf(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            // A view from getInfoContents is shown bare here, whereas the real map puts it inside
            // its default window frame and background.
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null) {
            if (marker.getTitle() == null) {
                return;
            }
            window = defaultInfoWindow(marker);
        }
        infoWindowMarker = marker;
        if (view != null) {
            view.showInfoWindowView(window);
        }
    }

    private View defaultInfoWindow(Marker marker) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setTextColor(0xFF000000);
        title.setText(marker.getTitle());
        box.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setTextColor(0xFF555555);
            snippet.setText(marker.getSnippet());
            box.addView(snippet);
        }
        return box;
    }

    private void redraw() {
        if (view != null) {
            view.mapChanged();
        }
    }
}
