/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTPS server with its own
 * data file (stubs/backend/data.json). It runs as its own process:
 *   java -cp CLASSPATH stubbackend.StubBackend DIR PORT KEYSTORE [PORT KEYSTORE ...]
 * and serves the same answers on each port, under that port's certificate (a PKCS12 key store in
 * DIR whose password is the data file's "keyPassword").
 *   GET /api/random                       the settings: app settings, countries and all servers
 *   GET /api/bylocation?location=NAME     the same with only NAME's servers; needs header "token"
 *   GET /ip                               the caller's address as the first word of the body
 */
package stubbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {
    private final JsonObject data;

    private StubBackend(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        JsonObject data = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
        StubBackend backend = new StubBackend(data);
        char[] password = data.get("keyPassword").getAsString().toCharArray();
        for (int i = 1; i + 1 < args.length; i += 2) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(dir.resolve(args[i + 1]).toFile())) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[i])), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", backend::handle);
            // Each connection has a thread of its own, so a client that never sends its request
            // (as when the app's pin check refuses the server) holds up no other.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("stub backend ready");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/ip")) {
            send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress() + " \n");
        } else if (path.equals("/api/random")) {
            send(exchange, 200, data.get("settings").toString());
        } else if (path.equals("/api/bylocation") && query != null && query.startsWith("location=")) {
            if (!data.get("token").getAsString().equals(exchange.getRequestHeaders().getFirst("token"))) {
                send(exchange, 401, "{}");
                return;
            }
            String location = URLDecoder.decode(query.substring("location=".length()), StandardCharsets.UTF_8);
            JsonObject settings = data.get("settings").deepCopy().getAsJsonObject();
            JsonArray servers = new JsonArray();
            for (JsonElement server : settings.getAsJsonArray("servers")) {
                if (server.getAsJsonObject().get("country").getAsString().equals(location)) {
                    servers.add(server);
                }
            }
            settings.add("servers", servers);
            send(exchange, 200, settings.toString());
        } else {
            send(exchange, 404, "{}");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
