package br.com.syvinix;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the task tests: a signed-in user, rows in the app's database through its own
 * DatabaseHelper, a location fix, and waiting for the app's background tasks.
 */
public final class Seed {
    public static final String USER_ID = "1";
    public static final String USER = "joao@syvinix";

    private Seed() {
    }

    /**
     * Stores the user as a login does, grants what the app asks for and turns the GPS on.
     */
    public static void signIn() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constants.PREF_USER_ID, USER_ID).putString(Constants.PREF_USER, USER).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * A task of the signed-in user, in the order of its id, at (lat, lng).
     */
    public static Tarefa tarefa(long id, Tarefa.Situacao situacao, String alvo, double lat, double lng) {
        return new Tarefa(id, id, situacao, USER_ID, null, alvo, "Rua " + id, lat, lng, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T save(T row) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            ((Dao<T, ?>) helper.getDao(row.getClass())).createOrUpdate(row);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        return row;
    }

    public static Tarefa load(long id) throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        try {
            return helper.getTarefaDao().queryForId(id);
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * A fresh GPS fix, as the device would report it.
     */
    public static Location locate(double lat, double lng, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        return location;
    }

    /**
     * The launcher's activity past its splash, with the stored user.
     */
    public static ActivityController<MainActivity> main() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain();
        return controller;
    }

    /**
     * Lets the main looper run a short while and waits until every AsyncTask has finished and
     * handed its result to the main looper.
     */
    public static void drain() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 250 && pool.getTaskCount() != pool.getCompletedTaskCount(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The first view of the type in the hierarchy, depth first.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
