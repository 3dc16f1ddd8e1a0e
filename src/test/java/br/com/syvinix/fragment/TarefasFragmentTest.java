/*
 * Drives the task list of a signed-in user in one test: it opens the list from the drawer, narrows
 * it by status and then by a search query, and taps a row. Rows are compared by their adapter item
 * ids, which are the task ids. Tasks that are cancelled or belong to user "2" must stay out of
 * every stage.
 */
package br.com.syvinix.fragment;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.activity.TarefaActivity;
import br.com.syvinix.model.Tarefa;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task list, reached from the drawer of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class TarefasFragmentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void statusAndSearchNarrowTheListAndARowOpensItsTask() throws Exception {
        Seed.signIn();
        // "Central" appears in the names of tasks 1, 2, 4 and 5, so the search alone would match
        // four tasks.
        Seed.save(Seed.tarefa(1, Tarefa.Situacao.PROGRAMADA, "Padaria Central", -23.55, -46.63));
        Seed.save(Seed.tarefa(2, Tarefa.Situacao.INICIADA, "Mercado Central", -23.56, -46.64));
        Seed.save(Seed.tarefa(3, Tarefa.Situacao.PROGRAMADA, "Farmácia Sul", -23.57, -46.65));
        Seed.save(Seed.tarefa(4, Tarefa.Situacao.CANCELADA, "Central Velha", -23.58, -46.66));
        Tarefa other = Seed.tarefa(5, Tarefa.Situacao.PROGRAMADA, "Padaria Central", -23.59, -46.67);
        // This task has the same name as task 1 but belongs to user "2".
        other.setUserId("2");
        Seed.save(other);

        controller = Seed.main();
        MainActivity activity = controller.get();
        // Drawer position 1 opens the task list.
        shadowOf((ListView) activity.findViewById(R.id.ac_main_left_drawer)).performItemClick(1);
        Seed.drain();
        // The fragment's root view is the ListView itself.
        ListView list = (ListView) activity.getTarefasFragment().getView();
        // All of the user's tasks but the cancelled and expired ones, in their order.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(list));

        // The status spinner is the action bar's custom view. Position 1 keeps only tasks 1 and 3,
        // the PROGRAMADA ones.
        Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView();
        spinner.setSelection(1);
        Seed.drain();
        assertEquals(Arrays.asList(1L, 3L), ids(list));

        MenuItem search = Seed.find(activity.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.search);
        search.expandActionView();
        // Expanding reports an empty query, whose list task must not race the typed one.
        Seed.drain();
        ((SearchView) search.getActionView()).setQuery("Central", false);
        // "Central" leaves only task 1: task 2 fails the status filter, task 4 is cancelled and
        // task 5 belongs to another user.
        Seed.drain();
        assertEquals(Arrays.asList(1L), ids(list));

        // Tapping the first row opens TarefaActivity with that task's id.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TarefaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra(TarefaActivity.TAREFA_ID, -1));
    }

    /**
     * Reads the id of every adapter item, including rows not laid out on screen.
     */
    private static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) ids.add(list.getItemIdAtPosition(i));
        return ids;
    }
}
