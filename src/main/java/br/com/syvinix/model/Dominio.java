/*
 * Maps the "dominio" table: a domain with a kind (Tipo), a value type (TipoValor), an optional
 * link to another Dominio, and its DominioItem entries. Whenever a Dominio is read, ORMLite loads
 * its items eagerly, sorted by their sequencia column.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "dominio")
public class Dominio {

	public enum TipoValor {
		TEXTO,
		EMAIL,
		TELEFONE,
		INTEIRO,
		DECIMAL,
		MONETARIO,
		BOOLEANO,
		DATA,
		HORA,
		DATA_HORA,
		FOTO_P,
		FOTO_M,
		FOTO_G,
		SEM_VALOR
	}

	public enum Tipo {
		VALOR_SIMPLES,
		LISTA,
		LISTA_VINCULADA
	}

	@DatabaseField(id = true)
	private Long id;

	@DatabaseField
	private Tipo tipo;

	@DatabaseField
	private TipoValor tipoValor;

	/**
	 * A self-referencing foreign key. Since foreignAutoRefresh is off, only the linked Dominio's
	 * id is filled on load.
	 */
	@DatabaseField(foreign = true)
	private Dominio dominioVinc;
	
	/**
	 * Eager means the collection is filled while the Dominio itself is loaded. orderColumnName
	 * sorts the entries by DominioItem's sequencia column.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "sequencia")
	private Collection<DominioItem> items;
	
	/**
	 * ORMLite needs this no-argument constructor to build instances from rows.
	 */
	public Dominio() {

	}

	public Dominio(Long id) {
		this.id = id;
	}

	public Dominio(Long id, Tipo tipo, TipoValor tipoValor, Dominio dominioVinc) {
		this.id = id;
		this.tipo = tipo;
		this.tipoValor = tipoValor;
		this.dominioVinc = dominioVinc;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	public TipoValor getTipoValor() {
		return tipoValor;
	}

	public void setTipoValor(TipoValor tipoValor) {
		this.tipoValor = tipoValor;
	}
	
	public Dominio getDominioVinc() {
		return dominioVinc;
	}

	public void setDominioVinc(Dominio dominioVinc) {
		this.dominioVinc = dominioVinc;
	}

	public Collection<DominioItem> getItems() {
		return items;
	}
	
	public void setItems(Collection<DominioItem> items) {
		this.items = items;
	}
	
}
