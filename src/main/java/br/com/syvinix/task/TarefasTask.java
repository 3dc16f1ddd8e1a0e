/*
 * Loads a user's Tarefa rows from the local ORMLite database on a background thread, sorted by
 * sequencia ascending, and hands the list to TarefasAdapter.refresh. With three params (user id,
 * search text, situacao index), it filters by text across five columns and by state. With any
 * other number of params, only the user id filters.
 */
package br.com.syvinix.task;

import br.com.syvinix.activity.MainActivity;
import br.com.syvinix.adapter.TarefasAdapter;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.util.ThreadedAsyncTask;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TarefasTask extends ThreadedAsyncTask<String, Void, List<Tarefa>> {
    private MainActivity activity;
    private TarefasAdapter adapter;

    public TarefasTask(MainActivity activity, TarefasAdapter adapter) {
        super(activity);
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    protected List<Tarefa> doInBackground(String... params) {
        List<Tarefa> tarefas = null;
        try {
            QueryBuilder<Tarefa, Long> queryBuilder = activity.getHelper().getTarefaDao().queryBuilder();
            // Either params[1] (search text) or params[2] (an ordinal of Tarefa.Situacao as a
            // string) may be null. params[2] must parse as an int within the Situacao range, since
            // only SQLException is caught.
            if (params.length == 3) {
                // where.and(a, b, c) joins the clauses built on this same Where. Each search term
                // is wrapped in % so it matches anywhere in the column.
                Where<Tarefa, Long> where = queryBuilder.where();
                // Without a state index, CANCELADA and EXPIRADA tasks are left out rather than
                // filtering to one state.
                if (params[1] != null) {
                    // For example, {"42", "Centro", "1"} keeps user 42's tasks in
                    // Situacao.values()[1] whose endereco, bairro, cidadeEstado, alvo or pesquisa
                    // contains "Centro".
                    if (params[2] != null) {
                        where.and(where.eq("userId", params[0]), where.eq("situacao",
                                Tarefa.Situacao.values()[Integer.valueOf(params[2])]),
                                where.or(where.like("endereco", "%" + params[1] + "%"),
                                        where.like("bairro", "%" + params[1] + "%"),
                                        where.like("cidadeEstado", "%" + params[1] + "%"),
                                        where.like("alvo", "%" + params[1] + "%"),
                                        where.like("pesquisa", "%" + params[1] + "%")));
                    } else {
                        where.and(where.eq("userId", params[0]),
                                where.notIn("situacao", Tarefa.Situacao.CANCELADA, Tarefa.Situacao.EXPIRADA),
                                where.or(where.like("endereco", "%" + params[1] + "%"),
                                        where.like("bairro", "%" + params[1] + "%"),
                                        where.like("cidadeEstado", "%" + params[1] + "%"),
                                        where.like("alvo", "%" + params[1] + "%"),
                                        where.like("pesquisa", "%" + params[1] + "%")));
                    }
                } else if (params[2] != null) {
                    where.and(where.eq("userId", params[0]),
                            where.eq("situacao", Tarefa.Situacao.values()[Integer.valueOf(params[2])]));
                } else {
                    where.and(where.eq("userId", params[0]),
                            where.notIn("situacao", Tarefa.Situacao.CANCELADA, Tarefa.Situacao.EXPIRADA));
                }
            } else {
                // With any other number of params, all of the user's tasks are returned, including
                // cancelled and expired ones.
                queryBuilder.where().eq("userId", params[0]);
            }

            // The sort applies to every branch above, so adapter order follows sequencia.
            queryBuilder.orderBy("sequencia", true);
            tarefas = activity.getHelper().getTarefaDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This is null when a query failed, and adapter.refresh then receives null.
        return tarefas;
    }

    @Override
    protected void onPostExecuteStart(List<Tarefa> result) {
        adapter.refresh(result);
    }
}
