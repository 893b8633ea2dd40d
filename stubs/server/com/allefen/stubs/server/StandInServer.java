package com.allefen.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back-end APIs: one small HTTP server on 127.0.0.1 that keeps its state in
 * memory, starting from seed.json. Each API is served under a prefix of its own, so a base URL of
 * the app is {@code baseUrl(prefix)}. Run on its own with {@code main [port]}.
 */
public class StandInServer {

    /** A request as the APIs see it: the path below the prefix cut into decoded segments. */
    public static class Call {
        public final String method;
        public final List<String> path = new ArrayList<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Call(HttpExchange exchange, String prefix) throws IOException {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String raw = exchange.getRequestURI().getRawPath().substring(prefix.length());
            // each segment is decoded on its own, since a segment may hold an encoded '/'
            for (String segment : raw.split("/")) {
                if (!segment.isEmpty()) path.add(decode(segment));
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) query.put(decode(pair), "");
                    else query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        public String segment(int index) {
            return index < path.size() ? path.get(index) : null;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        private static String decode(String s) {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        }
    }

    /** An answer: a status and a body (JSON unless a type is given). */
    public static class Answer {
        final int status;
        final byte[] body;
        final String type;

        public Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Answer json(int status, Object body) {
            String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
            return new Answer(status, text.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Answer ok(Object body) {
            return json(200, body);
        }

        public static Answer notFound() {
            return json(404, error("not found"));
        }

        public static Answer error(int status, String message) {
            return json(status, error(message));
        }

        private static JsonObject error(String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "error");
            o.addProperty("message", message);
            return o;
        }
    }

    /** One API under one prefix. */
    public interface Api {
        Answer handle(Call call) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, Api> apis = new LinkedHashMap<>();

    public StandInServer(int port) throws IOException {
        seed = loadSeed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** The seed as read at start; each API keeps what is posted in its own state. */
    public JsonObject seed() {
        return seed;
    }

    public StandInServer api(String prefix, Api api) {
        final String path = "/" + prefix + "/";
        apis.put(prefix, api);
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Answer answer;
                try {
                    answer = api.handle(new Call(exchange, path));
                } catch (Exception e) {
                    answer = Answer.error(500, String.valueOf(e));
                }
                if (answer == null) answer = Answer.notFound();
                exchange.getResponseHeaders().set("Content-Type", answer.type);
                exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        });
        return this;
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL of the API under prefix, ending in '/'. */
    public String baseUrl(String prefix) {
        return "http://127.0.0.1:" + port() + "/" + prefix + "/";
    }

    private static JsonObject loadSeed() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        CopernicoSocket copernicoSocket = new CopernicoSocket(server.port() + 1).start();
        server.api("copernico", new CopernicoApi(server, copernicoSocket));
        System.out.println("copernico socket: " + copernicoSocket.url());
        server.api(ResultsApi.PREFIX, new ResultsApi(server));
        server.api("proxy", new ProxyApi(server));
        server.api("storage", new StorageApi(server));
        server.api("virtual", new VirtualApi(server));
        server.api("profiles", new ProfileApi(server));
        for (String prefix : server.apis.keySet()) {
            System.out.println(prefix + ": " + server.baseUrl(prefix));
        }
    }
}
