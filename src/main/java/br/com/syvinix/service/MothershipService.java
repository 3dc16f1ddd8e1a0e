package br.com.syvinix.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import br.com.syvinix.R;
import br.com.syvinix.adapter.type.DateJsonAdapter;
import br.com.syvinix.adapter.type.DominioItemJsonAdapter;
import br.com.syvinix.adapter.type.DominioJsonAdapter;
import br.com.syvinix.adapter.type.FormularioItemJsonAdapter;
import br.com.syvinix.adapter.type.ProdutoJsonAdapter;
import br.com.syvinix.adapter.type.ProdutoMarcaJsonAdapter;
import br.com.syvinix.adapter.type.ProdutoPrecoJsonAdapter;
import br.com.syvinix.adapter.type.ProdutoTabelaJsonAdapter;
import br.com.syvinix.adapter.type.RespostaJsonAdapter;
import br.com.syvinix.adapter.type.TarefaJsonAdapter;
import br.com.syvinix.adapter.type.TrackJsonAdapter;
import br.com.syvinix.model.Anexo;
import br.com.syvinix.model.Dominio;
import br.com.syvinix.model.DominioItem;
import br.com.syvinix.model.Formulario;
import br.com.syvinix.model.FormularioGrupo;
import br.com.syvinix.model.FormularioItem;
import br.com.syvinix.model.Produto;
import br.com.syvinix.model.ProdutoMarca;
import br.com.syvinix.model.ProdutoPreco;
import br.com.syvinix.model.ProdutoTabela;
import br.com.syvinix.model.Resposta;
import br.com.syvinix.model.Tarefa;
import br.com.syvinix.model.Track;
import br.com.syvinix.service.request.MothershipRequest;
import br.com.syvinix.service.request.SyncFastRequest;
import br.com.syvinix.service.request.SyncUpRequest;
import br.com.syvinix.service.response.SyncDownResponse;
import br.com.syvinix.util.Constants;
import br.com.syvinix.util.DatabaseHelper;
import br.com.syvinix.util.OkHttpsClient;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Talks to the mothership off the main thread, one intent at a time. "ACTION_UPDATE_LOCATION"
 * stores the fix in extra "LOCATION" as a Track; "ACTION_SYNC" sends up what the device changed
 * and saves what it lacks (the calls are in SyncService below), then broadcasts
 * "ACTION_BROADCAST" locally so the screens reload.
 */
public class MothershipService extends IntentService {
    private static final String TAG = MothershipService.class.getSimpleName();
    private DatabaseHelper helper;
    private SharedPreferences preferences;

    public MothershipService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        preferences = getSharedPreferences(Constants.PREF_NAME, MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        helper = null;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if ("ACTION_UPDATE_LOCATION".equals(intent.getAction())) {
            try {
                updateLocation((Location) intent.getParcelableExtra("LOCATION"));
            } finally {
                // Releases the wake lock of an intent that LocationWakefulReceiver started; others have none.
                LocationWakefulReceiver.completeWakefulIntent(intent);
            }
        } else if ("ACTION_SYNC".equals(intent.getAction())) {
            sync();
        }
    }

    /**
     * Keeps a fix of a signed-in user as a Track. A fix not newer than the last one kept is the same
     * fix handed on twice (a check-in sends the last known one), so it is dropped.
     */
    private void updateLocation(Location location) {
        if (location == null || preferences.getString(Constants.PREF_USER_ID, null) == null) return;
        if (preferences.contains(Constants.PROPERTY_LAST_TRACK_TIME)
                && location.getTime() <= preferences.getLong(Constants.PROPERTY_LAST_TRACK_TIME, 0)) return;
        try {
            helper.getTrackDao().create(new Track(location));
            preferences.edit().putLong(Constants.PROPERTY_LAST_TRACK_TIME, location.getTime()).commit();
        } catch (SQLException e) {
            Log.e(TAG, "Track not stored", e);
        }
    }

