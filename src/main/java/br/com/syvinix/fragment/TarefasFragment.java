/*
 * Shows the user's task list with a status spinner in the action bar and a search box in the
 * options menu, and opens a task or the location map on selection. Every trigger starts a new
 * TarefasTask with the stored user id, the current search text and the selected situation code,
 * and that task fills the shared TarefasAdapter. The triggers are resume, a spinner change, search
 * text, and a local ACTION_BROADCAST received through MothershipBroadcastReceiver. The receiver
 * and the action-bar spinner are set up in onCreateView and undone in onDestroyView, so those two
 * methods must stay paired.
 */
package br.com.syvinix.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import br.com.syvinix.R;
import br.com.syvinix.activity.LocationActivity;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.activity.TarefaActivity;
import br.com.syvinix.adapter.TarefasAdapter;
import br.com.syvinix.service.MothershipBroadcastReceiver;
import br.com.syvinix.task.TarefasTask;
import br.com.syvinix.util.AppUtils;

public class TarefasFragment extends Fragment {

    private ActionBar actionBar;
    private MainActivity activity;
    private TarefasAdapter adapter;
    private SharedPreferences preferences;
    private SearchView searchView;
    private MothershipBroadcastReceiver broadcastReceiver;

    /**
     * Situation code passed to TarefasTask, where null means no status filter.
     */
    private String situacao = null;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // PREF_USER_ID is read from these preferences on every refresh and is null if it was never
        // stored.
        preferences = getActivity().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
        broadcastReceiver = new MothershipBroadcastReceiver(new MothershipBroadcastReceiver.MothershipCallback() {
            @Override
            public void onReceive(Intent intent) {
                refreshTarefas();
            }
        });

        IntentFilter filter = new IntentFilter("ACTION_BROADCAST");
        // Registered with the activity's context, and onDestroyView unregisters it on the same
        // instance.
        LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, filter);

        ListView listView = (ListView) inflater.inflate(R.layout.fragment_tarefas, container, false);

        // Required for onCreateOptionsMenu to run, which is where the search view gets created.
        setHasOptionsMenu(true);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        Context themedContext = actionBar.getThemedContext();
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(themedContext, R.array.situacao_list, R.layout.spinner_dropdown_title);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        Spinner spinner;
        // On Lollipop and later the spinner comes from a layout; earlier versions build one on the
        // action bar's themed context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinner = (Spinner) inflater.inflate(R.layout.headerbar_spinner, null);
        } else {
            spinner = new Spinner(themedContext);
        }
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // First entry means "all"; the others map to situacao codes starting at 0
                if (position == 0) {
                    situacao = null;
                } else {
                    // Example: position 3 gives situacao "2", and the list reloads at once.
                    situacao = String.valueOf(position - 1);
                }
                refreshTarefas();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Replaces the title with the spinner, and onDestroyView puts the title back.
        actionBar.setCustomView(spinner);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        adapter = new TarefasAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TarefaActivity.setPendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Intent intent = new Intent(getActivity(), TarefaActivity.class);
                // The adapter's item id identifies the task for TarefaActivity.
                intent.putExtra("TAREFA_ID", adapter.getItemId(position));
                startActivity(intent);
            }
        });

        return listView;
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, so the list matches the stored data whenever it
        // becomes visible again.
        refreshTarefas();
        super.onResume();
    }

    private void refreshTarefas() {
        // The broadcast callback can call this at any time. With no attached activity there is
        // nothing to pass to TarefasTask, so it returns.
        if(getActivity() == null) {
            return;
        }

        // searchView is null until the options menu exists, so early refreshes run without a text
        // filter.
        if ((searchView == null) || (searchView.getQuery() == null)) {
            new TarefasTask((MainActivity) getActivity(), adapter).executeStart(new String[]{preferences.getString("PREF_USER_ID", null), null, situacao});
        } else {
            new TarefasTask((MainActivity) getActivity(), adapter).executeStart(new String[]{preferences.getString("PREF_USER_ID", null), searchView.getQuery().toString(), situacao});
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tarefas, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list already follows onQueryTextChange, so submitting only hides the
                // keyboard.
                searchView.clearFocus();
                AppUtils.closeKeyboard(getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts a new task with the current spinner selection.
                new TarefasTask((MainActivity) getActivity(), adapter).executeStart(new String[]{preferences.getString("PREF_USER_ID", null), newText, situacao});
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setCustomView(null);

        // Must match the registration in onCreateView, or the receiver would keep calling
        // refreshTarefas after the view is gone.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ac_location_map) {
            LocationActivity.setPendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            startActivity(new Intent(activity, LocationActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
