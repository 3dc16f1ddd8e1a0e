/*
 * Robolectric tests of the task map reached from the task list's menu. Each test seeds tasks and
 * goes through MainActivity to LocationActivity. It then gets the GoogleMap from the map fragment
 * and reads its markers, camera, info windows and dialogs after background clustering has posted
 * its results. seedSquare places four tasks at the corners of a small square, one per shown
 * status; the cluster test seeds its own tasks, plus ones that must stay off the map. Both
 * controllers live in fields so tearDown can destroy them.
 */
package br.com.syvinix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.model.Tarefa;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map of tasks, opened from the task list's menu: markers coloured by status, the status
 * filter, fit-to-bounds, the cluster and task info windows and the cluster dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Lower-left corner of the seeded square; SIDE is the square's side in degrees, 0.02.
     */
    private static final double LAT = -23.55;
    private static final double LNG = -46.63;
    private static final double SIDE = 0.02;

    /**
     * Kept so tearDown can destroy the map screen first and then the task list behind it.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<LocationActivity> controller;

    @Before
    public void setUp() {
        Seed.signIn();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    @Test
    public void fittedMapShowsTasksColouredByStatusAndATaskWindowOpensTheTask() throws Exception {
        seedSquare();
        LocationActivity activity = open();
        GoogleMap map = map(activity);
        // From afar the four nearby tasks make one cluster.
        assertEquals(1, map.getMarkers().size());

        // Fitting brings every task into view. At that zoom the single cluster splits into four
        // markers, each inside the visible bounds.
        shadowOf(activity).clickMenuItem(R.id.ac_bounds_map);
        settle();
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        Map<LatLng, Object> icons = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            icons.put(marker.getPosition(), marker.getIcon());
            assertTrue(shown.contains(marker.getPosition()));
        }
        // Expected colour per corner, following seedSquare's placement: PROGRAMADA azure, INICIADA
        // magenta, CONCLUIDA green and NAO_CONCLUIDA orange.
        Map<LatLng, Object> expected = new HashMap<>();
        expected.put(new LatLng(LAT, LNG), BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        expected.put(new LatLng(LAT, LNG + SIDE), BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
        expected.put(new LatLng(LAT + SIDE, LNG), BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        expected.put(new LatLng(LAT + SIDE, LNG + SIDE), BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
        assertEquals(expected, icons);

        // The INICIADA task's card, then a tap on it.
        map.clickMarker(markerAt(map, new LatLng(LAT, LNG + SIDE)));
        View card = map.getShownInfoWindow();
        assertEquals("Mercado", text(card, R.id.nomeTextView));
        assertEquals("Rua 2", text(card, R.id.logradouroTextView));
        assertEquals("Centro", text(card, R.id.bairroTextView));
        assertEquals("São Paulo - SP", text(card, R.id.cidadeTextView));
        assertEquals(activity.getResources().getColor(R.color.magenta),
                ((ColorDrawable) card.findViewById(R.id.acPesquisaIndicatorView).getBackground()).getColor());
        // Mercado is task 2, because seedSquare gives ids i + 1, so tapping its window must open
        // task 2.
        map.clickInfoWindow();
        assertOpensTask(activity, 2);
    }

    @Test
    public void statusFilterKeepsOneStatusAndFitsToIt() throws Exception {
        seedSquare();
        LocationActivity activity = open();
        GoogleMap map = map(activity);
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView();

        // Spinner position 3 keeps only CONCLUIDA, the green marker at (LAT + SIDE, LNG). Fitting
        // to that single marker centres the camera on it.
        spinner.setSelection(3);
        settle();
        assertEquals(1, map.getMarkers().size());
        Marker concluida = map.getMarkers().get(0);
        assertEquals(new LatLng(LAT + SIDE, LNG), concluida.getPosition());
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN), concluida.getIcon());
        shadowOf(activity).clickMenuItem(R.id.ac_bounds_map);
        settle();
        assertAt(LAT + SIDE, LNG, map.getCameraPosition().target);

        // No located task is CANCELADA: nothing to show, and fitting leaves the camera.
        spinner.setSelection(5);
        settle();
        assertTrue(map.getMarkers().isEmpty());
        shadowOf(activity).clickMenuItem(R.id.ac_bounds_map);
        settle();
        // With no markers, the camera stays where the last fit left it.
        assertAt(LAT + SIDE, LNG, map.getCameraPosition().target);
    }

    @Test
    public void myLocationButtonWaitsForAFixThenGoesToIt() throws Exception {
        seedSquare();
        LocationActivity activity = open();
        GoogleMap map = map(activity);

        // Before any fix, the button only shows the waiting toast. After Seed.locate gives a fix
        // at (LAT − SIDE, LNG − SIDE), the camera moves there at zoom 16.
        map.clickMyLocationButton();
        assertEquals(activity.getString(R.string.toast_aguardando_local), ShadowToast.getTextOfLatestToast());

        Seed.locate(LAT - SIDE, LNG - SIDE, 10);
        map.clickMyLocationButton();
        settle();
        assertAt(LAT - SIDE, LNG - SIDE, map.getCameraPosition().target);
        assertEquals(16, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void clusterWindowCountsItsStatusesAndItsDialogListsTasksBySequence() throws Exception {
        // Five own tasks, ids 1 to 5, spaced 0.001 degrees apart in latitude, so they fall into
        // one cluster.
        Tarefa.Situacao[] situacoes = {Tarefa.Situacao.PROGRAMADA, Tarefa.Situacao.PROGRAMADA,
                Tarefa.Situacao.INICIADA, Tarefa.Situacao.CONCLUIDA, Tarefa.Situacao.NAO_CONCLUIDA};
        // The INICIADA task has no sequence: it goes last.
        Long[] sequencias = {30L, 10L, null, 20L, 40L};
        for (int i = 0; i < situacoes.length; i++) {
            Tarefa tarefa = Seed.tarefa(i + 1, situacoes[i], "Loja " + (i + 1), LAT + i * 0.001, LNG);
            tarefa.setSequencia(sequencias[i]);
            Seed.save(tarefa);
        }
        // Left off the map: an expired task, another user's task and one without a place.
        Seed.save(Seed.tarefa(6, Tarefa.Situacao.EXPIRADA, "Expirada", LAT, LNG));
        Tarefa alheia = Seed.tarefa(7, Tarefa.Situacao.PROGRAMADA, "Alheia", LAT, LNG);
        alheia.setUserId("2");
        Seed.save(alheia);
        Seed.save(new Tarefa(8L, 1L, Tarefa.Situacao.PROGRAMADA, Seed.USER_ID, null, "Sem local", "Rua 8", null, null, null));

        LocationActivity activity = open();
        GoogleMap map = map(activity);
        // Only the five own, located, non-expired tasks count, and together they form one marker.
        assertEquals(1, map.getMarkers().size());
        map.clickMarker(map.getMarkers().get(0));
        List<String> names = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        // The graph's bars are read by reflection. Their names must be entries 1 to 4 of
        // situacao_list. The counts 2, 1, 1, 1 come from two PROGRAMADA tasks and one each of
        // INICIADA, CONCLUIDA and NAO_CONCLUIDA.
        for (Bar bar : bars((BarGraph) map.getShownInfoWindow().findViewById(R.id.cluster_graph))) {
            names.add((String) field(Bar.class, "name").get(bar));
            counts.add((String) field(Bar.class, "valueString").get(bar));
        }
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.situacao_list)).subList(1, 5), names);
        assertEquals(Arrays.asList("2", "1", "1", "1"), counts);

        map.clickInfoWindow();
        // The dialog fragment is added through the main looper, so the looper is idled before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TarefaClusterDialogFragment");
        assertNotNull(fragment);
        ListView list = Seed.find(((AlertDialog) fragment.getDialog()).getWindow().getDecorView(), ListView.class);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(list.getItemIdAtPosition(i));
        // Ordered by sequence: 10 (id 2), 20 (id 4), 30 (id 1), 40 (id 5), then null (id 3).
        assertEquals(Arrays.asList(2L, 4L, 1L, 5L, 3L), ids);
        // Restored by the system (here after a recreate), the dialog lists the same tasks.
        activity = controller.recreate().get();
        settle();
        fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("TarefaClusterDialogFragment");
        list = Seed.find(((AlertDialog) fragment.getDialog()).getWindow().getDecorView(), ListView.class);
        assertEquals(5, list.getCount());
        assertEquals(4L, list.getItemIdAtPosition(1));
        // After the recreate, position 1 is still task 4, and tapping it opens that task.
        shadowOf(list).performItemClick(1);
        assertOpensTask(activity, 4);
    }

    @Test
    public void withoutLocationPermissionTheMapComesBack() throws Exception {
        seedSquare();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationActivity activity = open();
        // Back from another screen.
        controller.pause().stop().restart().start().resume();
        settle();
        // With both location permissions denied, returning to the screen leaves the map without
        // markers.
        assertTrue(map(activity).getMarkers().isEmpty());
    }

    /**
     * Four tasks of the user at the corners of a small square, one per shown status.
     */
    private static void seedSquare() throws Exception {
        Tarefa.Situacao[] situacoes = {Tarefa.Situacao.PROGRAMADA, Tarefa.Situacao.INICIADA,
                Tarefa.Situacao.CONCLUIDA, Tarefa.Situacao.NAO_CONCLUIDA};
        String[] alvos = {"Padaria", "Mercado", "Farmácia", "Banca"};
        for (int i = 0; i < 4; i++) {
            // i / 2 picks the row and i % 2 the column: i = 0 is at (LAT, LNG), 1 at (LAT, LNG +
            // SIDE), 2 at (LAT + SIDE, LNG) and 3 at (LAT + SIDE, LNG + SIDE).
            Tarefa tarefa = Seed.tarefa(i + 1, situacoes[i], alvos[i], LAT + (i / 2) * SIDE, LNG + (i % 2) * SIDE);
            tarefa.setBairro("Centro");
            tarefa.setCidadeEstado("São Paulo - SP");
            Seed.save(tarefa);
        }
    }

    /**
     * The signed-in user's task list, then its map menu item, as the app gets there.
     */
    private LocationActivity open() throws Exception {
        main = Seed.main();
        MainActivity home = main.get();
        // Drawer entry 1 opens the task list, whose menu holds the map item. The map screen is
        // then built from the intent the list started.
        shadowOf((ListView) home.findViewById(R.id.ac_main_left_drawer)).performItemClick(1);
        Seed.drain();
        shadowOf(home).clickMenuItem(R.id.ac_location_map);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(LocationActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    private static GoogleMap map(LocationActivity activity) {
        // The map arrives through a callback run on the main looper. The one-entry array lets the
        // lambda store it, and idling delivers it before it is read.
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.ac_location_map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /**
     * Clustering and rendering run on background threads and hand their work to the main looper.
     */
    private static void settle() throws InterruptedException {
        // Ten rounds of draining with a 20 ms sleep between them, about 200 ms in all, give the
        // background threads time to post their results.
        for (int i = 0; i < 10; i++) {
            Seed.drain();
            Thread.sleep(20);
        }
    }

    private static void assertOpensTask(LocationActivity activity, long id) {
        // The last started activity must be the task screen for that id, with MAP_BACK set to
        // true.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TarefaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra(TarefaActivity.TAREFA_ID, -1));
        assertTrue(intent.getBooleanExtra(TarefaActivity.MAP_BACK, false));
    }

    private static void assertAt(double lat, double lng, LatLng position) {
        // Both coordinates must match to within 1e-9 degrees.
        assertEquals(lat, position.latitude, 1e-9);
        assertEquals(lng, position.longitude, 1e-9);
    }

    private static Marker markerAt(GoogleMap map, LatLng position) {
        // Positions are compared exactly with LatLng.equals, and the test fails when no marker
        // sits there.
        for (Marker marker : map.getMarkers()) if (marker.getPosition().equals(position)) return marker;
        throw new AssertionError("no marker at " + position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Bar> bars(BarGraph graph) throws Exception {
        // The holograph graph keeps its bars in a field named bars, read here by reflection.
        return (List<Bar>) field(BarGraph.class, "bars").get(graph);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class itself, and setAccessible lets
        // the tests read fields the library does not expose.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
