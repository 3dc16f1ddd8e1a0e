/*
 * Stand-in for com.rampo.updatechecker.UpdateChecker (not served), an app-store update check. Own
 * code, with only the members the app calls; the store is the stand-in Store beside it.
 */
package com.rampo.updatechecker;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rampo.updatechecker.notice.Notice;

/**
 * Compares the installed version with the one the store lists and, once enough checks have found
 * a newer one, tells of it by a dialog over the activity or by a notification.
 */
public class UpdateChecker {
    private static final String CHANNEL = "updatechecker";

    private static Activity activity;
    private static int checksRequired = 1;
    private static Notice notice = Notice.DIALOG;

    /**
     * Starts a new check for the activity, which may be null: the notice then goes by notification.
     * The notice goes back to a dialog until setNotice says otherwise.
     */
    public UpdateChecker(Activity activity) {
        UpdateChecker.activity = activity;
        notice = Notice.DIALOG;
    }

    /**
     * How many checks must find the same newer version before the notice is shown.
     */
    public static void setSuccessfulChecksRequired(int checks) {
        checksRequired = checks;
    }

    /**
     * How a newer version is told: a dialog over the activity, or a notification.
     */
    public static void setNotice(Notice notice) {
        UpdateChecker.notice = notice;
    }

    /**
     * Asks the store for its version of the app and, when it is newer than the installed one and
     * enough checks have found it, shows the notice.
     */
    public static void start() {
        // With no activity in front, the notification is posted from the application.
        Context context = activity != null ? activity : ActivityThread.currentApplication();
        String packageName = context.getPackageName();
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        String listed = Store.listedVersion(installed);
        if (compare(listed, installed) <= 0) return;

        SharedPreferences prefs = context.getSharedPreferences(CHANNEL, Context.MODE_PRIVATE);
        int checks = prefs.getInt(listed, 0) + 1;
        prefs.edit().putInt(listed, checks).apply();
        if (checks < checksRequired) return;

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        String title = "Nova versão disponível";
        String text = "A versão " + listed + " de " + context.getApplicationInfo().loadLabel(context.getPackageManager())
                + " está disponível na loja.";
        if (notice == Notice.DIALOG && activity != null) {
            final Activity from = activity;
            new AlertDialog.Builder(from)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            from.startActivity(store);
                        }
                    })
                    .setNegativeButton("Agora não", null)
                    .show();
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Atualizações", NotificationManager.IMPORTANCE_DEFAULT));
            manager.notify(CHANNEL.hashCode(), new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0,
                            store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing or digitless part counts as 0.
     */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
