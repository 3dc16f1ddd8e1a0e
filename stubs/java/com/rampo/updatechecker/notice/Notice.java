/*
 * Stand-in for com.rampo.updatechecker.notice.Notice of UpdateChecker (not served). Own code.
 */
package com.rampo.updatechecker.notice;

/**
 * How UpdateChecker tells of a newer version: a dialog over the activity, or a notification.
 */
public enum Notice {
    DIALOG,
    NOTIFICATION
}
