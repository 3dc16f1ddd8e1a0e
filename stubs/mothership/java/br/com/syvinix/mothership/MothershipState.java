/*
 * Stand-in for the company's mothership server (tests and local runs only): its in-memory state,
 * seeded from seed.json beside this class, and the rules that log a user in and apply and answer a
 * device's sync. The JSON shapes are the ones the app's adapters (adapter/type) read and write.
 */
package br.com.syvinix.mothership;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything the server knows. All public methods are synchronized, so the HTTP threads and a test
 * see one consistent state.
 */
public class MothershipState {

    /**
     * Catalog lists sent down by name, in the SyncDownResponse field names.
     */
    static final String[] CATALOGO = {"dominios", "formularios", "marcas", "produtos", "tabelas", "precos"};

    /**
     * The task fields a device reports (TarefaJsonAdapter.serialize); it can change no other.
     */
    static final String[] CAMPOS_DO_APARELHO = {"situacao", "observacoes", "observacoesLivre", "checkIn", "checkInLatitude",
            "checkInLongitude", "checkInAccuracy", "checkOut", "checkOutLatitude", "checkOutLongitude", "checkOutAccuracy"};

    private final Map<String, JsonObject> usuarios = new LinkedHashMap<>();
    private final Map<String, JsonArray> catalogo = new HashMap<>();
    /**
     * Time the catalog last changed; a device whose sync time is older gets it again.
     */
    private final long catalogoTime;
    /**
     * Tasks in the shape TarefaJsonAdapter reads, without their answers.
     */
    private final Map<Long, JsonObject> tarefas = new TreeMap<>();
    /**
     * Task id to answers, keyed "itemId:indiceGrupo:indiceItem[:produtoId]" as Resposta ids are.
     */
    private final Map<Long, Map<String, JsonObject>> respostas = new HashMap<>();
    private final Map<String, byte[]> anexos = new HashMap<>();
    private final Map<String, byte[]> imagens = new HashMap<>();
    private final Map<String, byte[]> arquivos = new LinkedHashMap<>();
    private final List<JsonObject> tracks = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Integer> recebidos = new HashMap<>();

    public MothershipState() {
        JsonObject seed;
        try (InputStream in = getClass().getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("anexos").entrySet()) {
                anexos.put(e.getKey(), resource(e.getValue().getAsString()));
            }
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("imagens").entrySet()) {
                imagens.put(e.getKey(), resource(e.getValue().getAsString()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
        for (JsonElement u : seed.getAsJsonArray("usuarios")) {
            usuarios.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
        }
        for (String nome : CATALOGO) {
            catalogo.put(nome, seed.getAsJsonArray(nome));
        }
        for (JsonElement t : seed.getAsJsonArray("tarefas")) {
            JsonObject tarefa = t.getAsJsonObject();
            JsonElement lista = tarefa.remove("respostas");
            tarefas.put(tarefa.get("id").getAsLong(), tarefa);
            if (lista != null) {
                putRespostas(tarefa.get("id").getAsLong(), lista.getAsJsonArray(), false);
            }
        }
        catalogoTime = System.currentTimeMillis();
    }

    private byte[] resource(String name) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Finds the user of "username" at "dominio" with that password; null when any part is wrong.
     */
    public synchronized JsonObject login(String username, String dominio, String password, String token) {
        for (JsonObject u : usuarios.values()) {
            if (u.get("username").getAsString().equals(username) && u.get("dominio").getAsString().equals(dominio)
                    && u.get("password").getAsString().equals(password)) {
                if (token != null) {
                    tokens.put(u.get("id").getAsString(), token);
                }
                return u;
            }
        }
        return null;
    }

    public synchronized boolean hasUser(String userId) {
        return userId != null && usuarios.containsKey(userId);
    }

    /**
     * Applies a task the device changed (TarefaJsonAdapter.serialize shape). Only the user's own
     * tasks are taken; returns whether it was.
     */
    public synchronized boolean applyTarefa(String userId, JsonObject enviada) {
        JsonObject tarefa = enviada.has("id") ? tarefas.get(enviada.get("id").getAsLong()) : null;
        if (tarefa == null || !tarefa.get("userId").getAsString().equals(userId)) {
            return false;
        }
        for (String campo : CAMPOS_DO_APARELHO) {
            if (enviada.has(campo) && !enviada.get(campo).isJsonNull()) {
                tarefa.add(campo, enviada.get(campo));
            }
        }
        count("tarefas", 1);
        return true;
    }

    /**
     * Makes these answers (RespostaJsonAdapter shape) the whole answer set of one of the user's
     * tasks, so answers the device deleted go too.
     */
    public synchronized boolean applyRespostas(String userId, long tarefaId, JsonArray lista) {
        JsonObject tarefa = tarefas.get(tarefaId);
        if (tarefa == null || !tarefa.get("userId").getAsString().equals(userId)) {
            return false;
        }
        putRespostas(tarefaId, lista, true);
        count("respostas", lista.size());
        return true;
    }

    private void putRespostas(long tarefaId, JsonArray lista, boolean replace) {
        Map<String, JsonObject> map = respostas.computeIfAbsent(tarefaId, k -> new TreeMap<>());
        if (replace) {
            map.clear();
        }
        for (JsonElement r : lista) {
            JsonObject resposta = r.getAsJsonObject();
            map.put(respostaKey(resposta), resposta);
        }
    }

    /**
     * The answer's key as Resposta.makeId builds it after the task id; a missing part reads "null".
     */
    static String respostaKey(JsonObject r) {
        String key = r.get("itemId") + ":" + r.get("indiceGrupo") + ":" + r.get("indiceItem");
        JsonElement produto = r.get("produtoId");
        return (produto == null || produto.isJsonNull() || produto.getAsLong() == 0) ? key : key + ":" + produto;
    }

    public synchronized void addArquivo(String nome, byte[] conteudo) {
        arquivos.put(nome, conteudo);
        count("arquivos", 1);
    }

    public synchronized void addTracks(String userId, JsonArray lista) {
        for (JsonElement t : lista) {
            JsonObject track = t.getAsJsonObject().deepCopy();
            track.addProperty("userId", userId);
            tracks.add(track);
        }
        count("tracks", lista.size());
    }

    public synchronized void setToken(String userId, String token) {
        tokens.put(userId, token);
        count("token", 1);
    }

    private void count(String tipo, int n) {
        recebidos.merge(tipo, n, Integer::sum);
    }

    /**
     * What the device lacks (SyncFastRequest in, SyncDownResponse out): the catalog when the
     * device's time is absent or older than the catalog's, and the user's tasks (with their
     * answers) that the device lacks or holds at another status or check-in.
     */
    public synchronized JsonObject syncDown(String userId, JsonObject fast) {
        Map<Long, String> local = new HashMap<>();
        if (fast != null && fast.has("situacaoMap") && fast.get("situacaoMap").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : fast.getAsJsonObject("situacaoMap").entrySet()) {
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    local.put(id.getAsLong(), e.getKey());
                }
            }
        }
        Map<Long, Long> checkIns = new HashMap<>();
        if (fast != null && fast.has("checkInMap") && fast.get("checkInMap").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : fast.getAsJsonObject("checkInMap").entrySet()) {
                checkIns.put(Long.valueOf(e.getKey()), e.getValue().getAsLong());
            }
        }
        JsonElement time = fast == null ? null : fast.get("time");
        boolean catalogoNovo = time == null || time.isJsonNull() || time.getAsLong() < catalogoTime;

