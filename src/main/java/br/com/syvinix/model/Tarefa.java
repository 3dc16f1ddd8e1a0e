/*
 * Holds one task as an ORMLite row of table tarefa and as a map item that can be clustered. Most
 * columns are plain getter and setter pairs, and a few accessors add logic. The JSON column
 * metadata is parsed with Gson into a cached Metadados on the first call to getMetadados. Check-in
 * and check-out coordinates are stored as separate columns and come back as a LatLng only when
 * both are present. Changing the situation clears the sinalizada flag, and equality and hash rest
 * on id alone.
 */
package br.com.syvinix.model;

import br.com.syvinix.R;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

@DatabaseTable(tableName = "tarefa")
public class Tarefa implements ClusterItem {
    /**
     * Task states; each constant pairs a string resource id for its label with a color resource
     * id, both read through the public final fields below.
     */
    public enum Situacao {
        PROGRAMADA(R.string.situacao_programada, R.color.blue),
        INICIADA(R.string.situacao_iniciada, R.color.magenta),
        CONCLUIDA(R.string.situacao_concluida, R.color.green),
        NAO_CONCLUIDA(R.string.situacao_nao_concluida, R.color.orange),
        CANCELADA(R.string.situacao_nao_concluida, R.color.red),
        EXPIRADA(R.string.situacao_expirada, R.color.brown);

        public final int  stringID;
        public final int  color;

        Situacao(final int stringID, final int color) {
            this.stringID = stringID;
            this.color = color;
        }
    }

    /**
     * Foreign field: ORMLite stores only the referenced Dominio's id in this row, so a loaded
     * Dominio has just its id filled unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private Dominio    dominio;
    @DatabaseField
    private Integer    checkInRadius;
    @DatabaseField
    private Integer    checkOutRadius;
    @DatabaseField
    private Long       dataExpiracao;
    @DatabaseField
    private String     userId;
    /**
     * Primary key is supplied by the caller, not generated by the database; equals and hashCode
     * depend on it, so it must be non-null before either is used.
     */
    @DatabaseField(id = true)
    private Long       id;
    /**
     * Long.MAX_VALUE holds only for objects made by the no-argument constructor and never given a
     * value; the full constructor overwrites it, even with null.
     */
    @DatabaseField
    private Long       sequencia = Long.MAX_VALUE;
    @DatabaseField
    private Situacao   situacao;
    @DatabaseField
    private Long       checkIn;
    @DatabaseField
    private Long       checkOut;
    @DatabaseField
    private String     metadata;
    /**
     * Not a column: cache of the parsed metadata JSON, filled by getMetadados.
     */
    private Metadados  metadados;
    @DatabaseField
    private String     alvo;
    @DatabaseField
    private String     endereco;
    @DatabaseField
    private String     bairro;
    @DatabaseField
    private String     cidadeEstado;
    @DatabaseField
    private Double     checkInLatitude;
    @DatabaseField
    private Double     checkInLongitude;
    @DatabaseField
    private Float      checkInAccuracy;
    @DatabaseField
    private Double     checkOutLatitude;
    @DatabaseField
    private Double     checkOutLongitude;
    @DatabaseField
    private Float      checkOutAccuracy;
    @DatabaseField
    private Double     latitude;
    @DatabaseField
    private Double     longitude;
    /**
     * Starts false, and setSituacao sets it back to false on every situation change.
     */
    @DatabaseField
    private Boolean    sinalizada = false;
    @DatabaseField
    private String     pesquisa;
    @DatabaseField
    private String     orientacoes;
    @DatabaseField
    private String     observacoes;
    @DatabaseField
    private String     observacoesLivre;
    @DatabaseField
    private String     extras;
    /**
     * Filled by ORMLite from Resposta rows whose foreign field points at this task; on instances
     * built in code it stays null until setRespostas is called.
     */
    @ForeignCollectionField
    private Collection<Resposta> respostas;
    @DatabaseField(foreign = true)
    private Formulario formulario;

    /**
     * No-argument constructor that ORMLite uses to create an instance before it fills the fields
     * by reflection.
     */
    public Tarefa() {
    }

    /**
     * Sets the core fields only; check-in and check-out data, neighborhood, city, radii, expiry
     * and domain keep their defaults.
     */
    public Tarefa(final Long id,
                  final Long sequencia,
                  final Situacao situacao,
                  final String userId,
                  final String metadata,
                  final String alvo,
                  final String endereco,
                  final Double latitude,
                  final Double longitude,
                  final Formulario formulario) {
        this.id = id;
        this.sequencia = sequencia;
        this.situacao = situacao;
        this.userId = userId;
        this.metadata = metadata;
        this.alvo = alvo;
        this.endereco = endereco;
        this.latitude = latitude;
        this.longitude = longitude;
        this.formulario = formulario;
    }

    public Long getDataExpiracao() {
        return dataExpiracao;
    }

