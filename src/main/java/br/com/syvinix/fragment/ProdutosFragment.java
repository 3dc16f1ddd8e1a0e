/*
 * Lists the products in a task's mix, lets the user search them by text or by scanned barcode, and
 * records which product the user taps. onCreateView reads the group's filter flags and the mix ids
 * from FormActivity. It then queries the Produto table for products whose brand or id is in the
 * mix. updateProdutos gives each product a situation from its stored answer and drops those the
 * filter does not admit. Every search re-runs the query with a name/code LIKE clause and repeats
 * that filtering before the adapter, which reads the produtos field directly, is notified. Search
 * text and scroll state live in the shared GrupoData, so they come back when the fragment is
 * rebuilt.
 */
package br.com.syvinix.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.data.GrupoData;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.Tarefa;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import br.com.syvinix.view.SquaredImageView;

import com.bumptech.glide.Glide;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProdutosFragment extends Fragment {

    private LinearLayout view;

    /**
     * List the adapter shows. Each query replaces it wholesale and updateProdutos then narrows it,
     * so once filtered it holds only products whose situation passes the filter.
     */
    private List<Produto> produtos;
    private List<Long> mixFamilias;
    /**
     * Explicit product ids plus mandatory product ids, merged into one list so a single IN clause
     * covers both.
     */
    private ArrayList<Long> mixProdutos;

    /**
     * Per-group state obtained from FormActivity for this id, sequence and group index. It holds
     * the filter flags, the last search text in extras and the scroll state in parcelableExtra, so
     * these outlive this fragment instance.
     */
    private GrupoData grupoData;

    private Long id;
    private Integer indiceGrupo;
    private Float sequencia;

    private LinearLayoutManager layoutManager;
    private ProdutoAdapter produtoAdapter;
    private SearchView searchView;

    /**
     * Situations that updateProdutos lets through, built once from the filter flags in
     * onCreateView.
     */
    private HashSet<Produto.ProdutoSituacao> situacoes;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code used by the barcode scanner integration
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                String upc = scanResult.getContents();
                // Only a non-empty result replaces the search text. Submitting it fires the query
                // listener, so the list narrows to products whose name or code contains the
                // scanned text.
                if (upc != null && !upc.isEmpty()) {
                    searchView.setQuery(upc, true);
                }
            }
            // Runs whether or not a code was read, balancing the lockScreenOrientation call made
            // when the scan button was pressed.
            FormActivity.getInstance().unlockScreenOrientation();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must carry id, indiceGrupo and sequencia, because together they pick the
        // GrupoData to reuse.
        id = getArguments().getLong("id");
        indiceGrupo = getArguments().getInt("indiceGrupo");
        sequencia = getArguments().getFloat("sequencia");

        grupoData = FormActivity.getInstance().getGrupoData(id, sequencia, indiceGrupo);

        situacoes = new HashSet<>();
        // Search text passed in by the caller seeds extras unless the user's search is already
        // there, and onResume replays it into the search view.
        if (grupoData.extras == null) {
            grupoData.extras = getArguments().getString("extras");
        }
        // filter needs at least three flags: index 0 admits both not-started states, 1 both
        // started states, 2 the concluded one. Example: {true, false, true} admits NAO_INICIADO,
        // OBRIGATORIO_NAO_INICIADO and CONCLUIDO.
        boolean[] filter = grupoData.filter;
        if (filter[0]) {
            situacoes.add(Produto.ProdutoSituacao.NAO_INICIADO);
            situacoes.add(Produto.ProdutoSituacao.OBRIGATORIO_NAO_INICIADO);
        }
        if (filter[1]) {
            situacoes.add(Produto.ProdutoSituacao.INICIADO);
            situacoes.add(Produto.ProdutoSituacao.OBRIGATORIO_INICIADO);
        }
        if (filter[2]) {
            situacoes.add(Produto.ProdutoSituacao.CONCLUIDO);
        }

        view = (LinearLayout) inflater.inflate(R.layout.fragment_produtos, container, false);
        searchView = (SearchView) view.findViewById(R.id.fr_produtos_searchview);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.fr_produtos_recyclerview);

        ImageButton button = (ImageButton) view.findViewById(R.id.fr_produtos_button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(ProdutosFragment.this);
                // Orientation is locked before the scanner starts, and onActivityResult unlocks it
                // when the result returns.
                FormActivity.getInstance().lockScreenOrientation();
                integrator.initiateScan();
            }
        });

        Tarefa.Metadados metadados = FormActivity.getInstance().getMetadados();
        // Missing metadata or missing lists fall back to empty collections, so the IN clauses
        // below always receive a list.
        mixFamilias = (metadados != null && metadados.familias != null) ? metadados.familias : new ArrayList<Long>(0);
        mixProdutos = new ArrayList<>();
        if (metadados != null && metadados.produtos != null) {
            mixProdutos.addAll(metadados.produtos);
        }
        Set<Long> produtosObrigatorios = ((metadados != null) && (metadados.produtosObrigatorios != null)) ? metadados.produtosObrigatorios : new HashSet<Long>();
        // Mandatory products always join the mix even when produtos does not list them, so they
        // can be found and flagged.
        mixProdutos.addAll(produtosObrigatorios);

        try {
            QueryBuilder<Produto, Long> queryBuilder = FormActivity.getInstance().getHelper().getProdutoDao().queryBuilder();
            queryBuilder.orderBy("nome", true);

            // The first query matches any product whose brand is in the family mix or whose id is
            // in the product mix, sorted by name.
            Where<Produto, Long> where = queryBuilder.where();
            where.or(
                    where.in("marca_id", mixFamilias),
                    where.in("id", mixProdutos)
            );

            produtos = FormActivity.getInstance().getHelper().getProdutoDao().query(queryBuilder.prepare());
        } catch (SQLException e) {
            // If the query fails, the list starts empty rather than null, because the adapter and
            // updateProdutos iterate over it.
            produtos = new ArrayList<>();
            e.printStackTrace();
        }
        // Must run before the adapter is attached, so the first layout already shows only filtered
        // products with their situation set.
        updateProdutos(situacoes);

        produtoAdapter = new ProdutoAdapter();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(produtoAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does the same work as typing, so a scanned code or replayed text
                // given with submit=true filters the list.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Stored on every change so the text survives in GrupoData and onResume can
                // restore it.
                grupoData.extras = newText;
                try {
                    QueryBuilder<Produto, Long> queryBuilder = FormActivity.getInstance().getHelper().getProdutoDao().queryBuilder();
                    queryBuilder.orderBy("nome", true);

                    // Uses the same mix condition as the first query, ANDed with a substring match
                    // on name or code. For example, typing "12" becomes LIKE '%12%' on both
                    // columns.
                    Where<Produto, Long> where = queryBuilder.where();
                    where.and(
                            where.or(
                                    where.in("marca_id", mixFamilias),
                                    where.in("id", mixProdutos)
                            ),
                            where.or(
                                    where.like("nome", "%" + newText + "%"),
                                    where.like("codigo", "%" + newText + "%")
                            )
                    );

                    produtos = FormActivity.getInstance().getHelper().getProdutoDao().query(queryBuilder.prepare());

                    // The fresh result is filtered again by situation before the adapter redraws.
                    updateProdutos(situacoes);
                    produtoAdapter.notifyDataSetChanged();

                    return true;
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Returning false on failure leaves the previous list on screen.
                    return false;
                }
            }
        });

        return view;
    }

    /**
     * Looks up each product's stored answer for this group: the item id from FormActivity, this
     * group index, field 0 and the product id. No answer means not started, split by whether the
     * id is mandatory. Otherwise the answer must be the exact name of a ProdutoSituacao constant,
     * or valueOf throws. Products whose situation is not in the given set are dropped and the
     * field is replaced, so a second call on the same list can only narrow it.
     */
    private void updateProdutos(Set<Produto.ProdutoSituacao> situacoesSelecionadas) {
        Tarefa.Metadados metadados = FormActivity.getInstance().getMetadados();
        Set<Long> produtosObrigatorios = ((metadados != null) && (metadados.produtosObrigatorios != null)) ? metadados.produtosObrigatorios : new HashSet<Long>();
        Long metadadosId = FormActivity.getInstance().getMetadataItemId(this.id);

        List<Produto> produtos = new ArrayList<>();

        for (Produto produto : this.produtos) {
            String resposta = FormActivity.getInstance().getResposta(metadadosId, indiceGrupo, 0, produto.getId());
            if (resposta == null) {
                produto.situacao = (produtosObrigatorios.contains(produto.getId())) ? Produto.ProdutoSituacao.OBRIGATORIO_NAO_INICIADO : Produto.ProdutoSituacao.NAO_INICIADO;
            } else {
                produto.situacao = Produto.ProdutoSituacao.valueOf(resposta);
            }

            if (situacoesSelecionadas.contains(produto.situacao)) {
                produtos.add(produto);
            }
        }

        this.produtos = produtos;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the last search text with submit, which re-queries the database, so situations
        // are recomputed from the stored answers each time the fragment resumes.
        if (grupoData.extras != null) {
            searchView.setQuery(grupoData.extras, true);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Scroll position comes from GrupoData rather than the Bundle. layoutManager already
        // exists here because onCreateView runs first.
        layoutManager.onRestoreInstanceState(grupoData.parcelableExtra);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Scroll state is kept in the shared GrupoData instead of in outState.
        grupoData.parcelableExtra = layoutManager.onSaveInstanceState();
    }

    /**
     * Reads the fragment's produtos field on every call, so assigning a new list and calling
     * notifyDataSetChanged is all a refresh needs.
     */
    private class ProdutoAdapter extends RecyclerView.Adapter<ProdutoViewHolder> {

        @Override
        public int getItemCount() {
            return produtos.size();
        }

        @Override
        public void onBindViewHolder(ProdutoViewHolder holder, int position) {
            Produto produto = produtos.get(position);

            holder.nome.setText(produto.getNome());
            holder.marca.setText(produto.getMarca().getNome());

            // Product images are read from files/produtos/<id> in app storage, and Glide shows the
            // placeholder while loading.
            File dir = new File(getActivity().getFilesDir(), "produtos");
            File file = new File(dir, produto.getId().toString());

            Glide.with(getActivity()).load(file).placeholder(R.drawable.placeholder).fitCenter().centerCrop().into(holder.imagem);

            // Card colour shows progress: white for not started, yellow for started, green for
            // concluded. Mandatory items get an empty error marker on the name. Every branch sets
            // both properties because holders are recycled and would otherwise keep a previous
            // product's look.
            switch (produto.situacao) {
                case OBRIGATORIO_INICIADO:
                    holder.nome.setError("");
                    holder.card.setCardBackgroundColor(getResources().getColor(R.color.card_yellow));
                    break;
                case INICIADO:
                    holder.nome.setError(null);
                    holder.card.setCardBackgroundColor(getResources().getColor(R.color.card_yellow));
                    break;
                case OBRIGATORIO_NAO_INICIADO:
                    holder.nome.setError("");
                    holder.card.setCardBackgroundColor(getResources().getColor(R.color.card_white));
                    break;
                case NAO_INICIADO:
                    holder.nome.setError(null);
                    holder.card.setCardBackgroundColor(getResources().getColor(R.color.card_white));
                    break;
                case CONCLUIDO:
                    holder.nome.setError(null);
                    holder.card.setCardBackgroundColor(getResources().getColor(R.color.card_green));
                    break;
                default:
                    holder.nome.setError(null);
                    holder.card.setCardBackgroundColor(getResources().getColor(R.color.card_white));
                    break;
            }
        }

        @Override
        public ProdutoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.produto_list_item, parent, false);
            ProdutoViewHolder holder = new ProdutoViewHolder(view);

            return holder;
        }
    }

    private class ProdutoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView card;
        public SquaredImageView imagem;
        public TextView nome;
        public TextView marca;

        public ProdutoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            card = (CardView) itemView;
            imagem = (SquaredImageView) itemView.findViewById(R.id.i_produto_imagem);
            nome = (TextView) itemView.findViewById(R.id.i_produto_nome);
            marca = (TextView) itemView.findViewById(R.id.i_produto_marca);
        }

        @Override
        public void onClick(View v) {
            // The position is taken at click time with getAdapterPosition, so it matches the
            // current list. The chosen product id is stored in grupoData, and the activity then
            // refreshes its data and menu.
            FormActivity activity = (FormActivity) getActivity();
            Produto produto = produtos.get(getAdapterPosition());
            activity.updateGrupoData(grupoData, produto.getId());
            activity.notifyDataSetChanged();
            activity.updateMenu();
        }
    }
}
