/*
 * Maps "produto_preco": the price of one Produto in one ProdutoTabela, kept as a whole number of
 * cents. Both links are foreign columns without auto-refresh, so a loaded price carries only the
 * ids of its product and table.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "produto_preco")
public class ProdutoPreco {

	@DatabaseField(id = true)
	private Long id;

	@DatabaseField(foreign = true)
	private Produto produto;
	
	@DatabaseField(foreign = true)
	private ProdutoTabela tabela;
	
	/**
	 * An integer count of cents avoids floating-point rounding; 1999 stands for 19.99.
	 */
	@DatabaseField
	private Long centavos;

	public ProdutoPreco() {
		
	}
	
	public ProdutoPreco(Long id, Produto produto, ProdutoTabela tabela, Long centavos) {
		this.id = id;
		this.produto = produto;
		this.tabela = tabela;
		this.centavos = centavos;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}
	
	public ProdutoTabela getTabela() {
		return tabela;
	}

	public void setTabela(ProdutoTabela tabela) {
		this.tabela = tabela;
	}

	public Long getCentavos() {
		return centavos;
	}

	public void setCentavos(Long centavos) {
		this.centavos = centavos;
	}
	
}
