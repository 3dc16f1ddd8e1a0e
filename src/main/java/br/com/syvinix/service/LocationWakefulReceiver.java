/*
 * Turns each location broadcast from Google Play services into a start of MothershipService with
 * action ACTION_UPDATE_LOCATION, carrying the newest fix as extra LOCATION. startWakefulService
 * holds a wake lock, so the device stays awake until the service releases it.
 */
package br.com.syvinix.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.location.LocationResult;

public class LocationWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that carry no location result are ignored.
        if (!LocationResult.hasResult(intent))
            return;

        Location location = LocationResult.extractResult(intent).getLastLocation();
        Intent serviceIntent = new Intent("ACTION_UPDATE_LOCATION", null, context, MothershipService.class);
        serviceIntent.putExtra("LOCATION", location);

        Log.i(LocationWakefulReceiver.class.getSimpleName(), "Starting service @ " + SystemClock.elapsedRealtime());
        startWakefulService(context, serviceIntent);
    }
}
