/*
 * Home screen showing the stored user, the last sync time and a bar graph of task counts by
 * situation. onCreateView registers a local receiver for "ACTION_BROADCAST" that calls refresh,
 * and onDestroyView unregisters it. refresh starts TarefasContTask for the stored user id and
 * updates the sync label. setBars takes four counts, for scheduled, started, completed and not
 * completed, and redraws the graph. The options menu starts the sync service or logs off after
 * confirmation.
 */
package br.com.syvinix.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.syvinix.R;
import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.dialog.fragment.ConfirmLogoffDialogFragment;
import br.com.syvinix.service.MothershipBroadcastReceiver;
import br.com.syvinix.service.MothershipService;
import br.com.syvinix.task.TarefasContTask;
import br.com.syvinix.util.AppUtils;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment {
	/**
	 * Host cast kept for preferences, receiver unregistration, strings and refreshUser.
	 */
	private MainActivity activity;
	private TextView lastSyncTextView;
	private SharedPreferences preferences;
	private MothershipBroadcastReceiver broadcastReceiver;
	private BarGraph graph;
	/**
	 * The four bars are built once in onCreateView; setBars only changes their values.
	 */
	private Bar programadasBar;
	private Bar iniciadasBar;
	private Bar concluidasBar;
	private Bar naoConcluidasBar;

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so each created view has exactly one
		// receiver.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		
		activity = (MainActivity) getActivity();
		// This preferences file holds the user name, user id and last-sync time read here and
		// removed by logOff.
		preferences = activity.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
		
		broadcastReceiver = new MothershipBroadcastReceiver(
				new MothershipBroadcastReceiver.MothershipCallback() {
					public void onReceive(Intent intent) {
						// Any broadcast matching the filter triggers a full refresh.
						refresh();
					}
				});
		IntentFilter intentFilterSincronizar = new IntentFilter(
				"ACTION_BROADCAST");
		LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver,
				intentFilterSincronizar);
		
		TextView textViewTitle = (TextView) view.findViewById(R.id.fr_home_usuario);
		// With no stored user the default is null, which TextView shows as empty text.
		textViewTitle.setText(preferences.getString("PREF_USER", null));
		lastSyncTextView = (TextView) view.findViewById(R.id.fr_home_last_sync);
		updateLastSync();

		graph = (BarGraph) view.findViewById(R.id.graph);

		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.drawer_item_inicio);

		// Index 0 of situacao_list is skipped; indices 1 to 4 name the bars, so the array needs at
		// least five entries.
		String[] situacaoArray = getResources().getStringArray(
				R.array.situacao_list);

		programadasBar = new Bar();
		programadasBar.setColor(getResources().getColor(R.color.blue));
		programadasBar.setName(situacaoArray[1].toString());

		iniciadasBar = new Bar();
		iniciadasBar.setColor(getResources().getColor(R.color.magenta));
		iniciadasBar.setName(situacaoArray[2].toString());

		concluidasBar = new Bar();
		concluidasBar.setColor(getResources().getColor(R.color.green));
		concluidasBar.setName(situacaoArray[3].toString());

		naoConcluidasBar = new Bar();
		naoConcluidasBar.setColor(getResources().getColor(R.color.orange));
		naoConcluidasBar.setName(situacaoArray[4].toString());

		return view;
	}
	
	private void updateLastSync() {
		// 0 means no sync was recorded; otherwise the value is read as epoch milliseconds and
		// formatted with SimpleDateFormat's default-locale pattern.
		Long timestamp = preferences.getLong("PROPERTY_LAST_SYNC", 0);
		if(timestamp == 0) {
			lastSyncTextView.setVisibility(View.GONE);
		} else {
			Date data = new Date(timestamp);
			lastSyncTextView.setText(activity.getString(R.string.card_text_last_sync) + " " + new SimpleDateFormat().format(data));
			lastSyncTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refresh();
	}
	
	private void refresh() {
		// A broadcast can arrive when the fragment has no activity; refresh then does nothing.
		if(getActivity() == null) {
			return;
		}
		// Passes the stored user id, which is null when no user is saved.
		new TarefasContTask(activity, this).executeStart(new String[] {
				preferences.getString("PREF_USER_ID", null)
				});
		updateLastSync();
	}
	
	/**
	 * Needs at least four counts in bar order; for [5, 2, 7, 1] the scheduled bar shows 5, started
	 * 2, completed 7 and not completed 1. Each call builds a new list around the same four Bar
	 * objects.
	 */
	public void setBars(List<Integer> situacoes) {
		List<Bar> bars = new ArrayList<Bar>();

		programadasBar.setValue(situacoes.get(0));
		programadasBar.setValueString(situacoes.get(0).toString());
		bars.add(programadasBar);

		iniciadasBar.setValue(situacoes.get(1));
		iniciadasBar.setValueString(situacoes.get(1).toString());
		bars.add(iniciadasBar);

		concluidasBar.setValue(situacoes.get(2));
		concluidasBar.setValueString(situacoes.get(2).toString());
		bars.add(concluidasBar);

		naoConcluidasBar.setValue(situacoes.get(3));
		naoConcluidasBar.setValueString(situacoes.get(3).toString());
		bars.add(naoConcluidasBar);

		graph.setBars(bars);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.logoff: {
			ConfirmLogoffDialogFragment dialog = new ConfirmLogoffDialogFragment(
					new ConfirmLogoffDialogFragment.ConfirmLogoffDialogListener() {
						@Override
						public void onConfirmLogoff() {
							logOff();
						}
					});
			// logOff runs only from the dialog's confirm callback; cancelling changes nothing.
			dialog.show(getFragmentManager(), "ConfirmLogoffDialogFragment");
			return true;
		}
		case R.id.sync: {
			// Explicit intent to MothershipService with the action "ACTION_SYNC".
			Intent intent = new Intent("ACTION_SYNC", null,
					getActivity(), MothershipService.class);
			getActivity().startService(intent);
			return true;
		}
		}

		// Items other than logoff and sync go to the base implementation.
		return super.onOptionsItemSelected(item);
	}

	private void logOff() {
		SharedPreferences.Editor editor = preferences.edit();
		// Removes the sync time, time and user keys; commit() writes synchronously, so the values
		// are gone before refreshUser runs.
		editor.remove("PROPERTY_LAST_SYNC");
        editor.remove("PROPERTY_TIME");
        editor.remove("PREF_USER");
        editor.remove("PREF_USER_ID");
        editor.commit();
        activity.refreshUser();
        AppUtils.makeToast(getActivity(), getString(R.string.toast_logoff_ok), Toast.LENGTH_SHORT);
	}
}
