/*
 * When the Firebase instance-id token is refreshed, logs the new token and starts
 * MothershipService with action ACTION_SYNC.
 */
package br.com.syvinix.service;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class SyviNixIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "IDListenerService";

    @Override
    public void onTokenRefresh() {
        Log.d(TAG, "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        startService(new Intent("ACTION_SYNC", null, this, MothershipService.class));
    }
}
