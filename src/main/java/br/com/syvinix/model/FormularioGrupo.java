/*
 * Maps "formulario_grupo": one ordered section of a Formulario, with a title, a dynamic flag, a
 * Tipo and the FormularioItem rows inside it. The foreign formulario column links each group to
 * its parent. The parent's eager collection sorts the groups by this class's sequencia column.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "formulario_grupo")
public class FormularioGrupo {

	public enum Tipo {
		FORMULARIO,
		FORMULARIO_POR_PRODUTO,
		PEDIDO
	}

	@DatabaseField(id = true)
	private Long id;

	@DatabaseField(foreign = true)
	private Formulario formulario;

	/**
	 * Float sort key; Formulario's grupos collection is ordered by this column.
	 */
	@DatabaseField
	private Float sequencia;

	@DatabaseField
	private String titulo;
	
	/**
	 * May be null in storage or in memory; isDinamico turns null into false.
	 */
	@DatabaseField
	private Boolean dinamico;
	
	@DatabaseField
	private Tipo tipo;

	/**
	 * Items load eagerly, sorted by their own sequencia. When loading starts from a Formulario,
	 * Formulario's maxEagerLevel caps how deep this nesting goes.
	 */
	@ForeignCollectionField(eager = true, orderColumnName = "sequencia")
	private Collection<FormularioItem> items;

	public FormularioGrupo() {

	}

	public FormularioGrupo(Long id, Float sequencia) {
		this.id = id;
		this.sequencia = sequencia;
	}

	public FormularioGrupo(Long id, Float sequencia, String titulo, Formulario formulario, Boolean dinamico, Tipo tipo) {
		this.id = id;
		this.sequencia = sequencia;
		this.titulo = titulo;
		this.formulario = formulario;
		this.dinamico= dinamico;
		this.tipo = tipo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Float getSequencia() {
		return sequencia;
	}

	public void setSequencia(Float sequencia) {
		this.sequencia = sequencia;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Formulario getFormulario() {
		return formulario;
	}

	public void setFormulario(Formulario formulario) {
		this.formulario = formulario;
	}

	/**
	 * Returns a boxed Boolean, but never null.
	 */
	public Boolean isDinamico() {
		return (dinamico == null ? false : dinamico);
	}

	public void setDinamico(Boolean dinamico) {
		this.dinamico = dinamico;
	}

	public Tipo getTipo() { return tipo; }

	public void setTipo(Tipo tipo) { this.tipo = tipo; }

	public Collection<FormularioItem> getItems() {
		return items;
	}

	public void setItems(Collection<FormularioItem> items) {
		this.items = items;
	}
	
}
