/*
 * Robolectric tests for the task screen: reporting a problem, starting a task with its expiry and
 * distance checks, showing extras, coming back without location permission, and drawing the map.
 * Each test signs in, saves tasks and sometimes a location fix through Seed, then opens the screen
 * with open(). open() records the controller for teardown and clears the services started while
 * opening. Because of that, actions() later lists only the services started by the step under
 * test, in order. confirmStart() taps the start item and waits for the dialog's delayed confirm
 * button before tapping it.
 */
package br.com.syvinix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.DominioItem;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.Constants;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task screen: report a problem, and start with its expiry and geofence checks.
 */
@RunWith(RobolectricTestRunner.class)
public class TarefaActivityTest {

    /**
     * Task location shared by most tests. Offsets below use about 111 km per degree of latitude:
     * 0.0005 is about 55 m and 0.01 is about 1.1 km.
     */
    private static final double LAT = -23.5505;
    private static final double LNG = -46.6333;

    /**
     * One entry per screen opened through open(). A test may open several, and tearDown destroys
     * every one.
     */
    private final List<ActivityController<TarefaActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test starts signed in, so the tasks Seed saves belong to the current user.
        Seed.signIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<TarefaActivity> controller : controllers) controller.pause().stop().destroy();
    }

    @Test
    public void reportingAProblemNeedsAReasonAndEndsTheTask() throws Exception {
        // A list-type reason domain with text values. Its items become the reasons offered in the
        // problem dialog.
        Dominio motivos = Seed.save(new Dominio(10L, Dominio.Tipo.LISTA, Dominio.TipoValor.TEXTO, null));
        String[] valores = {"Fechado", "Sem acesso"};
        for (int i = 0; i < valores.length; i++) {
            DominioItem item = new DominioItem(11L + i);
            item.setDominio(motivos);
            item.setValor(valores[i]);
            // Sequences 0 and 1 order the reasons. Selection 2 later picks "Sem acesso", which is
            // sequence 1. So the spinner holds one entry ahead of the reasons.
            item.setSequencia((float) i);
            Seed.save(item);
        }
        Tarefa tarefa = Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria", LAT, LNG);
        tarefa.setDominio(motivos);
        Seed.save(tarefa);
        // The fix is at the task's own place with 8 m accuracy. The checkout position must equal
        // its coordinates.
        Location fix = Seed.locate(LAT, LNG, 8f);

        TarefaActivity activity = open(1);
        shadowOf(activity).clickMenuItem(R.id.ac_tarefa_problema);
        // Lets the menu action's pending work finish so the dialog fragment exists before it is
        // looked up by tag.
        Seed.drain();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("TarefaDialog")).getDialog();
        // The button is held before any input so its enabled state can be checked after each
        // change.
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) dialog.findViewById(R.id.d_observacoes)).setText("Portão trancado");
        // Drains the text watcher. With only notes entered, the button must stay disabled because
        // a reason domain is set.
        Seed.drain();
        // Notes alone do not do when the task has a reason domain.
        assertFalse(confirm.isEnabled());
        ((Spinner) dialog.findViewById(R.id.d_motivo)).setSelection(2);
        // Lets the spinner's selection listener run. A chosen reason is what enables the button.
        Seed.drain();
        assertTrue(confirm.isEnabled());

        // Lower bound for the checkout time, taken just before the tap.
        long before = System.currentTimeMillis();
        confirm.performClick();
        Seed.drain();
        Tarefa saved = Seed.load(1);
        assertEquals(Tarefa.Situacao.NAO_CONCLUIDA, saved.getSituacao());
        // The chosen reason text is stored as the observations, and the typed notes go into the
        // free-text field.
        assertEquals("Sem acesso", saved.getObservacoes());
        assertEquals("Portão trancado", saved.getObservacoesLivre());
        assertTrue(saved.getCheckOut() >= before);
        assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), saved.getCheckOutPosition());
        // Ending with a problem starts only the sync service, with no location update, unlike a
        // start.
        assertEquals(Arrays.asList("ACTION_SYNC"), actions(activity));
        // After the task ends, the screen moves on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startInsideTheRadiusChecksInAndOpensTheForm() throws Exception {
        Tarefa tarefa = Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria", LAT, LNG);
        // A 100 m radius with the fix about 55 m north puts the user inside it.
        tarefa.setCheckInRadius(100);
        // The task has a form (id 7), so a successful start opens FormActivity.
        tarefa.setFormulario(Seed.save(new Formulario(7L)));
        Seed.save(tarefa);
        Location fix = Seed.locate(LAT + 0.0005, LNG, 10f);

        TarefaActivity activity = open(1);
        // Lower bound for the check-in time recorded by the start.
        long before = System.currentTimeMillis();
        confirmStart(activity);

        Tarefa saved = Seed.load(1);
        assertEquals(Tarefa.Situacao.INICIADA, saved.getSituacao());
        assertTrue(saved.getCheckIn() >= before);
        assertEquals(new LatLng(fix.getLatitude(), fix.getLongitude()), saved.getCheckInPosition());
        // A start asks for a location update first and then a sync.
        assertEquals(Arrays.asList("ACTION_UPDATE_LOCATION", "ACTION_SYNC"), actions(activity));
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), form.getComponent().getClassName());
        // The form receives the task id under the "TAREFA_ID" extra, with -1 as the fallback if it
        // were absent.
        assertEquals(1L, form.getLongExtra("TAREFA_ID", -1));
    }

    @Test
    public void startRefusesAnExpiredTaskAndOneOutsideItsRadius() throws Exception {
        Tarefa expirada = Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria", LAT, LNG);
        // The task expired one minute ago.
        expirada.setDataExpiracao(System.currentTimeMillis() - 60000);
        Seed.save(expirada);
        // 0.01 degree north is about 1.1 km, far outside the 50 m radius set next.
        Tarefa longe = Seed.tarefa(2, Tarefa.Situacao.PROGRAMADA, "Mercado", LAT + 0.01, LNG);
        longe.setCheckInRadius(50);
        Seed.save(longe);
        // The fix is exactly at task 1's place, so only its expiry can refuse it. Task 2 is
        // refused only by distance.
        Seed.locate(LAT, LNG, 10f);

        TarefaActivity activity = open(1);
        confirmStart(activity);
        assertEquals("Tarefa expirada!", ShadowToast.getTextOfLatestToast());
        // An expired task closes the screen and stays scheduled.
        assertTrue(activity.isFinishing());
        assertEquals(Tarefa.Situacao.PROGRAMADA, Seed.load(1).getSituacao());

        // About 1.1 km away with a 50 m radius.
        activity = open(2);
        confirmStart(activity);
        // The message quotes the task's own radius, 50 m here.
        assertEquals("É necessário estar a 50 metros do local!", ShadowToast.getTextOfLatestToast());
        Tarefa saved = Seed.load(2);
        assertEquals(Tarefa.Situacao.PROGRAMADA, saved.getSituacao());
        assertNull(saved.getCheckIn());
        // A refused start opens no form and records no check-in.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Since open() cleared the services, an empty list proves the refusal started none.
        assertTrue(actions(activity).isEmpty());
    }

    @Test
    public void openingShowsEveryExtraAndClosesWhenTheTaskIsGone() throws Exception {
        Tarefa tarefa = Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria", LAT, LNG);
        // The extras hold a string, a nested object, an array and a null, one of each kind of JSON
        // value.
        tarefa.setExtras("{\"Contato\":\"Ana\",\"Horário\":{\"abre\":\"8h\"},\"Setores\":[\"A\",\"B\"],\"Obs\":null}");
        Seed.save(tarefa);
        LinearLayout fields = open(1).findViewById(R.id.ac_tarefa_fields);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++)
            rows.add(((TextView) fields.getChildAt(i).findViewById(R.id.extra_item_title)).getText() + "="
                    + ((TextView) fields.getChildAt(i).findViewById(R.id.extra_item_text)).getText());
        // Strings show as-is, the object and the array show as their JSON text, and null shows as
        // empty text. Key order is kept.
        assertEquals(Arrays.asList("Contato=Ana", "Horário={\"abre\":\"8h\"}", "Setores=[\"A\",\"B\"]", "Obs="), rows);

        // No row for the id: the screen closes.
        ActivityController<TarefaActivity> gone = Robolectric.buildActivity(TarefaActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TarefaActivity.class).putExtra(TarefaActivity.TAREFA_ID, 2L)).create();
        // Only create() runs, because the screen finishes inside it when no row exists for id 2.
        // This controller is not in controllers, so it is destroyed here.
        assertTrue(gone.get().isFinishing());
        gone.destroy();
    }

    @Test
    public void withoutLocationPermissionTheScreenComesBack() throws Exception {
        Seed.save(Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria", LAT, LNG));
        // Denies both location permissions, so the screen cannot get a fix.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TarefaActivity activity = open(1);
        // Back from another screen: the task is shown again.
        controllers.get(0).pause().stop().restart().start().resume();
        // Lets the reload after the restart finish.
        Seed.drain();
        // Despite the missing permission, the returning screen still shows the task's status text.
        assertEquals(activity.getString(Tarefa.Situacao.PROGRAMADA.stringID),
                ((TextView) activity.findViewById(R.id.ac_tarefa_situacao)).getText().toString());
    }

    @Test
    public void forcedScheduleLetsATaskWithoutSequenceStart() throws Exception {
        // commit() writes the preference synchronously, so it is in place before the screen reads
        // it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.PREF_FORCE_SCHEDULE, true).commit();
        Tarefa tarefa = Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria", LAT, LNG);
        // Without a sequence, the start proceeds only because of the forced-schedule preference.
        tarefa.setSequencia(null);
        tarefa.setFormulario(Seed.save(new Formulario(7L)));
        Seed.save(tarefa);
        // The fix at the task's place keeps any distance check from refusing the start.
        Seed.locate(LAT, LNG, 10f);

        TarefaActivity activity = open(1);
        confirmStart(activity);
        assertEquals(Tarefa.Situacao.INICIADA, Seed.load(1).getSituacao());
        assertEquals(FormActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the task as the list does and lets the map arrive.
     */
    private TarefaActivity open(long id) throws Exception {
        // Builds the same intent the task list sends, with the id under TarefaActivity.TAREFA_ID.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TarefaActivity.class)
                .putExtra(TarefaActivity.TAREFA_ID, id);
        ActivityController<TarefaActivity> controller = Robolectric.buildActivity(TarefaActivity.class, intent).setup();
        controllers.add(controller);
        // Lets pending loads and the async map callback run before the test looks at the screen.
        Seed.drain();
        // Clears the services started while opening, so actions() reflects only what happens
        // afterwards.
        shadowOf(controller.get()).clearStartedServices();
        return controller.get();
    }

    /**
     * Start, then confirm once the dialog's button takes taps.
     */
    private static void confirmStart(TarefaActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.ac_tarefa_start);
        // Shows the confirm dialog posted by the menu action.
        shadowOf(Looper.getMainLooper()).idle();
        Button confirm = ((AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("NEW_TASK_DIALOG")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // The confirm button starts disabled and becomes enabled after one second of looper time.
        // A tap straight after opening would do nothing.
        assertFalse(confirm.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Runs the start's work, its toast or finish, and the activities and services it launches.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Action of each service intent started since open() cleared the list, in start order.
     */
    private static List<String> actions(TarefaActivity activity) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(activity).getAllStartedServices()) actions.add(intent.getAction());
        return actions;
    }

    @Test
    public void mapShowsTheTaskAndItsCheckInCircle() throws Exception {
        Tarefa tarefa = Seed.tarefa(1, Tarefa.Situacao.INICIADA, "Padaria", LAT, LNG);
        // A 150 m check-in radius, which the map must draw as a circle and frame.
        tarefa.setCheckInRadius(150);
        Seed.save(tarefa);

        TarefaActivity activity = open(1);
        // A one-element array so the lambda can hand the map back, since a lambda cannot assign a
        // local variable.
        com.google.android.gms.maps.GoogleMap[] map = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapFragment) activity.getFragmentManager().findFragmentById(R.id.ac_tarefa_map))
                .getMapAsync(m -> map[0] = m);
        // Delivers the getMapAsync callback and the screen's own map setup.
        shadowOf(Looper.getMainLooper()).idle();
        LatLng place = new LatLng(LAT, LNG);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(place, map[0].getMarkers().get(0).getPosition());
        // The task marker uses the default marker tinted magenta.
        assertEquals(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(
                com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_MAGENTA), map[0].getMarkers().get(0).getIcon());
        assertEquals(1, map[0].getCircles().size());
        assertEquals(place, map[0].getCircles().get(0).getCenter());
        assertEquals(150, map[0].getCircles().get(0).getRadius(), 0);
        // Once loaded, the map closes in on the circle and frames all of it.
        assertTrue(map[0].getCameraPosition().zoom > Constants.DEFAULT_MAP_ZOOM);
        com.google.android.gms.maps.model.LatLngBounds shown = map[0].getProjection().getVisibleRegion().latLngBounds;
        // Headings 0, 90, 180 and 270 give the points 150 m north, east, south and west of the
        // task. All four inside the visible bounds means the whole circle is framed.
        for (int heading = 0; heading < 360; heading += 90)
            assertTrue(shown.contains(com.google.maps.android.SphericalUtil.computeOffset(place, 150, heading)));
    }
}
