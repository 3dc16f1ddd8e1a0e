/*
 * Robolectric tests for MainActivity's home screen: the bar graph of the user's tasks per status,
 * and logoff. The graph test saves tasks for the signed-in user and one for user "2", opens
 * MainActivity through Seed and reads each bar's value through field(). The logoff test taps the
 * menu item, checks that nothing changes before confirmation, confirms, and checks the
 * preferences, the content fragment and the drawer.
 */
package br.com.syvinix.fragment;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.Constants;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: the bar graph of the signed-in user's tasks, and logoff.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Held in a field so tearDown can close the activity. It stays null if a test fails before it
     * is built.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void graphCountsTheUsersTasksPerStatus() throws Exception {
        Seed.signIn();
        // The user's tasks: three PROGRAMADA, two INICIADA, one CONCLUIDA and one CANCELADA.
        Tarefa.Situacao[] situacoes = {Tarefa.Situacao.PROGRAMADA, Tarefa.Situacao.PROGRAMADA,
                Tarefa.Situacao.PROGRAMADA, Tarefa.Situacao.INICIADA, Tarefa.Situacao.INICIADA,
                Tarefa.Situacao.CONCLUIDA, Tarefa.Situacao.CANCELADA};
        for (int i = 0; i < situacoes.length; i++) {
            Seed.save(Seed.tarefa(i + 1, situacoes[i], "Alvo " + i, -23.5, -46.6));
        }
        Tarefa other = Seed.tarefa(20, Tarefa.Situacao.NAO_CONCLUIDA, "Outro", -23.5, -46.6);
        // This task belongs to user "2", so it must not be counted.
        other.setUserId("2");
        Seed.save(other);

        controller = Seed.main();
        BarGraph graph = (BarGraph) controller.get().findViewById(R.id.graph);
        List<Float> values = new ArrayList<>();
        // The bar list and each bar's value are read by field name through reflection.
        for (Bar bar : (List<Bar>) field(graph, "bars")) values.add((Float) field(bar, "value"));
        // 3, 2 and 1 match the PROGRAMADA, INICIADA and CONCLUIDA counts. The cancelled task and
        // the other user's task add to no bar, and the fourth bar stays 0.
        assertEquals(Arrays.asList(3f, 2f, 1f, 0f), values);
    }

    @Test
    public void logoffAfterConfirmingReturnsToLoginAndClearsTheUser() throws Exception {
        Seed.signIn();
        controller = Seed.main();
        MainActivity activity = controller.get();
        SharedPreferences preferences = activity.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

        // The logoff item opens a confirmation dialog, tagged "ConfirmLogoffDialogFragment",
        // instead of logging off at once.
        shadowOf(activity).clickMenuItem(R.id.logoff);
        Seed.drain();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ConfirmLogoffDialogFragment");
        // Nothing changes before the user confirms.
        assertEquals(Seed.USER_ID, preferences.getString(Constants.PREF_USER_ID, null));

        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirmed logoff finish its fragment and preference changes.
        Seed.drain();
        // Both the user id and the stored user are removed from the preferences.
        assertNull(preferences.getString(Constants.PREF_USER_ID, null));
        assertNull(preferences.getString(Constants.PREF_USER, null));
        // The content frame now holds the login fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.ac_main_content_frame) instanceof LoginFragment);
        // The drawer is back to Login and Sobre.
        assertEquals(2, ((ListView) activity.findViewById(R.id.ac_main_left_drawer)).getCount());
        // The confirmation dialog is dismissed along with the logoff.
        assertFalse(dialog.isAdded());
    }

    /**
     * getDeclaredField looks only at the object's runtime class, not its superclasses. A renamed
     * field throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