    /**
     * Nothing without a user, nor off Wi-Fi when the user's settings ask for Wi-Fi only. Any failure
     * ends the sync where it stands; what was already acknowledged stays marked as sent.
     */
    private void sync() {
        final String userId = preferences.getString(Constants.PREF_USER_ID, null);
        if (userId == null || (preferences.getBoolean(Constants.PREF_WIFI_ONLY, false) && !isWifi())) return;

        Gson gson = createGson();
        SyncService service = new RestAdapter.Builder()
                .setEndpoint(getString(R.string.constant_endpoint))
                .setClient(new OkClient(OkHttpsClient.create(this)))
                .setConverter(new GsonConverter(gson))
                .build().create(SyncService.class);
        try {
            syncUp(service, userId);
            final SyncDownResponse down = gson.fromJson(data(service.down(userId,
                    new MothershipRequest<>(MothershipRequest.OperationType.mSyncDown, buildSyncFastRequest(userId)))),
                    SyncDownResponse.class);
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    save(down);
                    return null;
                }
            });
            fetchFiles(service, down);

            // A logoff during the sync must not leave this user's time for the next one.
            if (!userId.equals(preferences.getString(Constants.PREF_USER_ID, null))) return;
            SharedPreferences.Editor editor = preferences.edit();
            if (down.time != null) editor.putLong(Constants.PROPERTY_TIME, down.time);
            editor.putLong(Constants.PROPERTY_LAST_SYNC, new Date().getTime()).commit();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BROADCAST"));
        } catch (Exception e) {
            Log.e(TAG, "Sync failed", e);
        }
    }

    /**
     * One Gson for the mothership's JSON, each adapter of adapter/type registered for its type.
     */
    private static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonAdapter())
                .registerTypeAdapter(Dominio.class, new DominioJsonAdapter())
                .registerTypeAdapter(DominioItem.class, new DominioItemJsonAdapter())
                .registerTypeAdapter(FormularioItem.class, new FormularioItemJsonAdapter())
                .registerTypeAdapter(Produto.class, new ProdutoJsonAdapter())
                .registerTypeAdapter(ProdutoMarca.class, new ProdutoMarcaJsonAdapter())
                .registerTypeAdapter(ProdutoPreco.class, new ProdutoPrecoJsonAdapter())
                .registerTypeAdapter(ProdutoTabela.class, new ProdutoTabelaJsonAdapter())
                .registerTypeAdapter(Resposta.class, new RespostaJsonAdapter())
                .registerTypeAdapter(Tarefa.class, new TarefaJsonAdapter())
                .registerTypeAdapter(Track.class, new TrackJsonAdapter())
                .create();
    }

    /**
     * Sends the user's tasks not yet synced ("sinalizada" false: a state change clears it) with their
     * visible answers and files, the stored tracks and a changed push token. Once the server takes
     * them, the tasks are marked synced and the tracks deleted, so none goes up again.
     */
    private void syncUp(SyncService service, String userId) throws SQLException, IOException {
        SyncUpRequest up = new SyncUpRequest();
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null && !token.equals(preferences.getString(Constants.PROPERTY_REG_ID, null))) up.token = token;

        Where<Tarefa, Long> where = helper.getTarefaDao().queryBuilder().where();
        where.and(where.eq("userId", new SelectArg(userId)), where.or(where.isNull("sinalizada"), where.eq("sinalizada", new SelectArg(false))));
        List<Tarefa> tarefas = where.query();
        if (!tarefas.isEmpty()) {
            up.tarefas = new ArrayList<>(tarefas);
            up.respostas = new TreeMap<>();
        }
        for (Tarefa tarefa : tarefas) {
            List<Resposta> respostas = new ArrayList<>();
            for (Resposta resposta : helper.getRespostaDao().queryBuilder().where().eq("tarefa_id", new SelectArg(tarefa.getId())).query()) {
                if (resposta.isTemp()) continue;
                respostas.add(resposta);
                FormularioItem.Tipo tipo = resposta.getItem() != null ? resposta.getItem().getTipo() : null;
                if ((resposta.isMedia() || tipo == FormularioItem.Tipo.FOTO_UNICA) && resposta.getValor() != null) {
                    for (String nome : resposta.getValor().split(";")) {
                        File file = new File(new File(getFilesDir(), "images"), nome);
                        if (!nome.isEmpty() && file.exists()) data(service.arquivo(nome, new TypedFile("image/jpeg", file)));
                    }
                }
            }
            up.respostas.put(tarefa.getId(), respostas);
        }
        List<Track> tracks = helper.getTrackDao().queryForAll();
        if (!tracks.isEmpty()) up.tracks = tracks;
        if (up.token == null && up.tarefas == null && up.tracks == null) return;

        data(service.up(userId, new MothershipRequest<>(MothershipRequest.OperationType.mSyncUp, up)));

        for (Tarefa tarefa : tarefas) {
            // A task changed again while this call ran keeps its flag and goes up next time.
            UpdateBuilder<Tarefa, Long> update = helper.getTarefaDao().updateBuilder();
            update.updateColumnValue("sinalizada", true).where().eq("id", new SelectArg(tarefa.getId())).and()
                    .eq("situacao", new SelectArg(tarefa.getSituacao()));
            update.update();
        }
        for (Track track : tracks) {
            helper.getTrackDao().deleteById(track.getId());
        }
        if (up.token != null) preferences.edit().putString(Constants.PROPERTY_REG_ID, up.token).commit();
    }

    /**
     * Tells the server which tasks the device holds, in which state, so it answers what is missing.
     */
    private SyncFastRequest buildSyncFastRequest(String userId) throws SQLException {
        SyncFastRequest request = new SyncFastRequest();
        request.situacaoMap = new TreeMap<>();
        request.checkInMap = new TreeMap<>();
        for (Tarefa tarefa : helper.getTarefaDao().queryBuilder().where().eq("userId", new SelectArg(userId)).query()) {
            if (tarefa.getSituacao() == null) continue;
            TreeSet<Long> ids = request.situacaoMap.get(tarefa.getSituacao().name());
            if (ids == null) request.situacaoMap.put(tarefa.getSituacao().name(), ids = new TreeSet<>());
            ids.add(tarefa.getId());
            if (tarefa.getCheckIn() != null) request.checkInMap.put(tarefa.getId(), tarefa.getCheckIn());
        }
        request.time = preferences.contains(Constants.PROPERTY_TIME) ? preferences.getLong(Constants.PROPERTY_TIME, 0) : null;
        return request;
    }

    /**
     * Saves the reply, each row tied to its parent. The nested lists are taken out before a row is
     * saved and saved on their own; tasks come in as synced, with their answers replacing the local ones.
     */
    private void save(SyncDownResponse down) throws SQLException {
        if (down.dominios != null) for (Dominio dominio : down.dominios) {
            Collection<DominioItem> items = dominio.getItems();
            dominio.setItems(null);
            helper.getDominioDao().createOrUpdate(dominio);
            if (items != null) for (DominioItem item : items) {
                item.setDominio(dominio);
                helper.getDominioItemDao().createOrUpdate(item);
            }
        }
        if (down.formularios != null) for (Formulario formulario : down.formularios) {
            Collection<FormularioGrupo> grupos = formulario.getGrupos();
            formulario.setGrupos(null);
            helper.getFormularioDao().createOrUpdate(formulario);
            if (grupos != null) for (FormularioGrupo grupo : grupos) {
                Collection<FormularioItem> items = grupo.getItems();
                grupo.setItems(null);
                grupo.setFormulario(formulario);
                helper.getFormularioGrupoDao().createOrUpdate(grupo);
                if (items != null) for (FormularioItem item : items) {
                    Collection<Anexo> anexos = item.getAnexos();
                    item.setAnexos(null);
                    item.setGrupo(grupo);
                    helper.getFormularioItemDao().createOrUpdate(item);
                    // An attachment sent again has changed, so it is fetched again.
                    if (anexos != null) for (Anexo anexo : anexos) {
                        anexo.setItem(item);
                        anexo.setFetched(false);
                        helper.getAnexoDao().createOrUpdate(anexo);
                    }
                }
            }
        }
        saveAll(helper.getProdutoMarcaDao(), down.marcas);
        saveAll(helper.getProdutoDao(), down.produtos);
        saveAll(helper.getProdutoTabelaDao(), down.tabelas);
        saveAll(helper.getProdutoPrecoDao(), down.precos);
        if (down.tarefas != null) for (Tarefa tarefa : down.tarefas) {
            Collection<Resposta> respostas = tarefa.getRespostas();
            tarefa.setRespostas(null);
            tarefa.setSinalizada(true);
            helper.getTarefaDao().createOrUpdate(tarefa);
            if (respostas == null) continue;
            DeleteBuilder<Resposta, String> delete = helper.getRespostaDao().deleteBuilder();
            delete.where().eq("tarefa_id", new SelectArg(tarefa.getId()));
            delete.delete();
            for (Resposta resposta : respostas) {
                FormularioItem item = helper.getFormularioItemDao().queryForId(resposta.getItem().getId());
                resposta.setTarefa(tarefa);
                resposta.setId(Resposta.makeId(tarefa.getId(), resposta.getItem().getId(), resposta.getIndiceGrupo(),
                        resposta.getIndiceItem(), resposta.getProduto() != null ? resposta.getProduto().getId() : null));
                resposta.setMedia(item != null && item.isMedia());
                resposta.setTemp(false);
                helper.getRespostaDao().createOrUpdate(resposta);
            }
        }
    }

    private static <T> void saveAll(Dao<T, ?> dao, Collection<T> rows) throws SQLException {
        if (rows != null) for (T row : rows) dao.createOrUpdate(row);
    }

    /**
     * Fetches every attachment not fetched yet into files/anexos/<id> and the image of each product
     * just received into files/produtos/<id>, where the forms and product lists read them.
     */
    private void fetchFiles(SyncService service, SyncDownResponse down) throws SQLException {
        Dao<Anexo, Long> anexoDao = helper.getAnexoDao();
        for (Anexo anexo : anexoDao.queryBuilder().where().isNull("fetched").or().eq("fetched", new SelectArg(false)).query()) {
            if (fetch(service, true, anexo.getId())) {
                anexo.setFetched(true);
                anexoDao.update(anexo);
            }
        }
        if (down.produtos != null) for (Produto produto : down.produtos) {
            fetch(service, false, produto.getId());
        }
    }

    /**
     * A file the server lacks (404) or that fails to arrive is skipped; false tells so.
     */
    private boolean fetch(SyncService service, boolean anexo, Long id) {
        try {
            Response response = anexo ? service.anexo(id) : service.imagem(id);
            File file = new File(new File(getFilesDir(), anexo ? "anexos" : "produtos"), id.toString());
            FileUtils.copyInputStreamToFile(response.getBody().in(), file);
            return true;
        } catch (RetrofitError | IOException e) {
            Log.w(TAG, "File not fetched: " + (anexo ? "anexo " : "produto ") + id, e);
            return false;
        }
    }

    /**
     * The "data" of a reply shaped as MothershipResponse; a negative status is a refusal whose data
     * is the server's message.
     */
    private static JsonElement data(JsonObject reply) throws IOException {
        JsonObject response = reply.getAsJsonObject("response");
        if (response.get("status").getAsInt() < 0) throw new IOException(response.get("data").getAsString());
        return response.get("data");
    }

    private boolean isWifi() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public interface SyncService {
        @POST("/sync/up/{userId}")
        JsonObject up(@Path("userId") String userId, @Body MothershipRequest<SyncUpRequest> request);

        @POST("/sync/down/{userId}")
        JsonObject down(@Path("userId") String userId, @Body MothershipRequest<SyncFastRequest> request);

        @PUT("/arquivo/{nome}")
        JsonObject arquivo(@Path("nome") String nome, @Body TypedFile file);

        @GET("/anexo/{id}")
        Response anexo(@Path("id") Long id);

        @GET("/produto/{id}/imagem")
        Response imagem(@Path("id") Long id);
    }
}
