package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A product, persisted in the "produto" table. Its brand is stored in the "marca_id" column.
 */
@DatabaseTable(tableName = "produto")
public class Produto {

    /**
     * A product's state within a per-product group, stored by name as the text answer of the
     * group's METADADO item.
     */
    public enum ProdutoSituacao {
        NAO_INICIADO,
        OBRIGATORIO_NAO_INICIADO,
        INICIADO,
        OBRIGATORIO_INICIADO,
        CONCLUIDO
    }

    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String nome;

    @DatabaseField
    private String descricao;

    @DatabaseField
    private String codigo;

    /**
     * Refreshed on load, so the lists can show the brand's name.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private ProdutoMarca marca;

    /**
     * Not a column: set by the product list from the stored answers before it filters and draws.
     */
    public ProdutoSituacao situacao;

    public Produto() {

    }

    public Produto(Long id) {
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

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public ProdutoMarca getMarca() {
        return marca;
    }

    public void setMarca(ProdutoMarca marca) {
        this.marca = marca;
    }

}
