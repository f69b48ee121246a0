// Stand-in for the news feed server: answers the app's API from newsstub/news.json on 127.0.0.1.
package newsstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app reaches this server through http.proxyHost/http.proxyPort, so request URIs are absolute;
 * only their path and query are used.
 */
public class NewsServer {

    private static final String PREFIX = "/api/v1/";

    private final HttpServer server;
    private final JsonObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private NewsServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts on 127.0.0.1; port 0 picks any free port. */
    public static NewsServer start(int port) {
        try (Reader reader = new InputStreamReader(
                NewsServer.class.getResourceAsStream("/newsstub/news.json"), StandardCharsets.UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            HttpServer server = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            NewsServer news = new NewsServer(server, data);
            server.createContext("/", news::handle);
            server.start();
            return news;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Path and query of every request so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath() == null ? "" : uri.getPath();
        String query = uri.getQuery() == null ? "" : uri.getQuery();
        requests.add(query.isEmpty() ? path : path + "?" + query);
        JsonObject answer = path.startsWith(PREFIX) ? answer(path.substring(PREFIX.length()), query) : null;
        byte[] body = (answer == null ? "{\"error\":\"not found\"}" : answer.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String rest, String query) {
        JsonArray categories = data.getAsJsonArray("categories");
        JsonObject answer = new JsonObject();
        if (rest.equals("main/init") || rest.equals("main/filters")) {
            Map<String, Set<String>> chosen = rest.equals("main/init") ? null : parseFilters(query);
            JsonArray list = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                String topics = text(c, "topics");
                if (chosen == null || topics.isEmpty()
                        || chosen.getOrDefault(topics, Collections.<String>emptySet()).contains(text(c, "name"))) {
                    list.add(c.deepCopy());
                }
            }
            answer.add("categories", list);
            answer.add("message", data.get("message").deepCopy());
            return answer;
        }
        if (rest.equals("main/topics")) {
            JsonArray topics = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("topics")) {
                JsonObject t = e.getAsJsonObject();
                JsonObject topic = new JsonObject();
                topic.addProperty("name", text(t, "name"));
                topic.addProperty("completeName", text(t, "completeName"));
                JsonArray list = new JsonArray();
                for (JsonElement c : categories) {
                    if (text(c.getAsJsonObject(), "topics").equals(text(t, "name"))) {
                        list.add(c.deepCopy());
                    }
                }
                topic.add("categories", list);
                topics.add(topic);
            }
            answer.add("topics", topics);
            return answer;
        }
        // A category feed: its url is the path plus any query parameters other than limit.
        int limit = Integer.MAX_VALUE;
        List<String> params = new ArrayList<>();
        for (String p : query.split("&")) {
            if (p.startsWith("limit=")) {
                try {
                    limit = Math.max(0, Integer.parseInt(p.substring(6).trim()));
                } catch (NumberFormatException ignored) {
                    // a bad limit means all items
                }
            } else if (!p.isEmpty()) {
                params.add(p);
            }
        }
        String url = params.isEmpty() ? rest : rest + "?" + String.join("&", params);
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "url").equals(url)) {
                JsonArray items = data.getAsJsonObject("items").getAsJsonArray(text(c, "name"));
                JsonArray list = new JsonArray();
                for (int i = 0; items != null && i < items.size() && i < limit; i++) {
                    list.add(items.get(i).deepCopy());
                }
                String type = text(c, "type");
                String key = type.equals("karikature") ? "karikaturesRestModel"
                        : type.equals("video") ? "videosRestModel" : "articlesRestModel";
                answer.add(key, list);
                return answer;
            }
        }
        return null;
    }

    /** "&politics=local,world&sports=" gives {politics=[local, world], sports=[]}. */
    private static Map<String, Set<String>> parseFilters(String query) {
        Map<String, Set<String>> chosen = new HashMap<>();
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            Set<String> names = chosen.computeIfAbsent(part.substring(0, eq).trim(), k -> new HashSet<>());
            for (String name : part.substring(eq + 1).split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        }
        return chosen;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static void main(String[] args) {
        NewsServer news = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("NewsServer listening on 127.0.0.1:" + news.port());
        System.out.println("JVM flags: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + news.port());
    }
}
