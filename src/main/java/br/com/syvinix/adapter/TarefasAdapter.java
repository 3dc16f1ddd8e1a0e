/*
 * Lists tasks in a ListView. Rows are inflated from tarefas_list_item, and a ViewHolder kept in
 * the row's tag caches their text views. Each row shows a number based on its position on an
 * indicator colored by the task's status, plus task and address details. Address lines with no
 * text are hidden. Ids come from the tasks, with hasStableIds true. The SectionIndexer has one
 * empty section, and every position maps to it.
 */
package br.com.syvinix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.model.Tarefa;

import java.util.ArrayList;
import java.util.List;

public class TarefasAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The activity supplies both the inflater and the color resources.
     */
    private Activity activity;

    private List<Tarefa> tarefas;

    private LayoutInflater mInflater;
    /**
     * There is a single unnamed section, so the indexer always has exactly one entry.
     */
    private String[] sections = {""};

    public TarefasAdapter(Activity activity) {
        this.activity = activity;
        tarefas = new ArrayList<Tarefa>();

        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return tarefas.size();
    }

    @Override
    public Object getItem(int position) {
        return tarefas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // With stable ids declared, each Tarefa id needs to be unique in the list.
        return tarefas.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated, and its views found, only when there is no row to recycle. After
        // that, the holder comes from the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.tarefas_list_item, parent, false);
            holder = new ViewHolder();

            holder.viewIndicator = (TextView) convertView.findViewById(R.id.acPesquisaIndicatorView);
            holder.pesquisaTextView = (TextView) convertView.findViewById(R.id.pesquisaTextView);
            holder.nomeTextView = (TextView) convertView.findViewById(R.id.nomeTextView);
            holder.logradouroTextView = (TextView) convertView.findViewById(R.id.logradouroTextView);
            holder.bairroTextView = (TextView) convertView.findViewById(R.id.bairroTextView);
            holder.cidadeTextView = (TextView) convertView.findViewById(R.id.cidadeTextView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Tarefa tarefa = tarefas.get(position);

        // Other statuses take their own color, so a recycled row never keeps its previous color.
        switch (tarefa.getSituacao()) {
            // PROGRAMADA, CONCLUIDA, NAO_CONCLUIDA and INICIADA use fixed colors. Any other status
            // uses the color resource stored on its enum constant.
            case PROGRAMADA:
                holder.viewIndicator.setBackgroundColor(activity.getResources().getColor(R.color.blue));
                break;
            case CONCLUIDA:
                holder.viewIndicator.setBackgroundColor(activity.getResources().getColor(R.color.green));
                break;
            case NAO_CONCLUIDA:
                holder.viewIndicator.setBackgroundColor(activity.getResources().getColor(R.color.orange));
                break;
            case INICIADA:
                holder.viewIndicator.setBackgroundColor(activity.getResources().getColor(R.color.magenta));
                break;
            default:
                holder.viewIndicator.setBackgroundColor(activity.getResources().getColor(tarefa.getSituacao().color));
                break;
        }

        // The number comes from the position, not the task id. Position 0 shows "001" and position
        // 41 shows "042", and numbers change when refresh brings a different order.
        holder.viewIndicator.setText(String.format("%03d", position + 1));
        holder.pesquisaTextView.setText(tarefa.getPesquisa());
        holder.nomeTextView.setText(tarefa.getAlvo());
        holder.logradouroTextView.setText(tarefa.getEndereco());
        holder.bairroTextView.setText(tarefa.getBairro());
        holder.cidadeTextView.setText(tarefa.getCidadeEstado());

        // A null or empty line is GONE so it takes no space. Visibility is set on every bind, so a
        // recycled row shows lines again when the next task has them.
        holder.logradouroTextView.setVisibility(tarefa.getEndereco() == null || tarefa.getEndereco().isEmpty() ? View.GONE : View.VISIBLE);
        holder.bairroTextView.setVisibility(tarefa.getBairro() == null || tarefa.getBairro().isEmpty() ? View.GONE : View.VISIBLE);
        holder.cidadeTextView.setVisibility(tarefa.getCidadeEstado() == null || tarefa.getCidadeEstado().isEmpty() ? View.GONE : View.VISIBLE);

        return convertView;
    }

    public void refresh(List<Tarefa> tarefas) {
        // A null list becomes an empty one. A non-null list is stored as given, not copied.
        this.tarefas = tarefas != null ? tarefas : new ArrayList<Tarefa>();

        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private static class ViewHolder {
        TextView pesquisaTextView;
        TextView nomeTextView;
        TextView logradouroTextView;
        TextView bairroTextView;
        TextView cidadeTextView;
        TextView viewIndicator;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }
}
