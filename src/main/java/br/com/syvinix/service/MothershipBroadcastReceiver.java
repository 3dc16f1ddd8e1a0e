/*
 * Hands every received broadcast intent to the callback given at construction; with a null
 * callback, intents are dropped.
 */
package br.com.syvinix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MothershipBroadcastReceiver extends BroadcastReceiver {
    public interface MothershipCallback {
        void onReceive(Intent intent);
    }

    private MothershipCallback callback;

    public MothershipBroadcastReceiver(final MothershipCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null)
            callback.onReceive(intent);
    }
}
