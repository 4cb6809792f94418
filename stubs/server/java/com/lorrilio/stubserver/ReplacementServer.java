/*
 * Stand-in: the replacement for the app's API server, which can't be had. A plain Java program on
 * the JDK's HTTP server that computes every answer from the request and the catalogue data file
 * (stubs/server/catalog.json). /api/v1/... is served by V1Api, /v2/... by V2Api, /files/... are
 * the small audio and image files in stubs/server/files. Several parts may share a prefix: the
 * first that knows the path answers.
 */
package com.lorrilio.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReplacementServer {

    /** A part of the API: answers one request, or returns false when the path is not its own. */
    public interface Api {
        boolean handle(Request request) throws IOException;
    }

    /** One request: method, path below the API's prefix, query and form parameters, body. */
    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange, String path) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = path;
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void sendJson(int status, Object json) throws IOException {
            send(status, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private final JsonObject catalog;
    private final Path files;
    private final List<Map.Entry<String, Api>> apis = new ArrayList<>();
    private HttpServer http;

    public ReplacementServer(Path dataDir) throws IOException {
        catalog = JsonParser.parseString(Files.readString(dataDir.resolve("catalog.json"))).getAsJsonObject();
        files = dataDir.resolve("files");
    }

    public JsonObject catalog() {
        return catalog;
    }

    public ReplacementServer register(String prefix, Api api) {
        apis.add(Map.entry(prefix, api));
        return this;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Serves the same API over HTTPS with the key in a PKCS12 key store (made with keytool at build time). */
    public void startHttps(int port, String keystore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::dispatch);
        https.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Request request;
            if (path.startsWith("/files/")) {
                Path file = files.resolve(path.substring("/files/".length())).normalize();
                request = new Request(exchange, path);
                if (file.startsWith(files) && Files.isRegularFile(file)) {
                    request.send(200, Files.probeContentType(file) == null ? "application/octet-stream"
                            : Files.probeContentType(file), Files.readAllBytes(file));
                } else {
                    request.send(404, "text/plain", new byte[0]);
                }
                return;
            }
            request = null;
            for (Map.Entry<String, Api> api : apis) {
                if (path.startsWith(api.getKey())) {
                    if (request == null) {
                        request = new Request(exchange, path.substring(api.getKey().length()));
                    }
                    if (api.getValue().handle(request)) {
                        return;
                    }
                }
            }
            exchange.sendResponseHeaders(404, -1);
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** Starts the server on the data in stubs/server: java ... ReplacementServer [port]; with
     *  -Dstubserver.keystore=FILE (and -Dstubserver.keystorePassword) also HTTPS on 443. */
    public static void main(String[] args) throws Exception {
        ReplacementServer server = new ReplacementServer(Paths.get(System.getProperty("stubserver.data", "stubs/server")));
        server.register("/api/v1/", new V1Api(server))
                .register("/v2/", new V2Api(server))
                .register("/v2/", new V2BrowseApi(server))
                .register("/v2/", new V2PlayerApi(server))
                .register("/v2/", new V2AccountApi(server));
        String keystore = System.getProperty("stubserver.keystore");
        if (keystore != null && !keystore.isEmpty()) {
            // before plain HTTP: the starters wait for port 80 only
            server.startHttps(Integer.getInteger("stubserver.httpsPort", 443), keystore,
                    System.getProperty("stubserver.keystorePassword", "changeit").toCharArray());
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("replacement server listening");
        if (Boolean.getBoolean("stubserver.exitWithParent")) {
            // started by the tests or the start command: ends when they close its standard input
            while (System.in.read() >= 0) {
                // ignore input
            }
            System.exit(0);
        }
    }
}
