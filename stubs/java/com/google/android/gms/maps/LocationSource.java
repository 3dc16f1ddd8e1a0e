/*
 * Stand-in for Google Maps' LocationSource: where the map's my-location layer gets its fixes.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    /**
     * Called when the my-location layer is switched on; the source then hands its fixes to
     * listener until {@link #deactivate()}.
     */
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