    public void setDataExpiracao(Long dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

    public Dominio getDominio() {
        return dominio;
    }

    public void setDominio(Dominio dominio) {
        this.dominio = dominio;
    }

    public Integer getCheckInRadius() {
        return checkInRadius;
    }

    public void setCheckInRadius(Integer checkInRadius) {
        this.checkInRadius = checkInRadius;
    }

    public Integer getCheckOutRadius() {
        return checkOutRadius;
    }

    public void setCheckOutRadius(Integer checkOutRadius) {
        this.checkOutRadius = checkOutRadius;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSequencia() {
        return sequencia;
    }

    public void setSequencia(Long sequencia) {
        this.sequencia = sequencia;
    }

    public Situacao getSituacao() {
        return situacao;
    }

    /**
     * A new situation always clears sinalizada, so a caller that wants the flag set must call
     * setSinalizada after this.
     */
    public void setSituacao(Situacao situacao) {
        this.situacao = situacao;
        this.sinalizada = false;
    }

    public Long getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(Long checkIn) {
        this.checkIn = checkIn;
    }

    public Long getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(Long checkOut) {
        this.checkOut = checkOut;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Parses the metadata string with Gson on the first call and returns the cached object
     * afterward; returns null while metadata is null. Example: metadata {"tabelaDefault":3} yields
     * a Metadados with tabelaDefault 3 and its lists and set null.
     */
    public Metadados getMetadados() {
        if (metadados == null && this.metadata != null) {
            metadados = new Gson().fromJson(this.metadata, Metadados.class);
        }
        return metadados;
    }

    public String getAlvo() {
        return alvo;
    }

    public void setAlvo(String alvo) {
        this.alvo = alvo;
    }

    public String getPesquisa() {
        return pesquisa;
    }

    public void setPesquisa(String pesquisa) {
        this.pesquisa = pesquisa;
    }

    public String getOrientacoes() {
        return orientacoes;
    }

    public void setOrientacoes(String orientacoes) {
        this.orientacoes = orientacoes;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidadeEstado() {
        return cidadeEstado;
    }

    public void setCidadeEstado(String cidadeEstado) {
        this.cidadeEstado = cidadeEstado;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Formulario getFormulario() {
        return formulario;
    }

    public void setFormulario(Formulario formulario) {
        this.formulario = formulario;
    }

    public Collection<Resposta> getRespostas() {
        return respostas;
    }

    public void setRespostas(Collection<Resposta> respostas) {
        this.respostas = respostas;
    }

    /**
     * Stores both coordinates together, because getCheckInPosition returns a point only when both
     * are non-null.
     */
    public void setCheckInPosition(final Double checkInLatitude, final Double checkInLongitude) {
        this.checkInLatitude = checkInLatitude;
        this.checkInLongitude = checkInLongitude;
    }

    public String getObservacoesLivre() {
        return observacoesLivre;
    }

    public void setObservacoesLivre(String observacoesLivre) {
        this.observacoesLivre = observacoesLivre;
    }

    /**
     * Returns null when either coordinate is missing, so callers must check for null before using
     * the point.
     */
    public LatLng getCheckInPosition() {
        if (checkInLatitude != null && checkInLongitude != null)
            return new LatLng(checkInLatitude, checkInLongitude);

        return null;
    }

    public Float getCheckInAccuracy() {
        return checkInAccuracy;
    }

    public void setCheckInAccuracy(Float checkInAccuracy) {
        this.checkInAccuracy = checkInAccuracy;
    }

    public void setCheckOutPosition(final Double checkOutLatitude, final Double checkOutLongitude) {
        this.checkOutLatitude = checkOutLatitude;
        this.checkOutLongitude = checkOutLongitude;
    }

    /**
     * Same rule as getCheckInPosition: null unless both check-out coordinates are set.
     */
    public LatLng getCheckOutPosition() {
        if (checkOutLatitude != null && checkOutLongitude != null)
            return new LatLng(checkOutLatitude, checkOutLongitude);

        return null;
    }

    public Float getCheckOutAccuracy() {
        return checkOutAccuracy;
    }

    public void setCheckOutAccuracy(Float checkOutAccuracy) {
        this.checkOutAccuracy = checkOutAccuracy;
    }

    /**
     * Cluster position on the map; latitude and longitude are unboxed here, so a task missing
     * either one throws NullPointerException.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    public Boolean getSinalizada() {
        return sinalizada;
    }

    public void setSinalizada(Boolean sinalizada) {
        this.sinalizada = sinalizada;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Tarefa tarefa = (Tarefa) o;

        return id.equals(tarefa.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    /**
     * Shape of the metadata JSON; Gson fills these public fields by matching JSON keys to field
     * names and leaves absent keys null.
     */
    public static class Metadados {
        public ArrayList<Long> tabelas;
        public Long            tabelaDefault;
        public ArrayList<Long> familias;
        public ArrayList<Long> produtos;
        public HashSet<Long>   produtosObrigatorios;
    }
}
