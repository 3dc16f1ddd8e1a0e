/*
 * Drives MothershipService under Robolectric against a MothershipServer on MothershipServer.PORT,
 * then reads what the server received through its MothershipState. Every service intent goes
 * through handle, whether built here or recorded as started by the app. handle creates the
 * service, runs onHandleIntent on the test thread and destroys it, so each assertion after it sees
 * a finished run. The tests cover the first sync filling the local database, a finished task being
 * sent once, location fixes stored as tracks and sent on the next sync, and a token refresh that
 * leads to a sync sending the token. Each OpenHelperManager.getHelper shown here is paired with
 * releaseHelper in a finally.
 */
package br.com.syvinix.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import br.com.syvinix.Seed;
import br.com.syvinix.SyviNixApp;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.model.Track;
import br.com.syvinix.mothership.MothershipServer;
import br.com.syvinix.mothership.MothershipState;
import br.com.syvinix.util.DatabaseHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync, tracking and the token refresh against the mothership stand-in.
 * The system's part for a recorded startService is done here: the service handles the intent.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MothershipServiceTest {
    /**
     * Names of the MothershipState counters; recebidos() reads them in this order, so two
     * snapshots can be compared element by element.
     */
    private static final String[] KINDS = {"tarefas", "respostas", "arquivos", "tracks", "token"};

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own server and
     * state.
     */
    private final MothershipServer server = new MothershipServer();
    private final MothershipState state = server.getState();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before each test so the service's requests have somewhere to go; tearDown stops
        // it, so the next test can bind the same fixed port again.
        server.start(MothershipServer.PORT);
        app = RuntimeEnvironment.getApplication();
        // The assertions below look up user "1", both in the local task table and in the server
        // state.
        Seed.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncBringsTheUsersDataAndSendsAFinishedTaskOnce() throws Exception {
        sync();
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            // All 7 stored tasks belong to user "1", since the next line counts 7 in the whole
            // table.
            assertEquals(7, helper.getTarefaDao().queryForEq("userId", "1").size());
            assertEquals(7, helper.getTarefaDao().countOf());
            assertEquals(4, helper.getFormularioGrupoDao().queryForEq("formulario_id", 1L).size());
            assertEquals(4, helper.getProdutoDao().countOf());
            // The first sync also writes attachment and product files under the app's files
            // directory.
            assertTrue(new File(app.getFilesDir(), "anexos/501").exists());
            assertTrue(new File(app.getFilesDir(), "produtos/1").exists());

            // Task 102 as the task screen leaves it started and the form answered and finished.
            Tarefa tarefa = helper.getTarefaDao().queryForId(102L);
            // Set to started with a check-in time, position and accuracy, and saved, before any
            // answer exists.
            tarefa.setSituacao(Tarefa.Situacao.INICIADA);
            tarefa.setCheckIn(1700000000000L);
            tarefa.setCheckInPosition(-23.55, -46.63);
            tarefa.setCheckInAccuracy(10f);
            helper.getTarefaDao().update(tarefa);
            // The file that the third answer's value names; the sync has to upload its bytes as an
            // arquivo.
            FileUtils.writeByteArrayToFile(new File(app.getFilesDir(), "images/f102.jpg"), new byte[]{1, 2, 3});
            helper.getRespostaDao().create(new Resposta(tarefa, new FormularioItem(112L), null, "Ana", 0, 0, false, false));
            helper.getRespostaDao().create(new Resposta(tarefa, new FormularioItem(115L), null, "601", 0, 0, false, false));
            helper.getRespostaDao().create(new Resposta(tarefa, new FormularioItem(126L), null, "f102.jpg", 0, 0, true, false));
            // Finished only after the answers are stored, so the next sync sends the task together
            // with its answers.
            tarefa.setSituacao(Tarefa.Situacao.CONCLUIDA);
            tarefa.setCheckOut(1700000900000L);
            helper.getTarefaDao().update(tarefa);
        } finally {
            // Released in finally, so the helper count drops back even when an assertion above
            // fails.
            OpenHelperManager.releaseHelper();
        }
        sync();

        assertEquals("CONCLUIDA", state.situacao(102));
        assertEquals(1700000000000L, state.tarefa(102).get("checkIn").getAsLong());
        assertEquals(1700000900000L, state.tarefa(102).get("checkOut").getAsLong());
        // Keys are the item id followed by two zeros, matching the 0, 0 given to each Resposta
        // above. Map equality ignores the map type, so the TreeMap compares fine.
        Map<String, String> respostas = new TreeMap<>();
        respostas.put("112:0:0", "Ana");
        respostas.put("115:0:0", "601");
        respostas.put("126:0:0", "f102.jpg");
        assertEquals(respostas, state.respostas(102));
        assertArrayEquals(new byte[]{1, 2, 3}, state.arquivo("f102.jpg"));
        // Exactly one task, three answers and one file reached the server.
        assertEquals(Arrays.asList(1, 3, 1), Arrays.asList(state.recebidos("tarefas"), state.recebidos("respostas"),
                state.recebidos("arquivos")));
        // A third sync with nothing new must leave every counter unchanged; this is the "once" in
        // the test name.
        int[] recebidos = recebidos();
        sync();
        assertArrayEquals(recebidos, recebidos());
    }

    @Test
    public void fixesOfASignedInUserBecomeTracksThatTheNextSyncSends() throws Exception {
        // As MainActivity does for a signed-in user, at the server's interval.
        ((SyviNixApp) app).startLocationUpdates(5);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Cleared, so getNextStartedService returns only the services that the fixes start.
        shadowOf(app).clearStartedServices();
        for (long n = 1; n <= 2; n++) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(-23.55);
            location.setLongitude(-46.63);
            location.setAccuracy(15f);
            // A fix every five minutes, each newer than the last.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            // Fix n carries 1700000000000 + n × 300000 ms, so n=1 gives 1700000300000 and n=2
            // gives 1700000600000.
            location.setTime(1700000000000L + n * 5 * 60 * 1000);
            // Read after idleFor has advanced the clock, so the second fix is newer in elapsed
            // time as well.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
            // Runs the main looper so the location broadcast is delivered before the started
            // service is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // LocationWakefulReceiver took the broadcast and started the service.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals("ACTION_UPDATE_LOCATION", started.getAction());
            handle(started);
        }
        // Both fixes were stored as local Track rows before any sync.
        assertEquals(2, tracks());

        sync();
        assertEquals(2, state.tracks("1"));
        // Tracks that were sent are removed locally, so the second sync has none left to send.
        assertEquals(0, tracks());
        sync();
        // The counter stays at 2 after the second sync, so no track went out twice.
        assertEquals(2, state.recebidos("tracks"));
    }

    @Test
    public void tokenRefreshStartsASyncThatSendsTheToken() {
        // Cleared, so the first started service read below is the one the token creation causes.
        shadowOf(app).clearStartedServices();
        // Making the install's token announces it to the app's listener service.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Runs the main looper so the announcement reaches the point where a service is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = shadowOf(app).getNextStartedService();
        // The listener service runs its create and one start command; its own reaction starts
        // MothershipService.
        ServiceController<SyviNixIDListenerService> listener =
                Robolectric.buildService(SyviNixIDListenerService.class, refresh).create().startCommand(0, 1);
        listener.destroy();

        // What the listener started, checked for its action and its target class before being
        // handled.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SYNC", started.getAction());
        assertEquals(MothershipService.class.getName(), started.getComponent().getClassName());
        handle(started);
        assertEquals(token, state.token("1"));
    }

    /**
     * An explicit intent naming MothershipService, the same as the one the listener starts.
     */
    private void sync() {
        handle(new Intent("ACTION_SYNC", null, app, MothershipService.class));
    }

    /**
     * The service handles the intent on this thread, as its worker thread would.
     */
    private void handle(Intent intent) {
        // create runs the service's onCreate, so its setup is done before the intent is handled.
        ServiceController<MothershipService> controller = Robolectric.buildService(MothershipService.class, intent).create();
        // Called directly and synchronously, so the work is complete when handle returns.
        controller.get().onHandleIntent(intent);
        controller.destroy();
    }

    /**
     * Counts the local Track rows; the helper is released even when the count throws.
     */
    private long tracks() throws Exception {
        try {
            return OpenHelperManager.getHelper(app, DatabaseHelper.class).getTrackDao().countOf();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * A snapshot of every counter in KINDS order, used to compare the state before and after a
     * sync.
     */
    private int[] recebidos() {
        int[] counts = new int[KINDS.length];
        for (int i = 0; i < KINDS.length; i++) counts[i] = state.recebidos(KINDS[i]);
        return counts;
    }
}
