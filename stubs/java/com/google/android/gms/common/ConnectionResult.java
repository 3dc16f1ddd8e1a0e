/*
 * Stand-in for Google Play services' ConnectionResult: the outcome of a check or a connection.
 * Only the success code is used; the stand-in never fails.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    /**
     * The Play services check passed or the client connected.
     */
    public static final int SUCCESS = 0;
}
