/*
 * Maps the "formulario" table, which holds only an id plus its groups. Loading a Formulario
 * eagerly pulls its FormularioGrupo rows ordered by sequencia. maxEagerLevel 2 lets the groups'
 * own eager item collections load as well.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "formulario")
public class Formulario {

	@DatabaseField(id = true)
	private Long id;

	@ForeignCollectionField(eager = true, maxEagerLevel = 2, orderColumnName = "sequencia")
	private Collection<FormularioGrupo> grupos;

	public Formulario() {

	}

	public Formulario(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Collection<FormularioGrupo> getGrupos() {
		return grupos;
	}
	
	public void setGrupos(Collection<FormularioGrupo> grupos) {
		this.grupos = grupos;
	}
	
}
