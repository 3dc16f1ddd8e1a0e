/*
 * Stand-in for Google Maps' CameraUpdate: a camera move, made by CameraUpdateFactory and applied by
 * GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /**
     * Moves to target at zoom, or, when bounds is given, fits bounds inside the map less padding
     * pixels on every side.
     */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this update on a map of width x height pixels.
     *
     * @throws IllegalStateException when fitting bounds on a map that has no size yet
     */
    CameraPosition apply(int width, int height, float density) {
        if (bounds == null)
            return CameraPosition.fromLatLngZoom(target, clamp(zoom));
        if (width == 0 || height == 0)
            throw new IllegalStateException("Map size can't be 0: the map has not been laid out yet.");

        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west)
            east += 360;
        double top = Projection.mercatorY(bounds.northeast.latitude);
        double bottom = Projection.mercatorY(bounds.southwest.latitude);

        // The world is 256 dp * 2^zoom wide; the largest zoom at which both spans still fit.
        double tile = 256 * density;
        double fitWidth = Math.max(1, width - 2 * padding) / tile * 360 / (east - west);
        double fitHeight = Math.max(1, height - 2 * padding) / tile / (bottom - top);
        double fitted = Math.log(Math.min(fitWidth, fitHeight)) / Math.log(2);

        LatLng center = new LatLng(Projection.latitude((top + bottom) / 2), (west + east) / 2);
        return CameraPosition.fromLatLngZoom(center, clamp((float) fitted));
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
