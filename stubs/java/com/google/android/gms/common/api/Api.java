/*
 * Stand-in for Google Play services' Api: names a service a GoogleApiClient is built for. The
 * stand-ins serve every Api, so it holds nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
