package br.com.syvinix.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.syvinix.model.Message;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Receives the messages the mothership pushes: data "message" (the text), "timestamp" (ms, now when
 * absent) and "id" (a new one when absent). Each is stored as a Message of the signed-in user and
 * a local "ACTION_BROADCAST_MESSAGE" makes MessagesActivity reload.
 */
public class SyviNixMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String userId = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE).getString(Constants.PREF_USER_ID, null);
        Map<String, String> data = remoteMessage.getData();
        // With no one signed in there is nobody to hold the message.
        if (userId == null || data == null || data.get("message") == null) return;

        Message message = new Message();
        message.setId(data.get("id") != null ? data.get("id") : UUID.randomUUID().toString());
        message.setUserId(userId);
        message.setTimestamp(data.get("timestamp") != null ? Long.valueOf(data.get("timestamp")) : new Date().getTime());
        message.setMessage(data.get("message"));

        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            helper.getMessageDao().createOrUpdate(message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BROADCAST_MESSAGE"));
        } catch (SQLException e) {
            Log.e(TAG, "Message not stored", e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
