/*
 * Counts one user's stored Tarefa rows in four situacao states on a background thread and passes
 * the counts to HomeFragment.setBars. The list is built in the order PROGRAMADA, INICIADA,
 * CONCLUIDA, NAO_CONCLUIDA.
 */
package br.com.syvinix.task;

import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.fragment.HomeFragment;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.ThreadedAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TarefasContTask extends ThreadedAsyncTask<String, Void, List<Integer>> {

    private MainActivity activity;
    private HomeFragment fragment;

    public TarefasContTask(MainActivity activity, HomeFragment fragment) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    protected List<Integer> doInBackground(String... params) {
        List<Integer> contadores = new ArrayList<>();
        try {
            // params[0] is the user id. Each count is a separate query, and its long result is
            // narrowed to int.
            contadores.add((int) activity.getHelper().getTarefaDao().queryBuilder().where()
                    .eq("situacao", Tarefa.Situacao.PROGRAMADA).and().eq("userId", params[0]).countOf());
            contadores.add((int) activity.getHelper().getTarefaDao().queryBuilder().where()
                    .eq("situacao", Tarefa.Situacao.INICIADA).and().eq("userId", params[0]).countOf());
            contadores.add((int) activity.getHelper().getTarefaDao().queryBuilder().where()
                    .eq("situacao", Tarefa.Situacao.CONCLUIDA).and().eq("userId", params[0]).countOf());
            contadores.add((int) activity.getHelper().getTarefaDao().queryBuilder().where()
                    .eq("situacao", Tarefa.Situacao.NAO_CONCLUIDA).and().eq("userId", params[0]).countOf());
        } catch (SQLException e) {
            // A failed query keeps the counts already added, so the list can hold fewer than four
            // entries.
            e.printStackTrace();
        }

        // When the first query fails the list is empty, and setBars receives null instead.
        return contadores.size() > 0 ? contadores : null;
    }

    @Override
    protected void onPostExecuteStart(List<Integer> result) {
        fragment.setBars(result);
    }
}
