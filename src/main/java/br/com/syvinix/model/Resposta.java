/*
 * Maps "resposta": one answer value for a FormularioItem within a Tarefa, placed by group and item
 * indexes and optionally tied to a Produto. Its String key is assembled from those parts by the
 * constructor, by makeId for lookups, and by updateId after the parts change. item is refreshed
 * automatically on load, while tarefa and produto hold only ids.
 */
package br.com.syvinix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "resposta")
public class Resposta {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField(foreign = true)
	private Tarefa tarefa;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private FormularioItem item;

	@DatabaseField
	private String valor;

	/**
	 * Both indexes are written into the id as text; a null index shows up as "null".
	 */
	@DatabaseField
	private Integer indiceGrupo;

	@DatabaseField
	private Integer indiceItem;

	/**
	 * Nullable flag; isMedia reads null as false.
	 */
	@DatabaseField
	private Boolean media;

	/**
	 * Nullable flag; isTemp reads null as false.
	 */
	@DatabaseField
	private Boolean temp;

	@DatabaseField(foreign = true)
	private Produto produto;

	/**
	 * ORMLite needs this no-argument constructor; id stays null until it is loaded or set.
	 */
	public Resposta() {

	}

	/**
	 * tarefa and item must be non-null, because the id reads their ids. A produto adds a suffix
	 * only when its id is nonzero, as in makeId.
	 */
	public Resposta(Tarefa tarefa, FormularioItem item, Produto produto, String valor, Integer indiceGrupo, Integer indiceItem, Boolean media, Boolean temp) {
		this.media = media;
		this.temp = temp;
		this.indiceGrupo = indiceGrupo;
		this.indiceItem = indiceItem;
		// Example: tarefa 7, item 12, indiceGrupo 0 and indiceItem 1 give "7:12:0:1". Produto 30
		// would make it "7:12:0:1:30".
		this.id = tarefa.getId() + ":" + item.getId() + ":" + indiceGrupo + ":" + indiceItem;
		if (produto != null && produto.getId() != null && produto.getId() != 0) {
			this.id += (":" + produto.getId());
		}
		this.tarefa = tarefa;
		this.item = item;
		this.valor = valor;
		this.produto = produto;
	}

	// Id format: tarefa:item:indiceGrupo:indiceItem[:produto]
	public static String makeId(Long tarefaId, Long itemId, Integer indiceGrupo, Integer indiceItem, Long produtoId) {
		String id = tarefaId + ":" + itemId + ":" + indiceGrupo + ":" + indiceItem;
		if (produtoId != null && produtoId != 0) {
			id += (":" + produtoId);
		}
		return id;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Tarefa getTarefa() {
		return tarefa;
	}

	public void setTarefa(Tarefa tarefa) {
		this.tarefa = tarefa;
	}

	public FormularioItem getItem() {
		return item;
	}

	public void setItem(FormularioItem item) {
		this.item = item;
	}

	public Integer getIndiceGrupo() {
		return indiceGrupo;
	}

	public void setIndiceGrupo(Integer indiceGrupo) {
		this.indiceGrupo = indiceGrupo;
	}

	public Integer getIndiceItem() {
		return indiceItem;
	}

	public void setIndiceItem(Integer indiceItem) {
		this.indiceItem = indiceItem;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Boolean isMedia() {
		return (media == null ? false : media);
	}

	public void setMedia(Boolean media) {
		this.media = media;
	}

	public Boolean isTemp() {
		return (temp == null ? false : temp);
	}

	public void setTemp(Boolean temp) {
		this.temp = temp;
	}

	/**
	 * Rebuilds the id from the current tarefa, item and indexes only; no produto part is appended.
	 * tarefa and item must be non-null.
	 */
	public void updateId() {
		this.id = tarefa.getId() + ":" + item.getId() + ":" + indiceGrupo + ":" + indiceItem;
	}

	@Override
	public String toString() {
		// Reads tarefa.getId() and item.getId(), so both must be set. A missing produto prints as
		// 0.
		return "Resposta{" +
				"id='" + id + '\'' +
				", tarefa=" + tarefa.getId() +
				", item=" + item.getId() +
				", produto=" + (produto != null ? produto.getId() : 0) +
				", indiceGrupo=" + indiceGrupo +
				", indiceItem=" + indiceItem +
				", valor='" + valor + '\'' +
				", media=" + media +
				", temp=" + temp +
				'}';
	}
}
