/*
 * Stand-in for the company's mothership server (tests and local runs only): an HTTPS server on
 * loopback that speaks the app's protocol (as LoginTask and MothershipService call it) over a MothershipState. Its
 * certificate (mothership.p12, for localhost) is signed by the CA the app ships as
 * assets/syvinix.crt.
 */
package br.com.syvinix.mothership;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Routes: POST /login/mobile, POST /sync/up/{userId}, POST /sync/down/{userId}, PUT
 * /arquivo/{nome}, GET /anexo/{id}, GET /produto/{id}/imagem. Replies are
 * {"response":{"status":..,"data":..}}, status -1 with a message when refused.
 */
public class MothershipServer {

    public static final int PORT = 18443;
    private static final char[] SENHA_KEYSTORE = "mothership".toCharArray();

    private final Gson gson = new Gson();
    private final MothershipState state;
    private HttpsServer server;
    private ExecutorService executor;

    public MothershipServer() {
        this(new MothershipState());
    }

    public MothershipServer(MothershipState state) {
        this.state = state;
    }

    public static void main(String[] args) throws Exception {
        new MothershipServer().start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Mothership stand-in on https://localhost:" + (args.length > 0 ? args[0] : PORT));
    }

    /**
     * Listens on loopback at that port; returns this for chaining.
     */
    public MothershipServer start(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("mothership.p12")) {
            keyStore.load(in, SENHA_KEYSTORE);
        }
        // The JDK's own TLS, also where a test has put another provider (e.g. Conscrypt) first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, SENHA_KEYSTORE);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The server's state, whose plain accessors tests read.
     */
    public MothershipState getState() {
        return state;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] path = ex.getRequestURI().getRawPath().substring(1).split("/");
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.length == 2 && path[0].equals("anexo")) {
                bytes(ex, state.anexo(path[1]));
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("produto") && path[2].equals("imagem")) {
                bytes(ex, state.imagem(path[1]));
            } else if (method.equals("PUT") && path.length == 2 && path[0].equals("arquivo")) {
                state.addArquivo(URLDecoder.decode(path[1], StandardCharsets.UTF_8), ex.getRequestBody().readAllBytes());
                json(ex, 0, null);
            } else if (method.equals("POST") && path.length == 2 && path[0].equals("login") && path[1].equals("mobile")) {
                login(ex, body(ex, "mLogIn"));
            } else if (method.equals("POST") && path.length == 3 && path[0].equals("sync") && path[1].equals("up")) {
                syncUp(ex, path[2], body(ex, "mSyncUp"));
            } else if (method.equals("POST") && path.length == 3 && path[0].equals("sync") && path[1].equals("down")) {
                JsonObject data = body(ex, "mSyncDown");
                if (state.hasUser(path[2])) {
                    json(ex, 0, state.syncDown(path[2], data));
                } else {
                    json(ex, -1, new JsonPrimitive("Usuário desconhecido"));
                }
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, -1, new JsonPrimitive("Requisição inválida"));
        } finally {
            ex.close();
        }
    }

    /**
     * The "data" of a MothershipRequest body, which must name the route's operation.
     */
    private JsonObject body(HttpExchange ex, String operacao) throws IOException {
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!req.has("operationType") || !operacao.equals(req.get("operationType").getAsString())) {
            throw new IllegalArgumentException("operationType " + req.get("operationType") + " em vez de " + operacao);
        }
        JsonElement data = req.get("data");
        return data == null || data.isJsonNull() ? new JsonObject() : data.getAsJsonObject();
    }

    private void login(HttpExchange ex, JsonObject data) throws IOException {
        JsonObject user = state.login(str(data, "username"), str(data, "dominio"), str(data, "password"), str(data, "token"));
        if (user == null) {
            json(ex, -1, new JsonPrimitive("Usuário ou senha inválidos"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("user", user.get("username").getAsString() + "@" + user.get("dominio").getAsString());
        reply.addProperty("userId", user.get("id").getAsString());
        reply.add("updateInterval", user.get("updateInterval"));
        reply.add("wifiOnly", user.get("wifiOnly"));
        json(ex, 0, reply);
    }

    private void syncUp(HttpExchange ex, String userId, JsonObject data) throws IOException {
        if (!state.hasUser(userId)) {
            json(ex, -1, new JsonPrimitive("Usuário desconhecido"));
            return;
        }
        if (data.has("token") && !data.get("token").isJsonNull()) {
            state.setToken(userId, data.get("token").getAsString());
        }
        if (data.has("tarefas")) {
            for (JsonElement t : data.getAsJsonArray("tarefas")) {
                state.applyTarefa(userId, t.getAsJsonObject());
            }
        }
        if (data.has("respostas")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("respostas").entrySet()) {
                state.applyRespostas(userId, Long.parseLong(e.getKey()), e.getValue().getAsJsonArray());
            }
        }
        if (data.has("tracks")) {
            state.addTracks(userId, data.getAsJsonArray("tracks"));
        }
        json(ex, 0, null);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private void json(HttpExchange ex, int status, JsonElement data) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        if (data != null) {
            response.add("data", data);
        }
        JsonObject envelope = new JsonObject();
        envelope.add("response", response);
        byte[] out = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void bytes(HttpExchange ex, byte[] conteudo) throws IOException {
        if (conteudo == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, conteudo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(conteudo);
        }
    }
}
