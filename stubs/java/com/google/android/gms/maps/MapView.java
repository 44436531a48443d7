/*
 * Part of the stand-in for the Google Maps v2 library, written for this project: the view
 * of a GoogleMap inside SupportMapFragment. It draws each marker's image at its projected point on
 * a plain background, pans the camera with a one-finger drag, turns a tap on a marker into
 * GoogleMap.performMarkerClick (a tap elsewhere closes the info window), and holds the info window:
 * a clickable frame placed above its marker whose child is the InfoWindowAdapter's view. Like the
 * real map, which draws that view as a picture, the frame takes every touch itself, so a click on
 * it (or frame.performClick(), the frame being the parent of the adapter's view) reaches
 * OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Unlike the real public MapView, this view is package-private, draws no tiles and needs no
 * onCreate, onResume or other lifecycle calls passed on to it.
 */
class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFE9E5DC;

    private final GoogleMap map;
    private final MarkerLayer markerLayer;
    private final FrameLayout infoWindowFrame;
    private final SparseArray<Drawable> icons = new SparseArray<Drawable>();
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        pinPaint.setColor(0xFFE53935);

        markerLayer = new MarkerLayer(context);
        addView(markerLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        infoWindowFrame = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return true;
            }
        };
        infoWindowFrame.setClickable(true);
        infoWindowFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MapView.this.map.onInfoWindowClicked();
            }
        });
        infoWindowFrame.setVisibility(GONE);
        addView(infoWindowFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void mapChanged() {
        markerLayer.invalidate();
        requestLayout();
    }

    /** Shows window (null: hides the info window). */
    void showInfoWindowView(View window) {
        infoWindowFrame.removeAllViews();
        if (window == null) {
            infoWindowFrame.setVisibility(GONE);
            return;
        }
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindowFrame.addView(window);
        infoWindowFrame.setVisibility(VISIBLE);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoWindowMarker();
        if (marker == null || infoWindowFrame.getVisibility() != VISIBLE) {
            return;
        }
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        int w = infoWindowFrame.getMeasuredWidth();
        int h = infoWindowFrame.getMeasuredHeight();
        int l = p.x - w / 2;
        int t = p.y - iconHeight(marker) - h;
        infoWindowFrame.layout(l, t, l + w, t + h);
    }

    private Drawable icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getIcon();
        if (descriptor == null) {
            return null;
        }
        int id = descriptor.getResourceId();
        Drawable d = icons.get(id);
        if (d == null) {
            try {
                d = getResources().getDrawable(id);
            } catch (RuntimeException e) {
                return null;
            }
            icons.put(id, d);
        }
        return d;
    }

    private int iconWidth(Marker marker) {
        Drawable d = icon(marker);
        return d != null && d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) (20 * density);
    }

    private int iconHeight(Marker marker) {
        Drawable d = icon(marker);
        return d != null && d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) (30 * density);
    }

    /** The topmost marker whose image covers (x, y), or null. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            Point p = projection.toScreenLocation(m.getPosition());
            int w = iconWidth(m);
            int h = iconHeight(m);
            if (x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y) {
                return m;
            }
        }
        return null;
    }

    /** Draws the markers and handles drags and taps on the map surface. */
    private class MarkerLayer extends View {
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MarkerLayer(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(BACKGROUND);
            Projection projection = map.getProjection();
            for (Marker m : map.markers()) {
                Point p = projection.toScreenLocation(m.getPosition());
                int w = iconWidth(m);
                int h = iconHeight(m);
                Drawable d = icon(m);
                if (d != null) {
                    d.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
                    d.draw(canvas);
                } else {
                    // A marker without an icon is drawn as a plain red circle on a line, not as
                    // the real map's default marker image.
                    canvas.drawCircle(p.x, p.y - h + w / 2f, w / 2f, pinPaint);
                    canvas.drawLine(p.x, p.y - h + w, p.x, p.y, pinPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags and taps are handled; pinch and double-tap zoom, rotation and
            // fling, which the real map supports, do nothing here.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && (Math.abs(event.getX() - downX) > touchSlop
                            || Math.abs(event.getY() - downY) > touchSlop)) {
                        dragging = true;
                    }
                    if (dragging) {
                        panBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        Marker hit = markerAt(event.getX(), event.getY());
                        if (hit != null) {
                            map.performMarkerClick(hit);
                        } else {
                            map.hideInfoWindow();
                        }
                    }
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    return true;
                default:
                    return true;
            }
        }

        /** Moves the map content by (dx, dy) pixels: the camera moves the opposite way. */
        private void panBy(float dx, float dy) {
            Projection projection = map.getProjection();
            Point center = new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy));
            LatLng target = projection.fromScreenLocation(center);
            map.moveCameraTo(new CameraPosition(target, map.getCameraPosition().zoom));
        }
    }
}
