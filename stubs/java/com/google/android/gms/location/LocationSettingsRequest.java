/*
 * Stand-in for Google Play services' LocationSettingsRequest: the location needs a settings check
 * is made for. The stand-in's check asks only whether a location provider is on, so the request
 * keeps nothing.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
