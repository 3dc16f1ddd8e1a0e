package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A price table, persisted in the "produto_tabela" table; its prices are ProdutoPreco rows.
 */
@DatabaseTable(tableName = "produto_tabela")
public class ProdutoTabela {

    /**
     * PRECO_FIXO: the table's price cannot be changed. MINIMO_FIXO: the table's price is the
     * lowest one accepted.
     */
    public enum Tipo {
        PRECO_FIXO,
        MINIMO_FIXO
    }

    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String nome;

    @DatabaseField
    private Tipo tipo;

    public ProdutoTabela() {

    }

    public ProdutoTabela(Long id) {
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

    public Tipo getTipo() {
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

}
