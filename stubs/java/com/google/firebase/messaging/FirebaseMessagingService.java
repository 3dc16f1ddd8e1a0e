/*
 * Stand-in for Firebase's FirebaseMessagingService: a Service that turns a push, arriving as an
 * Intent with action "com.google.firebase.MESSAGING_EVENT" whose extras are the message's data,
 * into onMessageReceived(RemoteMessage). A run sends that Intent as the push service would.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction()))
            onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called for each push received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
