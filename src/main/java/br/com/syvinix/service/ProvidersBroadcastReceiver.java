package br.com.syvinix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.syvinix.SyviNixApp;

/**
 * Rechecks location settings whenever this receiver fires.
 */
public class ProvidersBroadcastReceiver extends BroadcastReceiver {
    public ProvidersBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Assumes the application class is SyviNixApp; any other class makes this cast throw.
        SyviNixApp app = (SyviNixApp) context.getApplicationContext();
        app.checkLocationEnabled();
    }
}
