package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One value of a domain, persisted in the "dominio_item" table. Its foreign key to the domain is
 * what Dominio.items collects, ordered by "sequencia". Equality and hash use only the id, so a
 * stub holding just an id (as getItemVinc returns) equals the loaded item.
 */
@DatabaseTable(tableName = "dominio_item")
public class DominioItem {

    @DatabaseField(id = true)
    private Long id;

    @DatabaseField(foreign = true)
    private Dominio dominio;

    @DatabaseField
    private String valor;

    /**
     * Foreign field without auto refresh: the item of the linked domain carries only its id.
     */
    @DatabaseField(foreign = true)
    private DominioItem itemVinc;

    @DatabaseField
    private Float sequencia;

    public DominioItem() {

    }

    public DominioItem(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Dominio getDominio() {
        return dominio;
    }

    public void setDominio(Dominio dominio) {
        this.dominio = dominio;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public DominioItem getItemVinc() {
        return itemVinc;
    }

    public void setItemVinc(DominioItem itemVinc) {
        this.itemVinc = itemVinc;
    }

    public Float getSequencia() {
        return sequencia;
    }

    public void setSequencia(Float sequencia) {
        this.sequencia = sequencia;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DominioItem that = (DominioItem) o;

        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

}
