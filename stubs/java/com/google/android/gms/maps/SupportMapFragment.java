/*
 * Stand-in for the Google Maps v2 class SupportMapFragment, written for this project: a
 * support Fragment (inflatable from a layout's <fragment> tag) whose view shows a GoogleMap. The map
 * view is wrapped in the project's TouchableWrapper when the hosting activity implements
 * TouchableWrapper.UpdateMapAfterUserInterection, so the end of each user gesture on the map reaches
 * the activity. getMap() is null until the fragment's view exists.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private MapView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (map == null) {
            map = new GoogleMap(context);
        }
        mapView = new MapView(context, map);
        map.attachView(mapView);

        // The real fragment returns the map's own view; wrapping it in the project's
        // TouchableWrapper is this stub's addition.
        FrameLayout root = context instanceof TouchableWrapper.UpdateMapAfterUserInterection
                ? new TouchableWrapper(context)
                : new FrameLayout(context);
        root.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        if (map != null && mapView != null) {
            map.detachView(mapView);
        }
        mapView = null;
        super.onDestroyView();
    }

    /** The map shown by this fragment, or null before its view is created. */
    public GoogleMap getMap() {
        return map;
    }
}
