/*
 * Stand-in for Google Maps' MarkerOptions: what a marker added to the map is made of.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    /**
     * Null for the default pin.
     */
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
