/*
 * Maps "formulario_item": one field inside a FormularioGrupo. It holds an input Tipo, a display
 * color, an optional Dominio of values, required, read-only and dynamic flags, an optional
 * dependency id and its Anexo attachments. Flag getters turn null into false, and isMedia picks
 * out the media-capturing types. Equality and hashing compare only the id.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = "formulario_item")
public class FormularioItem {

	public enum Tipo {
		TEXTO,
		TEXTO_LONGO,
		SELECT_LIST,
		RADIO,
		CHECKBOX,
		SWITCH,
		DATA,
		HORARIO,
		DATAHORA,
		FOTO,
		FOTO_UNICA,
		BARCODE,
		ASSINATURA,
		PRODUTO,
		ORIENTACAO,
		CURRENCY,
		METADADO
	}

	public enum Cor {
		WHITE,
		RED,
		ORANGE,
		YELLOW,
		GREY,
		BLUE,
		OIL_BLUE,
		GREEN
	}

	@DatabaseField(id = true)
	private Long id;

	/**
	 * Back-reference to the owning group. FormularioGrupo's eager items collection is matched on
	 * this column.
	 */
	@DatabaseField(foreign = true)
	private FormularioGrupo grupo;

	@DatabaseField
	private Float sequencia;

	@DatabaseField
	private String titulo;
	
	@DatabaseField
	private String descricao;

	@DatabaseField
	private Tipo tipo;

	@DatabaseField
	private Cor color;
	
	/**
	 * foreignAutoRefresh makes ORMLite load the whole Dominio with each item. That Dominio in turn
	 * eagerly loads its own items.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private Dominio dominio;
	
	/**
	 * Starts false for new instances. isObrigatorio still maps a null, such as one passed to
	 * setObrigatorio, to false.
	 */
	@DatabaseField
	private Boolean obrigatorio = false;
	
	@DatabaseField
	private Boolean dinamico;

	@DatabaseField
	private Boolean readOnly = false;
	
	/**
	 * A plain Long, not a foreign key, so nothing is loaded from it automatically.
	 */
	@DatabaseField
	private Long dependenciaId;

	/**
	 * No orderColumnName is given, so the attachments come back in query order, not sorted by
	 * Anexo.sequencia.
	 */
	@ForeignCollectionField(eager = true)
	private Collection<Anexo> anexos;

	public FormularioItem() {

	}

	public FormularioItem(Long id) {
		this.id = id;
	}

	public FormularioItem(Long id, Float sequencia) {
		this.id = id;
		this.sequencia = sequencia;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public FormularioGrupo getGrupo() {
		return grupo;
	}
	
	public void setGrupo(FormularioGrupo grupo) {
		this.grupo = grupo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Float getSequencia() {
		return sequencia;
	}

	public void setSequencia(Float sequencia) {
		this.sequencia = sequencia;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Tipo getTipo() {
		return tipo;
	}

	public void setTipo(Tipo tipo) {
		this.tipo = tipo;
	}

	public Cor getColor() {
		return color;
	}

	public void setColor(Cor color) {
		this.color = color;
	}

	public Dominio getDominio() {
		return dominio;
	}

	public void setDominio(Dominio dominio) {
		this.dominio = dominio;
	}
	
	public Boolean isDinamico() {
		return (dinamico == null ? false : dinamico);
	}

	public void setDinamico(Boolean dinamico) {
		this.dinamico = dinamico;
	}

	public Boolean isObrigatorio() {
		return (obrigatorio == null ? false : obrigatorio);
	}

	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public Boolean isReadOnly() {
		return (readOnly == null ? false : readOnly);
	}

	public void setReadOnly(Boolean readOnly) {
		this.readOnly = readOnly;
	}

	public Long getDependenciaId() {
		return dependenciaId;
	}

	/**
	 * Only FOTO and ASSINATURA count; FOTO_UNICA, for example, returns false. The null check comes
	 * first because switching on a null enum throws NullPointerException.
	 */
	public boolean isMedia() {
		if (tipo == null) {
			return false;
		}
		switch (tipo) {
			case FOTO:
			case ASSINATURA:
				return true;
			default:
				return false;
		}
	}

	public void setDependenciaId(Long dependenciaId) {
		this.dependenciaId = dependenciaId;
	}

	public Collection<Anexo> getAnexos() {
		return anexos;
	}

	public void setAnexos(Collection<Anexo> anexos) {
		this.anexos = anexos;
	}

	@Override
	public int hashCode() {
		// The hash depends only on id: 31 * 1 + id.hashCode(), or 31 when id is null. For example,
		// id 5 gives 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FormularioItem other = (FormularioItem) obj;
		// Two items whose ids are both null are equal.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

}
