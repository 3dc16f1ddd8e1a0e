/*
 * Stand-in for Firebase's FirebaseInstanceId: the push token of this install. With no Firebase
 * server to issue one, the token is a random UUID made on first use and kept in the app's own
 * preferences; making it sends the token-refresh event to the app's FirebaseInstanceIdService(s).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class FirebaseInstanceId {
    /**
     * The action of the token-refresh event that FirebaseInstanceIdService handles.
     */
    static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * The instance for the running application, which Firebase finds by itself (here through
     * ActivityThread.currentApplication()).
     */
    public static synchronized FirebaseInstanceId getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
        if (instance == null || instance.context != application)
            instance = new FirebaseInstanceId(application);
        return instance;
    }

    /**
     * The install's token, made and announced on the first call; safe from any thread.
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_TOKEN, token).commit();
                sendTokenRefresh();
            }
            return token;
        }
    }

    /**
     * Starts, on the main thread, each service of the app that declares the token-refresh action.
     */
    private void sendTokenRefresh() {
        final Intent event = new Intent(ACTION_TOKEN_REFRESH).setPackage(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ResolveInfo service : context.getPackageManager().queryIntentServices(event, 0))
                    context.startService(new Intent(event).setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
            }
        });
    }
}
