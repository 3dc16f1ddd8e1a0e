/*
 * Holds one form item with its group index, item index and product id; GrupoData sorts items by
 * sequence and index and looks up answers with these values.
 */
package br.com.syvinix.controller.data;

import br.com.syvinix.model.FormularioItem;

/**
 * Encapsula um item do grupo.
 */
public class ItemData {
    public FormularioItem item;
    public Integer indiceItem;
    public Integer indiceGrupo;
    public Long produtoId;

    public ItemData(Integer indiceGrupo, Integer indiceItem, FormularioItem item, Long produtoId) {
        this.indiceGrupo = indiceGrupo;
        this.indiceItem = indiceItem;
        this.item = item;
        this.produtoId = produtoId;
    }
}
