/*
 * Stand-in for Google Maps' Projection: what part of the world a camera shows on a map of a given
 * size, on the Web Mercator plane where the world is 256 dp wide at zoom 0 and doubles per level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int width, int height, float density) {
        double world = 256 * density * Math.pow(2, camera.zoom);
        // Half the width in degrees, kept short of a whole turn so the box stays one box.
        double halfLongitude = Math.min(180 * width / world, 179.999999);
        double y = mercatorY(camera.target.latitude);
        double halfY = height / 2.0 / world;
        LatLng southwest = new LatLng(latitude(Math.min(1, y + halfY)), camera.target.longitude - halfLongitude);
        LatLng northeast = new LatLng(latitude(Math.max(0, y - halfY)), camera.target.longitude + halfLongitude);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /**
     * The latitude's place on the Mercator plane, from 0 at the top to 1 at the bottom.
     */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
