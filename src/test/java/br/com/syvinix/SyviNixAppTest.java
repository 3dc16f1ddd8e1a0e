package br.com.syvinix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application's location settings check and update check, with the
 * launcher's activity in front.
 */
@RunWith(RobolectricTestRunner.class)
public class SyviNixAppTest {

    private static final Uri STORE_PAGE = Uri.parse("market://details?id=br.com.syvinix");

    private ActivityController<MainActivity> controller;
    private SyviNixApp app;
    private ShadowLocationManager location;

    @Before
    public void setUp() {
        app = (SyviNixApp) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        System.clearProperty("updatechecker.store.version");
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void locationOffAsksForTheSettingsScreenAgainUntilItIsOn() throws Exception {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The switches' broadcasts find no activity to ask on.
        idle();
        MainActivity activity = start();
        // Once on resume and once after the splash.
        assertEquals(2, settingsRequests(activity));

        // Back from the settings screen with location still off: asked again.
        shadowOf(activity).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(1, settingsRequests(activity));

        // Switched on there, and back: nothing more to ask.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        shadowOf(activity).receiveResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_OK, null);
        idle();
        assertEquals(0, settingsRequests(activity));

        // Switched off later: the providers' broadcast asks again.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(1, settingsRequests(activity));
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyWhenAnActivityComesBackToFront() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);

        // The user denies on the permission dialog, which only paused the activity.
        controller.pause().resume();
        idle();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Back in front after a stop: asked once more.
        controller.pause().stop().restart().start().resume();
        idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void updateCheckTellsOfANewerStoreVersionByDialogOrNotification() {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The store lists the installed version: the splash's end checks and shows nothing.
        start();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();

        // A newer version listed (1.11.10 against 1.11.4, compared as numbers): a dialog that
        // opens the store's page.
        System.setProperty("updatechecker.store.version", "1.11.10");
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getData());

        // No activity in front: a notification that opens the same page.
        controller.pause().stop();
        assertNull(app.getCurrentActivity());
        app.checkForUpdates();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(STORE_PAGE, shadowOf(notification.contentIntent).getSavedIntent().getData());
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the activity's requests for results, each of which must be the settings screen for
     * 9001, and counts them.
     */
    private static int settingsRequests(Activity activity) {
        int count = 0;
        ShadowActivity.IntentForResult request;
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertEquals(Constants.REQUEST_LOCATION_CHECK_SETTINGS, request.requestCode);
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
            count++;
        }
        return count;
    }
}
