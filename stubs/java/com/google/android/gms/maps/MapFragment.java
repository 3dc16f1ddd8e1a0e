/*
 * Stand-in for Google Maps' MapFragment: an android.app.Fragment whose view is a plain light-green
 * placeholder, as the map's renderer is not rebuilt, and whose GoogleMap keeps what the app gives it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
    private FrameLayout mapView;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(0xFFCDE8C4);
        return mapView;
    }

    /**
     * Hands the fragment's map to callback on the main thread; every call gets the same map.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null)
                    map = new GoogleMap(mapView);
                callback.onMapReady(map);
            }
        });
    }
}
