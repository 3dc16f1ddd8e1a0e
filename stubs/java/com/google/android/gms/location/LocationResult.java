/*
 * Stand-in for Google Play services' LocationResult: the fix carried by a location update
 * broadcast. The stand-in's updates come from Android's LocationManager, whose broadcast holds the
 * fix under LocationManager.KEY_LOCATION_CHANGED.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

public final class LocationResult {
    private final Location location;

    private LocationResult(Location location) {
        this.location = location;
    }

    /**
     * True when the broadcast carries a fix (provider on/off broadcasts carry none).
     */
    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    /**
     * The result the broadcast carries, or null when it carries none.
     */
    public static LocationResult extractResult(Intent intent) {
        if (!hasResult(intent))
            return null;
        return new LocationResult(intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED));
    }

    /**
     * The newest fix of the result.
     */
    public Location getLastLocation() {
        return location;
    }
}
