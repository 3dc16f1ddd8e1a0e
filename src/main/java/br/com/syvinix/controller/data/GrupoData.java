package br.com.syvinix.controller.data;

import android.os.Parcelable;
import android.support.v7.util.SortedList;

import br.com.syvinix.activity.FormActivity;
import br.com.syvinix.adapter.ItemAdapter;
import br.com.syvinix.model.FormularioGrupo;

/**
 * Encapsula os dados de um grupo de item.
 */
public class GrupoData extends SortedList.Callback<ItemData>
{
    public ItemAdapter itemAdapter;
    public SortedList<ItemData> itemDataSet;
    public FormularioGrupo grupo;
    public Long produtoId = 0L;
    public boolean[] filter = new boolean[] { true, true, true };
    public Integer indiceGrupo;

    // Extras a serem preservados em tempo de execução.
    public Parcelable parcelableExtra;
    public String extras;

    public GrupoData(Integer indiceGrupo, FormularioGrupo grupo) {
        this.indiceGrupo = indiceGrupo;
        this.grupo = grupo;

        // The list takes this object as its callback, so compare and the notify methods below
        // decide order and adapter updates.
        this.itemDataSet = new SortedList<>(ItemData.class, this);
        this.itemAdapter = new ItemAdapter(itemDataSet);
    }

    @Override
    public int compare(ItemData a, ItemData b) {
        // Items sort by sequence; equal sequences fall back to indiceItem so the order stays total
        // and stable.
        int compare = a.item.getSequencia().compareTo(b.item.getSequencia());
        return (compare == 0) ? a.indiceItem.compareTo(b.indiceItem) : compare;
    }

    @Override
    public void onInserted(int position, int count) {
        // Each inserted position is reported, so a batch insert of several items notifies the
        // adapter of all of them.
        for (int i = 0; i < count; i++) {
            itemAdapter.notifyNewItemInserted(position + i);
        }
    }

    @Override
    public void onRemoved(int position, int count) {
        itemAdapter.notifyItemRangeRemoved(position, count);
    }

    // NÃO UTILIZADOS:
    public void onMoved(int fromPosition, int toPosition) {}
    public void onChanged(int position, int count) {}

    @Override
    public boolean areItemsTheSame(ItemData d1, ItemData d2) {
        // An item is the same only when group index, item index and item id all match.
        return d1.indiceGrupo.equals(d2.indiceGrupo)
            && d1.indiceItem.equals(d2.indiceItem)
            && d1.item.getId().equals(d2.item.getId());
    }

    @Override
    public boolean areContentsTheSame(ItemData d1, ItemData d2) {
        // TODO: Implementar de modo eficiente.
        return false;
    }

    /**
     * Cria o grupo apenas com o id e a sequência, com conjunto de itens vazio.
     */
    public GrupoData(Long id, Float sequencia, Integer indiceGrupo) {
        // The group starts with an empty item list, which validate accepts.
        this(indiceGrupo, new FormularioGrupo(id, sequencia));
    }

    public boolean validate() {
        // TODO: Otimizar.
        for (int j = 0; j < itemDataSet.size(); j++) {
            ItemData data = itemDataSet.get(j);
            if (data.item.isObrigatorio()) {
                // Required items are checked against the answer stored in the running form, keyed
                // by item, both indices and product.
                String resposta = FormActivity.getInstance().getResposta(data.item.getId(), data.indiceGrupo, data.indiceItem, data.produtoId);
                // A null or empty answer to any required item fails the whole group.
                if (resposta == null || resposta.isEmpty())
                    return false;
            }
        }

        return true;
    }
}
