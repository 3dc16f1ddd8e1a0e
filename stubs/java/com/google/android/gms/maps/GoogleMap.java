/*
 * Stand-in for Google Maps' GoogleMap. The renderer lives in the Play services app and is not
 * rebuilt: this map keeps what it is given (markers, circles, camera, listeners, UI settings,
 * location source) and shows nothing of it but a shown info window on its placeholder view. The
 * renderer's part for a run or a test is done by the public methods at the end: tapping a marker,
 * its info window or the my-location button.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /**
     * MapFragment's placeholder; null when the fragment had no view when the map was made.
     */
    private final FrameLayout view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>() {
        @Override
        public boolean remove(Object marker) {
            if (marker == infoWindowMarker)
                hideInfoWindow();
            return super.remove(marker);
        }
    };
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private int markerCount;

    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    private Marker infoWindowMarker;
    /**
     * What the adapter gave for the shown info window, and what was put on the view for it.
     */
    private View infoWindow;
    private View infoWindowFrame;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options, markers);
        markers.add(marker);
        return marker;
    }

    public final void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Moves the camera at once; the camera-change listener hears of it on the main thread.
     */
    public final void moveCamera(CameraUpdate update) {
        camera = update.apply(width(), height(), density());
        final CameraPosition moved = camera;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null)
                    cameraChangeListener.onCameraChange(moved);
            }
        });
    }

    /**
     * The stand-in has no animation: the camera gets there at once, as with moveCamera.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * The camera's view of the world; before the map has a size, a map the size of the screen.
     */
    public final Projection getProjection() {
        int width = width();
        int height = height();
        if (width == 0 || height == 0) {
            width = metrics().widthPixels;
            height = metrics().heightPixels;
        }
        return new Projection(camera, width, height, density());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Switching the my-location layer on activates the location source, switching it off
     * deactivates it.
     *
     * @throws SecurityException when switching it on without fine or coarse location permission
     */
    public final void setMyLocationEnabled(boolean enabled) {
        if (enabled && view != null
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        if (enabled == myLocationEnabled)
            return;
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled)
                locationSource.activate(myLocationListener);
            else
                locationSource.deactivate();
        }
    }

    /**
     * Replaces the source; while the my-location layer is on, the old one is deactivated and the
     * new one activated.
     */
    public final void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null)
            locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && source != null)
            source.activate(myLocationListener);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /**
     * The map counts as loaded once its view has been laid out: the callback runs after the next
     * layout, or is posted at once when that has happened already.
     */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (view == null || view.isLaidOut()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                callback.onMapLoaded();
            }
        });
    }

    private int width() {
        return view != null ? view.getWidth() : 0;
    }

    private int height() {
        return view != null ? view.getHeight() : 0;
    }

    private float density() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return (view != null ? view.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    private void hideInfoWindow() {
        if (infoWindowFrame != null && view != null)
            view.removeView(infoWindowFrame);
        infoWindowMarker = null;
        infoWindow = null;
        infoWindowFrame = null;
    }

    // The renderer's part, for a run or a test.

    /**
     * The markers on the map, oldest first.
     */
    public final List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /**
     * The circles on the map, oldest first.
     */
    public final List<CircleOptions> getCircles() {
        return new ArrayList<CircleOptions>(circles);
    }

    /**
     * A tap on marker: the marker-click listener hears of it, and unless it consumes the tap the
     * marker's info window opens from the InfoWindowAdapter (getInfoWindow, else getInfoContents in
     * a plain white frame) in the middle of the map; with neither, no window opens.
     */
    public final void clickMarker(Marker marker) {
        if (!markers.contains(marker))
            throw new IllegalArgumentException("marker is not on the map");
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        hideInfoWindow();
        if (infoWindowAdapter == null)
            return;
        View frame = infoWindowAdapter.getInfoWindow(marker);
        View shown = frame;
        if (frame == null) {
            shown = infoWindowAdapter.getInfoContents(marker);
            if (shown == null)
                return;
            FrameLayout white = new FrameLayout(shown.getContext());
            white.setBackgroundColor(Color.WHITE);
            int padding = (int) (8 * density());
            white.setPadding(padding, padding, padding, padding);
            white.addView(shown);
            frame = white;
        }
        infoWindowMarker = marker;
        infoWindow = shown;
        infoWindowFrame = frame;
        if (view != null)
            view.addView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The view the InfoWindowAdapter gave for the open info window, or null when none is open.
     */
    public final View getShownInfoWindow() {
        return infoWindow;
    }

    /**
     * A tap on the open info window: the info-window-click listener hears of it.
     *
     * @throws IllegalStateException when no info window is open
     */
    public final void clickInfoWindow() {
        if (infoWindowMarker == null)
            throw new IllegalStateException("no info window is open");
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
    }

    /**
     * A tap on the my-location button, which shows while the my-location layer and the button are
     * on (otherwise the tap does nothing). Unless the listener consumes it, the camera moves to the
     * last fix the location source gave, if any.
     */
    public final void clickMyLocationButton() {
        if (!myLocationEnabled || !uiSettings.isMyLocationButtonEnabled())
            return;
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick())
            return;
        if (myLocation != null)
            moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera.zoom));
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /**
         * @return true when the tap is consumed, so no info window opens
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        /**
         * The whole window, or null for the default frame around {@link #getInfoContents(Marker)}.
         */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        /**
         * @return true when the tap is consumed, so the camera stays
         */
        boolean onMyLocationButtonClick();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
