// Stand-in for the library's ad servers (an ad service that can't be had here): a small HTTP server on
// 127.0.0.1 that answers each request from a JSON data file.
package stubs.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdServer {

    private static final String DEFAULT_DATA = "adserver.json";
    private static final String RESOURCE_PREFIX = "resource:";

    private final JSONObject routes;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<String> requests = new ArrayList<String>();

    private AdServer(JSONObject routes) throws IOException {
        this.routes = routes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "adserver-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server answering from {@code data}: null for the bundled adserver.json, else a file
     * path on disk, else a classpath resource. Every http(s) URL of this JVM is routed to it.
     */
    public static AdServer start(String data) {
        try {
            String name = data == null ? DEFAULT_DATA : data;
            byte[] bytes;
            File file = new File(name);
            if (data != null && file.isFile()) {
                bytes = Files.readAllBytes(file.toPath());
            } else {
                bytes = readResource(name);
                if (bytes == null) {
                    throw new IllegalArgumentException("no ad server data: " + name);
                }
            }
            JSONObject routes = (JSONObject) new JSONTokener(new String(bytes, StandardCharsets.UTF_8)).nextValue();
            AdServer adServer = new AdServer(routes);
            Routing.install(adServer.getPort());
            return adServer;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The requests received so far, each as host/path?query, in arrival order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String target = exchange.getRequestURI().getRawPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (requests) {
                requests.add(query != null ? target + "?" + query : target);
            }
            Object answer = findAnswer(routes.optJSONObject(target), query);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body;
            String contentType;
            if (answer instanceof String && ((String) answer).startsWith(RESOURCE_PREFIX)) {
                String name = ((String) answer).substring(RESOURCE_PREFIX.length());
                body = readResource(name);
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                contentType = URLConnection.guessContentTypeFromName(name);
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
            } else if (answer instanceof String) {
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                contentType = "text/html; charset=utf-8";
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The answer a route gives for the query, or null when it has none. */
    private static Object findAnswer(JSONObject route, String query) {
        if (route == null) {
            return null;
        }
        if (route.has("answer")) {
            return route.opt("answer");
        }
        String value = queryParameter(query, route.optString("key"));
        JSONObject answers = route.optJSONObject("answers");
        if (value != null && answers != null && answers.has(value)) {
            return answers.opt(value);
        }
        return route.opt("default");
    }

    private static String queryParameter(String query, String key) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (name.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readResource(String name) throws IOException {
        String path = name.startsWith("/") ? name.substring(1) : name;
        ClassLoader loader = AdServer.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
