/*
 * Stand-in for Google Maps' Marker: a pin the map keeps. GoogleMap makes it and is told when it is
 * removed.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final String id;
    private final BitmapDescriptor icon;
    private final Collection<Marker> shown;
    private LatLng position;

    /**
     * @param shown the map's markers, which this marker leaves on {@link #remove()}
     */
    public Marker(String id, MarkerOptions options, Collection<Marker> shown) {
        this.id = id;
        this.icon = options.icon;
        this.position = options.position;
        this.shown = shown;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        shown.remove(this);
    }

    /**
     * For a run or a test: the image the marker was added with, null for the default pin.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
