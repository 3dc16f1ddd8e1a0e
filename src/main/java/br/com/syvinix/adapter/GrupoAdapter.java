/*
 * Pages through the groups of a form, one page per entry in a sorted list of GrupoData. Each page
 * is a new fragment whose arguments are copied from the group data. A per-product group with no
 * product chosen opens the product list; every other group opens the group form. validate checks
 * every group, sending per-product groups to a check against the stored answers, and records the
 * indexes that fail so getErrors can return them afterwards. For metadata, answers and database
 * access, the code uses the FormActivity instance.
 */
package br.com.syvinix.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v7.util.SortedList;

import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.controller.data.GrupoData;
import br.com.syvinix.fragment.FormGrupoFragment;
import br.com.syvinix.fragment.ProdutosFragment;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.Tarefa;

import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GrupoAdapter extends FragmentStatePagerAdapter {
    /**
     * The sorted list is shared with the caller, and its size and order decide the pages. After
     * the list changes, the caller has to notify the adapter.
     */
    private SortedList<GrupoData> grupoDataSet;
    /**
     * This stays null until validate first runs, and each run replaces it.
     */
    private HashSet<Integer> errors;

    public GrupoAdapter(FragmentManager fm, SortedList<GrupoData> grupoDataSet) {
        super(fm);

        this.grupoDataSet = grupoDataSet;
    }

    @Override
    public Fragment getItem(int position) {
        GrupoData grupoData = grupoDataSet.get(position);
        Fragment fragment;

        Bundle args = new Bundle();

        // These argument keys are the ones the page fragments read back.
        args.putLong("id", grupoData.grupo.getId());
        args.putFloat("sequencia", grupoData.grupo.getSequencia());
        args.putInt("indiceGrupo", grupoData.indiceGrupo);
        if (grupoData.extras != null) {
            args.putString("extras", grupoData.extras);
        }

        // produtoId is a wrapper type, so it is put in the arguments only when it is present.
        if (grupoData.produtoId != null) {
            args.putLong("produtoId", grupoData.produtoId);
        }

        // A per-product group with produtoId 0 shows the list of products. With any other value it
        // shows FormGrupoFragment, which gets that produtoId in its arguments.
        if (grupoData.grupo.getTipo() == FormularioGrupo.Tipo.FORMULARIO_POR_PRODUTO && grupoData.produtoId == 0) {
            fragment = new ProdutosFragment();
        } else {
            fragment = new FormGrupoFragment();
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return grupoDataSet.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return grupoDataSet.get(position).grupo.getTitulo();
    }

    public HashSet<Integer> getErrors() { return errors; }

    /**
     * The loop does not stop at the first failure, so errors gets every failing index. For
     * example, if group 1 of groups 0 to 2 fails, errors is {1} and the result is false.
     */
    public boolean validate() {
        boolean result = true;
        // A new set each run keeps indexes from an earlier run out of the result.
        this.errors = new HashSet<>();

        for (int i = 0; i < grupoDataSet.size(); i++) {
            boolean validation;
            GrupoData grupoData = grupoDataSet.get(i);

            if(grupoData.grupo.getTipo() == FormularioGrupo.Tipo.FORMULARIO_POR_PRODUTO) {
                validation = validateProdutos(grupoData);
            } else {
                validation = grupoData.validate();
            }

            if (!validation) {
                errors.add(i);
            }

            // validation is worked out before this line, so every group is still checked after an
            // earlier one has failed.
            result = result && validation;
        }

        return result;
    }

    /**
     * The group passes unless a mandatory product has no answer, or any loaded product's answer is
     * INICIADO or OBRIGATORIO_INICIADO.
     */
    private boolean validateProdutos(GrupoData grupoData) {
        Tarefa.Metadados metadados = FormActivity.getInstance().getMetadados();

        // Missing metadata, or missing lists in it, become empty collections, so the query and the
        // mandatory check still run.
        ArrayList<Long> familiasId = metadados != null && metadados.familias != null ? metadados.familias : new ArrayList<Long>(0);
        ArrayList<Long> produtosIds = new ArrayList<>();
        if (metadados != null && metadados.produtos != null) {
            produtosIds.addAll(metadados.produtos);
        }
        HashSet<Long> produtosObrigatoriosIds = metadados != null && metadados.produtosObrigatorios != null ? metadados.produtosObrigatorios : new HashSet<Long>();
        // Mandatory ids are added to the ids in the query, so those products load even when they
        // are in neither the family list nor the product list.
        produtosIds.addAll(produtosObrigatoriosIds);

        Long metadataItemId = FormActivity.getInstance().getMetadataItemId(grupoData.grupo.getId());

        List<Produto> produtos;

        try {
            QueryBuilder<Produto, Long> queryBuilder = FormActivity.getInstance().getHelper().getProdutoDao().queryBuilder();

            // This loads products whose marca_id is in the family list or whose id is in the
            // product list.
            queryBuilder.where().in("marca_id", familiasId).or().in("id", produtosIds);

            produtos = queryBuilder.query();
        } catch (SQLException e) {
            produtos = new ArrayList<>();
            e.printStackTrace();
        }

        for (Produto produto : produtos) {
            // Each answer is looked up by the group's metadata item id, the group index, 0 and the
            // product id.
            String resposta = FormActivity.getInstance().getResposta(metadataItemId, grupoData.indiceGrupo, 0, produto.getId());

            if (resposta == null) {
                if (produtosObrigatoriosIds.contains(produto.getId())) {
                    return false;
                }
            } else {
                // The stored answer has to be the exact name of a ProdutoSituacao constant,
                // because valueOf throws IllegalArgumentException for any other text.
                Produto.ProdutoSituacao situacao = Produto.ProdutoSituacao.valueOf(resposta);
                if (situacao == Produto.ProdutoSituacao.INICIADO || situacao == Produto.ProdutoSituacao.OBRIGATORIO_INICIADO) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int getItemPosition(Object object){
        // POSITION_NONE makes the pager throw away and rebuild every fragment on
        // notifyDataSetChanged, so the pages follow the sorted list after it is reordered or after
        // items are added.
        return POSITION_NONE;
    }
}
