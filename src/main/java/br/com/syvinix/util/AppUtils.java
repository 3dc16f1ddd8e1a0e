/*
 * Static helpers used across the app: centered toasts, reading a stream to text, hiding the soft
 * keyboard, and building file URIs under the app's private anexos and images folders. Others map
 * the current rotation to an ActivityInfo orientation, choose a photo megapixel size from a
 * Dominio, and use the Maps utility library to build square bounds and check geofences. The
 * helpers keep no state of their own; isGeoFenceOk reads the last location held by SyviNixApp.
 */
package br.com.syvinix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import br.com.syvinix.SyviNixApp;
import br.com.syvinix.model.Dominio;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AppUtils {
    /**
     * Show simple toast on the center of the screen
     */
    public static void makeToast(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Reads the stream line by line in the platform charset and appends "\n" after each line,
     * including the last. The stream is closed in the finally block, and a read error returns the
     * text gathered so far.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static void clearFocusAndKeyboard(Activity activity) {
        // Safe to call with a null activity or no focused view; both cases do nothing.
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Precondition: the activity must have a focused view. clearFocusAndKeyboard is the variant
     * that tolerates none.
     */
    public static void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static Uri anexoUri(Context context, String filename) {
        String path = new File(context.getFilesDir(), "anexos").getPath() + File.separator + filename;
        return Uri.parse("file://" + path);
    }

    public static Uri imgUri(Context context, String filename) {
        String path = new File(context.getFilesDir(), "images").getPath() + File.separator + filename;
        return Uri.parse("file://" + path);
    }

    public static int getScreenOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;

        // Search for the natural position of the device
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, ROTATION_0 or ROTATION_90 gives LANDSCAPE and any other rotation gives
            // REVERSE_LANDSCAPE; for example, ROTATION_270 gives REVERSE_LANDSCAPE.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, ROTATION_90 or ROTATION_180 gives REVERSE_PORTRAIT.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        }
        // Unspecified when the configuration is neither landscape nor portrait.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static Double getFotoMp(Dominio tipo) {
        Double mp = Constants.FOTO_PP_MP;
        // A null Dominio, or one whose tipo is not VALOR_SIMPLES, keeps the FOTO_PP_MP default of
        // 0.5. Any tipoValor other than FOTO_P, FOTO_M or FOTO_G also keeps that default.
        if (tipo == null || tipo.getTipo() != Dominio.Tipo.VALOR_SIMPLES) return mp;

        switch (tipo.getTipoValor()) {
            case FOTO_P:
                mp = Constants.FOTO_P_MP;
                break;
            case FOTO_M:
                mp = Constants.FOTO_M_MP;
                break;
            case FOTO_G:
                mp = Constants.FOTO_G_MP;
                break;
        }
        return mp;
    }

    public static LatLngBounds createLatLngBounds(LatLng center, double distance) {

        if (center == null) {
            return null;
        }

        // The corners lie distance·√2 away on the 225° (south-west) and 45° (north-east) bearings,
        // so each edge sits distance meters from the center; for example, 1000 gives a box about
        // 2000 m wide.
        LatLng posIni = SphericalUtil.computeOffset(center, distance * Math.sqrt(2.0), 225.0);
        LatLng posFim = SphericalUtil.computeOffset(center, distance * Math.sqrt(2.0), 45.0);

        return new LatLngBounds(posIni, posFim);
    }

    public static boolean isGeoFenceOk(LatLng geofence, int tolerance) {
        Location myLocation = SyviNixApp.getInstance().getLastLocation();
        // With no known location, the check fails.
        if (myLocation == null) return false;

        LatLng myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        // The reading's accuracy radius counts in the user's favour. For example, being 120 m away
        // with tolerance 50 and accuracy 80 gives -10, so the check passes.
        double distance = SphericalUtil.computeDistanceBetween(geofence, myLatLng) - tolerance - myLocation.getAccuracy();

        return distance <= 0;
    }
}
