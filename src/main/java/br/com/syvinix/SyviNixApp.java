/*
 * Keeps one Google API client for fused location across the whole app, and tracks which activity
 * is in front so it can ask that activity for storage and fine location permissions and for
 * location settings. Location flows two ways. Background updates are sent as a broadcast to
 * LocationWakefulReceiver at an interval counted in minutes. Map updates are sent to a listener
 * every 10 seconds through activate and deactivate. The connected flag, set by the client
 * callbacks, gates fix reads and map requests, and onConnected repeats a map request that came
 * before the connection. getInstance returns null until onCreate has run.
 */
package br.com.syvinix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import br.com.syvinix.service.LocationWakefulReceiver;
import br.com.syvinix.util.Constants;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.LocationSource;
import com.rampo.updatechecker.UpdateChecker;
import com.rampo.updatechecker.notice.Notice;

import java.util.ArrayList;
import java.util.Date;

public class SyviNixApp extends Application implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationSource {
    /**
     * Ten minutes in milliseconds (600000), the age limit for a last known fix in
     * getLastLocation(true) and activate.
     */
    public static final int MAX_ELAPSED_TIME = 10 * 60 * 1000;
    private static SyviNixApp instance;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set on resume and cleared only when that same activity stops, so null means no activity is
     * in front. checkForUpdates and the settings callback rely on that.
     */
    private Activity currentActivity;
    /**
     * Non-null from activate until deactivate; onConnected uses it to tell that a map request is
     * waiting.
     */
    private LocationListener locationListener;
    /**
     * True only from onConnected until the connection is suspended or fails.
     */
    private boolean connected = false;

    public static SyviNixApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initClient();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStopped(Activity activity) {
                Log.d("Application", activity.getTitle() + ": Stopped!");
                // Only the current activity clears the field. When A opens B, B resumes before A
                // stops, so A's stop leaves B in place.
                if (currentActivity != null)
                    if (activity == currentActivity)
                        currentActivity = null;
            }

            public void onActivityStarted(Activity activity) {
                Log.d("Application", activity.getTitle() + ": Started!");
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d("Application", activity.getTitle() + ": SaveInstanceState!");
            }

            public void onActivityResumed(Activity activity) {
                Log.d("Application", activity.getTitle() + ": Resumed!");
                // Still current means it was only paused, as by the permission or location dialog,
                // so nothing is asked again until an activity comes to front after a stop.
                if (activity == currentActivity) return;
                currentActivity = activity;
                // Runs on every such resume, so a denied permission or disabled location is asked
                // for again each time an activity comes to front.
                checkAndRequestPermissions(activity);
                checkLocationEnabled();
            }

            public void onActivityPaused(Activity activity) {
                Log.d("Application", activity.getTitle() + ": Paused!");
            }

