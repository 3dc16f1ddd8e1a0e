/*
 * Stand-in for Firebase's RemoteMessage: a push as the push service delivers it, a Bundle whose
 * string entries are the sender's data; "from", "collapse_key" and "google."-keys are the push
 * service's own and not part of it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * The sender's data, key to value.
     */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("collapse_key") && !key.startsWith("google."))
                data.put(key, (String) value);
        }
        return data;
    }
}
