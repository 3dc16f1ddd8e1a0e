/*
 * Robolectric tests that follow the fragment shown in the main content frame as the app starts. In
 * the first test the launch intent leads to the splash, then to the login screen and a two-entry
 * drawer whose Sobre entry shows the version. In the second, with a stored user, recreating the
 * activity during the splash ends on HomeFragment with exactly one sync service started. Each test
 * keeps its controller in a field so that tearDown can take the activity down.
 */
package br.com.syvinix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.fragment.HomeFragment;
import br.com.syvinix.fragment.LoginFragment;
import br.com.syvinix.fragment.SobreFragment;
import br.com.syvinix.fragment.SplashFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and Sobre: the launcher's activity shows the splash, then the login
 * screen with a drawer holding Login and Sobre; the drawer's Sobre shows the version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Wildcard type because the first test finds its activity class from the launch intent at run
     * time.
     */
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        // Null when a test failed before building an activity; the calls run in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void startShowsLoginAndDrawerWhoseSobreShowsTheVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's user has granted what the app asks for on its permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resolves the activity the manifest marks as launcher, so the test starts the app the way
        // the device does instead of naming a class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        // Right after setup, before the main looper's clock moves, the splash is still in the
        // frame.
        assertTrue(content(activity) instanceof SplashFragment);

        // A second of looper time lets the splash's timed step run and swap in the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(content(activity) instanceof LoginFragment);
        assertEquals(app.getString(R.string.hint_usuario),
                ((TextView) activity.findViewById(R.id.fr_login_username)).getHint().toString());
        assertEquals(app.getString(R.string.hint_senha),
                ((TextView) activity.findViewById(R.id.fr_login_password)).getHint().toString());
        assertTrue(activity.findViewById(R.id.fr_login_sign_in_button).isShown());

        ListView drawer = (ListView) activity.findViewById(R.id.ac_main_left_drawer);
        // With no stored user the drawer holds exactly these two entries.
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals("Efetuar login", ((TextView) drawer.getChildAt(0)).getText().toString());
        TextView sobre = (TextView) drawer.getChildAt(1);
        assertEquals("Sobre", sobre.getText().toString());

        // Runs the drawer's item listener as a tap would; the idle that follows lets the fragment
        // change posted to the looper take effect.
        drawer.performItemClick(sobre, 1, drawer.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof SobreFragment);
        // Literal version name; this assertion changes whenever the app's version does.
        assertEquals("1.11.4",
                ((TextView) activity.findViewById(R.id.fr_sobre_version)).getText().toString());
    }

    @Test
    public void rotatingDuringTheSplashRunsItsWorkOnceInTheNewScreen() throws Exception {
        // A stored user makes the end of the splash lead to the home screen instead of login.
        Seed.signIn();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Destroys the first instance and builds a new one while the splash is still pending.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(content(controller.get()) instanceof HomeFragment);
        // One sync for the signed-in user, from the new screen only.
        Application app = RuntimeEnvironment.getApplication();
        // Each call takes the next started service, so a null on the second call proves that only
        // one sync ran.
        assertEquals("ACTION_SYNC", shadowOf(app).getNextStartedService().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * The fragment currently placed in the activity's content frame, or null.
     */
    private static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.ac_main_content_frame);
    }
}
