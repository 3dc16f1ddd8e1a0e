/*
 * Stand-in for Google Maps' BitmapDescriptor: a marker image, either the default pin in a hue or a
 * bitmap. Nothing is drawn; two descriptors are equal when they name the same image, so a run can
 * tell marker colours apart.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && Float.compare(hue, ((BitmapDescriptor) o).hue) == 0
                && bitmap == ((BitmapDescriptor) o).bitmap;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(hue) + (bitmap == null ? 0 : bitmap.hashCode());
    }

    @Override
    public String toString() {
        return bitmap == null ? "defaultMarker(" + hue + ")" : "fromBitmap(" + bitmap + ")";
    }
}
