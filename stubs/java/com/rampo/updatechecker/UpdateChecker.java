/*
 * Stand-in for com.rampo.updatechecker.UpdateChecker (not served), an app-store update check. Own
 * code, with only the members the app calls.
 */
package com.rampo.updatechecker;

import android.app.Activity;

import com.rampo.updatechecker.notice.Notice;

/**
 * App-store stand-in: no store is reachable here, and the stand-in's store knows no version newer
 * than the installed one, so a check finds no update and start() shows nothing.
 */
public class UpdateChecker {
    /**
     * The activity is where a dialog notice would be shown; none ever is, so it is not kept.
     */
    public UpdateChecker(Activity activity) {
    }

    /**
     * How many checks must find the same newer version before the notice is shown; with no newer
     * version, none is.
     */
    public static void setSuccessfulChecksRequired(int checks) {
    }

    /**
     * How a newer version would be told (dialog or notification); none ever is.
     */
    public static void setNotice(Notice notice) {
    }

    /**
     * Checks the store, which has no newer version: no notice.
     */
    public static void start() {
    }
}
