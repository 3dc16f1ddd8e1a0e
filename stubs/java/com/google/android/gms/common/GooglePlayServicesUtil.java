/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the device check that the Play services
 * app is installed. The stand-ins in stubs/ take that app's place, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /**
     * Always {@link ConnectionResult#SUCCESS}: the stand-ins are part of the app.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * This stand-in reports no error, so none is one the user could fix.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /**
     * A plain dialog naming the error code; requestCode is unused, as no screen is opened from it.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services indisponível (" + errorCode + ")")
                .create();
    }
}
