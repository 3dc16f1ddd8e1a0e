/*
 * App-wide constants: default map zooms, request codes for activity results, the fixed screen
 * orientation, SharedPreferences keys, and photo sizes in megapixels that AppUtils.getFotoMp
 * chooses between.
 */
package br.com.syvinix.util;

import android.content.pm.ActivityInfo;

/**
 * Contains application constants
 */
public final class Constants {

    /**
     * These zoom defaults are not final, so they can be reassigned at run time.
     */
    public static float DEFAULT_MAP_ZOOM = 13.0f;
    public static float DEFAULT_POINT_ZOOM = 17.0f;

    /**
     * Request codes must stay distinct so activity-result handling can tell the results apart.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9000;
    public static final int REQUEST_LOCATION_CHECK_SETTINGS = 9001;
    public static final int REQUEST_IMAGE_CAPTURE = 9002;
    public static final int REQUEST_ASSINATURA_CAPTURE = 9003;

    public static final int ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * PREF_NAME names the private preferences file that LoginTask writes keys such as PREF_USER
     * and PROPERTY_REG_ID into. Renaming a key loses values already stored under the old one.
     */
    public static final String PREF_NAME = "PREF_NAME";
    public static final String PREF_USER = "PREF_USER";
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_HAS_USER = "PREF_HAS_USER";
    public static final String PREF_LAT = "PREF_LAT";
    public static final String PREF_LNG = "PREF_LNG";
    public static final String PREF_ZOOM = "PREF_ZOOM";
    public static final String PREF_FORCE_SCHEDULE = "PREF_FORCE_SCHEDULE";
    public static final String PREF_UPDATE_INTERVAL = "PREF_UPDATE_INTERVAL";
    public static final String PREF_WIFI_ONLY = "PREF_WIFI_ONLY";
    public static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
    public static final String PROPERTY_TIME = "PROPERTY_TIME";
    public static final String PROPERTY_LAST_SYNC = "PROPERTY_LAST_SYNC";
    public static final String PROPERTY_LAST_TRACK_TIME = "PROPERTY_LAST_TRACK_TIME";

    /**
     * Megapixels per photo size; PP is the fallback getFotoMp returns.
     */
    public static final double FOTO_PP_MP = 0.5;
    public static final double FOTO_P_MP = 1.0;
    public static final double FOTO_M_MP = 3.0;
    public static final double FOTO_G_MP = 5.0;

}
