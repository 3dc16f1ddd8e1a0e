/*
 * Shows the tasks of one map cluster in a list dialog, ordered by sequence, and opens
 * TarefaActivity for the tapped row. The cluster constructor sorts the items and stores their ids
 * in the arguments. When the system recreates the fragment through the empty constructor,
 * onCreateThemedDialog reads each id back through the host LocationActivity's DAO, keeping the
 * stored order. While the fragment is attached, onAttach fixes the requested screen orientation,
 * and onDetach gives it back to the sensor.
 */
package br.com.syvinix.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.syvinix.R;
import br.com.syvinix.activity.LocationActivity;
import br.com.syvinix.activity.TarefaActivity;
import br.com.syvinix.adapter.TarefasAdapter;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.AppUtils;

import com.google.maps.android.clustering.Cluster;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class TarefaClusterDialogFragment extends ThemedDialogFragment {

    /**
     * Host kept from onAttach so that onDetach resets the orientation on the same activity.
     */
    private Activity activity;
    /**
     * Tasks in display order; after a system restore this is null until onCreateThemedDialog
     * rebuilds it from the id array.
     */
    private List<Tarefa> tarefas;

    /**
     * Used by the system to restore the dialog; the task ids come back from the arguments.
     */
    public TarefaClusterDialogFragment() {
    }

    public TarefaClusterDialogFragment(Cluster<Tarefa> cluster) {
        this.tarefas = new LinkedList<Tarefa>(cluster.getItems());
        // Sorts ascending by getSequencia(); a task without a sequence goes last.
        Collections.sort(this.tarefas, new Comparator<Tarefa>() {
            public int compare(Tarefa t1, Tarefa t2) {
                // Null sequences compare as Long.MAX_VALUE, so sequences 3, null, 1 sort to 1, 3,
                // null; Collections.sort is stable, so tied tasks keep their cluster order.
                return Long.compare(t1.getSequencia() == null ? Long.MAX_VALUE : t1.getSequencia(),
                        t2.getSequencia() == null ? Long.MAX_VALUE : t2.getSequencia());
            }
        });
        // The sorted ids go into the arguments, so a restored dialog lists the same tasks.
        long[] ids = new long[this.tarefas.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = this.tarefas.get(i).getId();
        }
        Bundle args = new Bundle();
        args.putLongArray("TAREFA_IDS", ids);
        setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // Sets the orientation from AppUtils.getScreenOrientation before the base attach; onDetach
        // undoes it with SCREEN_ORIENTATION_SENSOR.
        this.activity.setRequestedOrientation(AppUtils.getScreenOrientation(this.activity));
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onDetach();
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        if (this.tarefas == null) {
            // Restored by the system: the tasks are read again, in the saved order.
            this.tarefas = new LinkedList<Tarefa>();
            try {
                for (long id : getArguments().getLongArray("TAREFA_IDS")) {
                    // Assumes the host is a LocationActivity; an id whose row is gone returns null
                    // and is skipped, so the list can be shorter than the array, and on
                    // SQLException the tasks read so far are kept and the rest dropped.
                    Tarefa tarefa = ((LocationActivity) getActivity()).getHelper().getTarefaDao().queryForId(id);
                    if (tarefa != null) {
                        this.tarefas.add(tarefa);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Null parent because the AlertDialog hosts the view, hence the InflateParams suppression.
        ListView listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.listview_tarefas, null);
        final TarefasAdapter adapter = new TarefasAdapter(getActivity());
        adapter.refresh(this.tarefas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The transition is registered before startActivity; the extra carries
                // TarefasAdapter.getItemId for the tapped row.
                TarefaActivity.setPendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Intent intent = new Intent(getActivity(), TarefaActivity.class);
                intent.putExtra("TAREFA_ID", adapter.getItemId(position));
                intent.putExtra("MAP_BACK", true);
                startActivity(intent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(listView)
                .setTitle(R.string.dialog_title_group_tasks)
                .setNegativeButton(R.string.action_close, new DialogInterface.OnClickListener() {
                    // Empty on purpose: AlertDialog dismisses itself after a button click, so the
                    // button only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }

}