        JsonObject down = new JsonObject();
        down.addProperty("time", System.currentTimeMillis());
        for (String nome : CATALOGO) {
            if (catalogoNovo) {
                down.add(nome, catalogo.get(nome).deepCopy());
            }
        }
        JsonArray lista = new JsonArray();
        for (JsonObject tarefa : tarefas.values()) {
            long id = tarefa.get("id").getAsLong();
            // A check-in counts only where both sides hold one: the app doesn't read it back.
            boolean outroCheckIn = checkIns.containsKey(id) && tarefa.has("checkIn")
                    && tarefa.get("checkIn").getAsLong() != checkIns.get(id);
            if (tarefa.get("userId").getAsString().equals(userId)
                    && (outroCheckIn || !tarefa.get("situacao").getAsString().equals(local.get(id)))) {
                JsonObject copia = tarefa.deepCopy();
                if (!respostas.getOrDefault(id, Map.of()).isEmpty()) {
                    JsonArray rs = new JsonArray();
                    respostas.get(id).values().forEach(r -> rs.add(r.deepCopy()));
                    copia.add("respostas", rs);
                }
                lista.add(copia);
            }
        }
        down.add("tarefas", lista);
        return down;
    }

    public synchronized byte[] anexo(String id) {
        return anexos.get(id);
    }

    public synchronized byte[] imagem(String produtoId) {
        return imagens.get(produtoId);
    }

    /* Plain accessors for tests. */

    public synchronized String situacao(long tarefaId) {
        JsonObject t = tarefas.get(tarefaId);
        return t == null ? null : t.get("situacao").getAsString();
    }

    /**
     * A copy of the task as the server holds it (answers apart).
     */
    public synchronized JsonObject tarefa(long tarefaId) {
        JsonObject t = tarefas.get(tarefaId);
        return t == null ? null : t.deepCopy();
    }

    /**
     * The task's answers: key "itemId:indiceGrupo:indiceItem[:produtoId]" to valor.
     */
    public synchronized Map<String, String> respostas(long tarefaId) {
        Map<String, String> map = new TreeMap<>();
        respostas.getOrDefault(tarefaId, Map.of()).forEach((k, r) ->
                map.put(k, r.get("valor") == null || r.get("valor").isJsonNull() ? null : r.get("valor").getAsString()));
        return map;
    }

    public synchronized List<String> arquivos() {
        return new ArrayList<>(arquivos.keySet());
    }

    public synchronized byte[] arquivo(String nome) {
        return arquivos.get(nome);
    }

    public synchronized int tracks(String userId) {
        return (int) tracks.stream().filter(t -> t.get("userId").getAsString().equals(userId)).count();
    }

    public synchronized String token(String userId) {
        return tokens.get(userId);
    }

    /**
     * How many of a kind the devices have sent so far: "tarefas", "respostas", "arquivos",
     * "tracks" or "token".
     */
    public synchronized int recebidos(String tipo) {
        return recebidos.getOrDefault(tipo, 0);
    }
}
