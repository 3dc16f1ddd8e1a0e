/*
 * Lets the user search and pick a product allowed for the current task. The allowed set comes from
 * the task metadata: products whose marca_id is in the allowed families, plus the allowed and
 * mandatory product ids. The RecyclerView adapter reads the shared produtos list, which each
 * search replaces by re-querying with a name filter. Tapping a row hands the product and the which
 * index from the arguments to FormActivity and dismisses the dialog.
 */
package br.com.syvinix.dialog.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.view.SquaredImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProdutoPesquisaDialogFragment extends ThemedDialogFragment {

    /**
     * Current results shared by the adapter and the search listener; the list is reassigned rather
     * than changed in place, so the adapter reads this field each time instead of keeping its own
     * reference.
     */
    private List<Produto> produtos;
    private ProdutoAdapter produtoAdapter;

    /**
     * Index from the arguments, passed back unchanged with the chosen product; stays 0 without
     * arguments.
     */
    private int which;

    private List<Long> mixFamilias;
    /**
     * A fresh list, so the mandatory ids can be appended without changing metadados.produtos
     * itself.
     */
    private ArrayList<Long> mixProdutos;

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateThemedDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        // Recuperando as informações
        if (bundle != null) {
            which = bundle.getInt("which");
        }

        // Use the LinearLayout class for convenient dialog construction
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_produto_pesquisa, null);

        SearchView searchView = (SearchView) layout.findViewById(R.id.d_produto_pesquisa_searchview);

        RecyclerView produtoRecyclerView = (RecyclerView) layout.findViewById(R.id.d_produto_pesquisa_recyclerview);
        produtoRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Recupera as famílias e os produtos permitidos da tarefa.
        Tarefa.Metadados metadados = FormActivity.getInstance().getMetadados();
        // Missing metadata or a missing family list falls back to an empty list so the in()
        // clauses always receive a collection.
        mixFamilias = metadados != null && metadados.familias != null ? metadados.familias : new ArrayList<Long>(0);
        mixProdutos = new ArrayList<Long>();
        if (metadados != null && metadados.produtos != null)
            mixProdutos.addAll(metadados.produtos);

        // Adiciona os produtos obrigatórios aos produtos permitidos para que sejam também exibidos.
        HashSet<Long> produtosObrigatorios = metadados != null && metadados.produtosObrigatorios != null ?
                metadados.produtosObrigatorios : new HashSet<Long>();
        // Mandatory products are added so the id clause matches them even when they are absent
        // from the allowed list; ids present in both are harmless in an IN clause.
        mixProdutos.addAll(produtosObrigatorios);

        try {
            produtos = FormActivity.getInstance().getHelper().getProdutoDao().queryBuilder()
                    .where().in("marca_id", mixFamilias)
                    .or().in("id", mixProdutos)
                    .query();
        } catch (SQLException e) {
            // On a query error the list is set to empty so getItemCount never sees null.
            produtos = new ArrayList<Produto>();
            e.printStackTrace();
        }

        produtoAdapter = new ProdutoAdapter();

        produtoRecyclerView.setAdapter(produtoAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same query as typing.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    // Each keystroke runs a new database query; the typed text is wrapped as
                    // %text%, so "cola" matches any name containing it.
                    produtos = FormActivity.getInstance().getHelper().getProdutoDao().queryBuilder()
                            .where().in("marca_id", mixFamilias)
                            .or().in("id", mixProdutos)
                            .and().like("nome", "%" + newText + "%")
                            .query();

                    // A whole-list refresh is needed because the list object itself was replaced.
                    produtoAdapter.notifyDataSetChanged();
                } catch (SQLException e) {
                    e.printStackTrace();
                    // On failure the previous results stay on screen.
                    return false;
                }

                return true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        builder.setNegativeButton(R.string.action_cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    private class ProdutoAdapter extends RecyclerView.Adapter<ProdutoViewHolder> {

        @Override
        public int getItemCount() {
            return produtos.size();
        }

        @Override
        public void onBindViewHolder(ProdutoViewHolder holder, int position) {
            final Produto p = produtos.get(position);

            holder.nome.setText(p.getNome());
            holder.marca.setText(p.getMarca().getNome());

            // Same image path scheme as the edit dialog: filesDir/produtos/<product id>.
            File dir = new File(getActivity().getFilesDir(), "produtos");
            File imagePath = new File(dir, p.getId().toString());

            Glide.with(getActivity()).load(imagePath)
                    .placeholder(R.drawable.placeholder)
                    .fitCenter()
                    .centerCrop()
                    .into(holder.imagem);
        }

        @Override
        public ProdutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.produto_list_item, parent, false);

            return new ProdutoViewHolder(v);
        }

    }

    private class ProdutoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SquaredImageView imagem;
        public TextView nome;
        public TextView marca;

        public ProdutoViewHolder(View v) {
            super(v);

            // The whole row is clickable, with the holder itself as the handler.
            v.setOnClickListener(this);

            imagem = (SquaredImageView) v.findViewById(R.id.i_produto_imagem);
            nome = (TextView) v.findViewById(R.id.i_produto_nome);
            marca = (TextView) v.findViewById(R.id.i_produto_marca);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is NO_POSITION while the list is changing; such a tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // getAdapterPosition indexes into the current produtos list, so the tapped row maps to
            // the product shown at that moment.
            FormActivity.getInstance().onNewProdutoItemClick(which, produtos.get(getAdapterPosition()));
            ProdutoPesquisaDialogFragment.this.dismiss();
        }
    }

}
