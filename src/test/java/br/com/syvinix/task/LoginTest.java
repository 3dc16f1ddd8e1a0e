/*
 * Drives MainActivity's login screen under Robolectric. A MothershipServer is started by each test
 * that needs one and stopped in tearDown. setUp grants location and storage permissions, sets up
 * the activity, runs one second of main-looper time, and asserts that LoginFragment fills the
 * content frame. Each test fills the fields through type, starts login with the button or the
 * password field's editor action, and calls Seed.drain before it reads the toast, the
 * SharedPreferences, the server state, the drawer or the location requests.
 * noServerShowsTheConnectionFailure never starts the server, so the login has nothing to reach.
 */
package br.com.syvinix.task;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.fragment.HomeFragment;
import br.com.syvinix.fragment.LoginFragment;
import br.com.syvinix.mothership.MothershipServer;
import br.com.syvinix.util.Constants;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login from the login screen the app shows after its splash, against the mothership
 * stand-in: a good login, the server's refusal, the form's own checks and no server at all.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LoginTest {

    /**
     * Not started in setUp, so one test can run with no server at all.
     */
    private final MothershipServer server = new MothershipServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so the activity starts with these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        preferences = app.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One second of main-looper time runs, so the splash gives way to the login screen that
        // the assertion then expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ac_main_content_frame) instanceof LoginFragment);
    }

    @After
    public void tearDown() throws Exception {
        // Pending work is drained first, then the activity goes through pause, stop and destroy,
        // then the server stops.
        Seed.drain();
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void goodLoginStoresTheUserRebuildsTheDrawerAndTracksAtTheServersInterval() throws Exception {
        server.start(MothershipServer.PORT);
        type("joao@syvinix", "senha123");
        activity.findViewById(R.id.fr_login_sign_in_button).performClick();
        // Drained before any assertion, so the login's reply, stored user and toast are all in
        // place.
        Seed.drain();

        assertEquals("Login efetuado", ShadowToast.getTextOfLatestToast());
        assertEquals("1", preferences.getString(Constants.PREF_USER_ID, null));
        assertEquals("joao@syvinix", preferences.getString(Constants.PREF_USER, null));
        // The token held by the server for user "1" is the install's own token, so it was sent
        // during login.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getState().token("1"));
        // Four drawer entries once signed in, against the two that remain after a refused login.
        assertEquals(4, ((ListView) activity.findViewById(R.id.ac_main_left_drawer)).getAdapter().getCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ac_main_content_frame) instanceof HomeFragment);
        // The server's 5 minutes, as updates broadcast to the app.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Exactly one PendingIntent is registered for GPS, so location updates arrive as
        // broadcasts.
        assertEquals(1, shadowOf(manager).getLocationUpdatePendingIntents(LocationManager.GPS_PROVIDER).size());
        // Passes if any GPS request asks for 300000 ms, the server's five minutes.
        boolean found = false;
        for (android.location.LocationRequest request : shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER)) {
            found |= request.getIntervalMillis() == 5 * 60 * 1000;
        }
        assertTrue(found);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        server.start(MothershipServer.PORT);
        type("joao@syvinix", "errada");
        // The keyboard's action key on the password field.
        ((EditText) activity.findViewById(R.id.fr_login_password)).onEditorAction(R.id.ime_login);
        Seed.drain();

        assertEquals("Usuário ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getString(Constants.PREF_USER_ID, null));
        // The drawer keeps its two signed-out entries.
        assertEquals(2, ((ListView) activity.findViewById(R.id.ac_main_left_drawer)).getAdapter().getCount());
    }

    @Test
    public void nameWithNothingAfterItsDomainSignIsRefusedByTheServer() throws Exception {
        server.start(MothershipServer.PORT);
        // "joao@@" passes the form's own check, so the request is sent and the server's refusal is
        // shown.
        type("joao@@", "senha123");
        activity.findViewById(R.id.fr_login_sign_in_button).performClick();
        Seed.drain();

        assertEquals("Usuário ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getString(Constants.PREF_USER_ID, null));
    }

    @Test
    public void emptyFieldOrNameWithoutDomainSendsNothing() throws Exception {
        server.start(MothershipServer.PORT);
        EditText username = (EditText) activity.findViewById(R.id.fr_login_username);
        EditText password = (EditText) activity.findViewById(R.id.fr_login_password);

        // An empty password is caught on the device, and the error is set on the password field.
        type("joao@syvinix", "");
        activity.findViewById(R.id.fr_login_sign_in_button).performClick();
        Seed.drain();
        assertEquals("Campo obrigatório", password.getError().toString());

        // A name without a domain sets the error on the username field, and the password's earlier
        // error is cleared.
        type("joao", "senha123");
        activity.findViewById(R.id.fr_login_sign_in_button).performClick();
        Seed.drain();
        assertEquals(activity.getString(R.string.form_error_user_invalid), username.getError().toString());
        assertNull(password.getError());

        // No login started: no progress, no reply, nothing reached the server.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertNull(server.getState().token("1"));
        assertNull(preferences.getString(Constants.PREF_USER_ID, null));
    }

    @Test
    public void noServerShowsTheConnectionFailure() throws Exception {
        // No server was started, so the connection fails and the connection-failure toast is
        // shown.
        type("joao@syvinix", "senha123");
        activity.findViewById(R.id.fr_login_sign_in_button).performClick();
        Seed.drain();

        assertEquals(activity.getString(R.string.toast_login_connection_fail), ShadowToast.getTextOfLatestToast());
        assertNull(preferences.getString(Constants.PREF_USER_ID, null));
    }

    /**
     * Types into each field as the user does, which gives it the focus.
     */
    private void type(String username, String password) {
        EditText field = (EditText) activity.findViewById(R.id.fr_login_username);
        field.requestFocus();
        field.setText(username);
        field = (EditText) activity.findViewById(R.id.fr_login_password);
        field.requestFocus();
        // Each field gets the focus before its text is set, so the password field ends up focused.
        field.setText(password);
        // Robolectric's activity reports no focus of its own.
        shadowOf(activity).setCurrentFocus(field);
    }
}
