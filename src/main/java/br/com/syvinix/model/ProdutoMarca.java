package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product brand, persisted in the "produto_marca" table; a task's metadata lists brand ids as
 * "familias".
 */
@DatabaseTable(tableName = "produto_marca")
public class ProdutoMarca {

    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String nome;

    public ProdutoMarca() {

    }

    public ProdutoMarca(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

}
