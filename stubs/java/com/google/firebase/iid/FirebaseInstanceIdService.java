/*
 * Stand-in for Firebase's FirebaseInstanceIdService: a Service that turns the token-refresh event
 * (action "com.google.firebase.INSTANCE_ID_EVENT", sent by FirebaseInstanceId when it makes the
 * token) into onTokenRefresh().
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseInstanceId.ACTION_TOKEN_REFRESH.equals(intent.getAction()))
            onTokenRefresh();
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the token has been made or changed.
     */
    public void onTokenRefresh() {
    }
}
