/*
 * Maps a row of the "anexo" table through ORMLite. Each row is an attachment of a FormularioItem,
 * with a MIME type, a sequence number and a fetched flag. Equality and hashing rest on id alone,
 * so two instances with the same id are equal whatever their other fields hold.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "anexo")
public class Anexo {

    @DatabaseField(id = true)
    private Long id;

    /**
     * Stored as a foreign column holding the item's id. Without foreignAutoRefresh, a loaded Anexo
     * gets an item with only its id filled in.
     */
    @DatabaseField(foreign = true)
    private FormularioItem item;

    @DatabaseField
    private String mimeType;

    @DatabaseField
    private Float sequencia;

    @DatabaseField
    private Boolean fetched;

    /**
     * ORMLite needs this no-argument constructor to build instances from rows.
     */
    public Anexo() {

    }

    public Anexo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public FormularioItem getItem() {
        return item;
    }

    public void setItem(FormularioItem item) {
        this.item = item;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Float getSequencia() {
        return sequencia;
    }

    public void setSequencia(Float sequencia) {
        this.sequencia = sequencia;
    }

    /**
     * A null stored value reads as false, so callers always get a non-null Boolean.
     */
    public Boolean getFetched() {
        return (fetched == null ? false : fetched);
    }

    public void setFetched(Boolean fetched) {
        this.fetched = fetched;
    }

    @Override
    public String toString() {
        // sequencia is left out of the text, and item is printed through its own toString.
        return "Anexo{" +
                "id=" + id +
                ", item=" + item +
                ", mimeType='" + mimeType + '\'' +
                ", fetched=" + fetched +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Anexo anexo = (Anexo) o;

        // Two instances whose ids are both null also count as equal.
        return id != null ? id.equals(anexo.id) : anexo.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

}