            public void onActivityDestroyed(Activity activity) {
                Log.d("Application", activity.getTitle() + ": Destroyed!");
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("Application", activity.getTitle() + ": Created!");
            }
        });
    }

    /**
     * The checker is built with the current activity, which may be null; when no activity is in
     * front, the notice is set to a notification before the check starts.
     */
    public void checkForUpdates() {
        Activity activity = getCurrentActivity();
        new UpdateChecker(activity);
        UpdateChecker.setSuccessfulChecksRequired(1);
        if (activity == null) {
            UpdateChecker.setNotice(Notice.NOTIFICATION);
        }
        UpdateChecker.start();
    }

    private void initClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous: the outcome arrives at onConnected or onConnectionFailed,
        // and until then connected stays false.
        mGoogleApiClient.connect();
    }

    /**
     * Puts only the permissions not yet granted into one request, with request code 112. For
     * example, with storage granted and location denied, the array holds just
     * ACCESS_FINE_LOCATION.
     */
    private void checkAndRequestPermissions(Activity activity) {
        boolean requestWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean requestACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (requestWRITE_EXTERNAL_STORAGE || requestACCESS_FINE_LOCATION) {
            ArrayList<String> permissions = new ArrayList<>();
            if (requestWRITE_EXTERNAL_STORAGE)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (requestACCESS_FINE_LOCATION)
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 112);
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * updateInterval is in minutes, and zero or a negative value registers nothing. The product is
     * computed in int before it is widened to long, so values must stay below 35792 minutes. For
     * example, 5 gives 300000 ms for both the interval and the fastest interval.
     */
    public void startLocationUpdates(int updateInterval) {
        if (updateInterval > 0) {
            LocationRequest locationRequest;

            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            long intervalMillis = (updateInterval * 1000 * 60);
            locationRequest.setInterval(intervalMillis);
            locationRequest.setFastestInterval(intervalMillis);

            // The same action, target and request code 0 with FLAG_UPDATE_CURRENT give back the
            // same PendingIntent each time, so a new request replaces the earlier one instead of
            // adding another.
            Intent updateIntent = new Intent("ACTION_UPDATE_LOCATION", null, this, LocationWakefulReceiver.class);
            PendingIntent pintent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

            // Either fine or coarse permission is enough; with neither, the method returns without
            // registering anything.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, locationRequest, pintent);
        }
    }

    public void stopLocationUpdates() {
        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
        // Must match the PendingIntent registered in startLocationUpdates
        Intent updateIntent = new Intent("ACTION_UPDATE_LOCATION", null, this, LocationWakefulReceiver.class);
        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, pintent);
    }

    /**
     * Asks the settings API whether a high-accuracy request can be met; setAlwaysShow makes the
     * resolution dialog appear whenever it is needed.
     */
    public void checkLocationEnabled() {
        LocationRequest locationRequest;

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                int statusCode = result.getStatus().getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // A resolution dialog is shown only when an activity is in front, and its
                        // result goes back to that activity under REQUEST_LOCATION_CHECK_SETTINGS.
                        // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE lead to no action.
                        if (getCurrentActivity() != null)
                            try {
                                result.getStatus().startResolutionForResult(getCurrentActivity(), Constants.REQUEST_LOCATION_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    public Location getLastLocation() {
        return getLastLocation(false);
    }

    /**
     * With validTime, a fix older than MAX_ELAPSED_TIME becomes null. A fix 11 minutes old gives
     * 660000 > 600000 and returns null, while one exactly 10 minutes old is kept. A null fix is
     * returned as it is.
     */
    public Location getLastLocation(boolean validTime) {
        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
        // Only fine location is checked here, unlike the update requests, which also accept
        // coarse; a client not yet connected, or suspended, has no fix to give.
        if (!connected || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;

        Location lastLocation = fusedLocationProviderApi.getLastLocation(mGoogleApiClient);
        if ((lastLocation != null) && validTime) {
            if (new Date().getTime() - lastLocation.getTime() > MAX_ELAPSED_TIME)
                return null;
        }
        return lastLocation;
    }

    /**
     * If activate ran while the client was disconnected, its request had no effect, so it is made
     * here once the client is ready.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        connected = true;
        if (locationListener != null)
            requestLocationsUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        connected = false;
    }

    /**
     * Builds and connects a new client in place of the old one, so every failure starts another
     * attempt at once.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        connected = false;
        initClient();
    }

    @Override
    public void activate(final OnLocationChangedListener onLocationChangedListener) {
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.w("FusedLocation", "Nova Localizacao");
                onLocationChangedListener.onLocationChanged(location);
            }
        };

        Location lastLocation = getLastLocation();
        // getLastLocation() passes false, so the age limit is checked here instead.
        if ((lastLocation != null) && (new Date().getTime() - lastLocation.getTime() <= MAX_ELAPSED_TIME))
            onLocationChangedListener.onLocationChanged(lastLocation);

        requestLocationsUpdates();
    }

    /**
     * Map updates every 10 seconds, and no more often than once a second; the call returns early
     * while the client is disconnected.
     */
    private void requestLocationsUpdates() {
        if (!connected) return;

        LocationRequest locationRequest;

        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);

        FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Registers the same listener object held in locationListener, which lets deactivate
        // remove exactly this request.
        fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);
    }

    @Override
    public void deactivate() {
        Log.w("FusedLocation", "Desativou Localizacao");
        // A null listener means updates were never activated or were already removed, so a second
        // deactivate is harmless; a client not connected holds no updates to remove.
        if (locationListener != null) {
            if (connected)
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, locationListener);
            locationListener = null;
        }
    }
}
