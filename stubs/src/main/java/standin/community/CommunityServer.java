/*
 * Stand-in for the Bridgecore community service and for the Minecraft session server's join, built
 * from the calls CommunityApi and CommunityScreen make. Everything is kept in memory: sign-in
 * challenges, joins, bearer tokens, presets, ratings and download counts. Listens on 127.0.0.1.
 * Run: java standin.community.CommunityServer PORT   (0 picks a free port)
 */
package standin.community;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CommunityServer {
    private static final String PREFIX = "/api/bridgecore/community/v1";
    private static final String PRESETS = PREFIX + "/presets";
    private static final int PAGE_SIZE = 9;

    private record Player(String profile, String name) {}

    private record Challenge(String nonce, String name) {}

    private static final class Preset {
        final String id = UUID.randomUUID().toString();
        final long seq;
        final String title;
        final String author;
        final String owner;
        final JsonElement schema;
        final JsonObject settings;
        final Map<String, Integer> ratings = new HashMap<>(); // profile -> stars
        int downloads;

        Preset(long seq, String title, String author, String owner, JsonElement schema, JsonObject settings) {
            this.seq = seq;
            this.title = title;
            this.author = author;
            this.owner = owner;
            this.schema = schema;
            this.settings = settings;
        }

        double average() {
            return ratings.values().stream().mapToInt(Integer::intValue).average().orElse(0);
        }
    }

    /** Ends a request with an error status and no body. */
    private static final class Refused extends RuntimeException {
        final int status;

        Refused(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    private final Map<String, Challenge> challenges = new HashMap<>(); // receipt -> challenge
    private final Map<String, String> joins = new HashMap<>(); // serverId -> profile
    private final Map<String, Player> sessions = new HashMap<>(); // bearer token -> player
    private final Map<String, Preset> presets = new LinkedHashMap<>(); // id -> preset, oldest first
    private long nextSeq = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("community stand-in listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        CommunityServer state = new CommunityServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonElement reply = null;
        try {
            reply = route(exchange);
            status = reply == null ? 204 : 200;
        } catch (Refused refused) {
            status = refused.status;
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                 | NullPointerException | NumberFormatException | ClassCastException malformed) {
            status = 400;
        }
        byte[] bytes = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
        if (bytes != null) exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = null;
        if (path.startsWith(PRESETS + "/")) {
            String rest = path.substring(PRESETS.length() + 1);
            id = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
            path = PRESETS + "/{id}" + rest.substring(id.length());
        }
        switch (exchange.getRequestMethod() + " " + path) {
            case "POST /session/minecraft/join": {
                JsonObject body = body(exchange);
                // Any non-blank access token is accepted and the join is recorded without checking
                // that the token is valid or belongs to the selected profile. The Minecraft
                // session server instead refuses an invalid or expired token with 403.
                if (body.get("accessToken").getAsString().isBlank()) throw new Refused(403);
                joins.put(body.get("serverId").getAsString(), body.get("selectedProfile").getAsString());
                return null;
            }
            case "POST " + PREFIX + "/auth/challenge": {
                String nonce = UUID.randomUUID().toString().replace("-", "");
                String receipt = UUID.randomUUID().toString();
                challenges.put(receipt, new Challenge(nonce, body(exchange).get("name").getAsString()));
                return object("nonce", new JsonPrimitive(nonce), "receipt", new JsonPrimitive(receipt));
            }
            case "POST " + PREFIX + "/auth/complete": {
                String receipt = body(exchange).get("receipt").getAsString();
                Challenge challenge = challenges.get(receipt);
                String profile = challenge == null ? null : joins.remove(challenge.nonce());
                if (profile == null) throw new Refused(403);
                challenges.remove(receipt);
                String token = UUID.randomUUID().toString();
                sessions.put(token, new Player(profile, challenge.name()));
                return object("token", new JsonPrimitive(token));
            }
            case "GET " + PRESETS:
                return list(exchange.getRequestURI().getQuery());
            case "POST " + PRESETS: {
                Player player = player(exchange);
                JsonObject body = body(exchange);
                String title = body.get("title").getAsString();
                if (title.isBlank() || !body.get("settings").isJsonObject()) throw new Refused(400);
                String author = body.get("anonymous").getAsBoolean() ? "anonymous" : player.name();
                Preset preset = new Preset(nextSeq++, title, author, player.profile(), body.get("schema"),
                    body.getAsJsonObject("settings"));
                presets.put(preset.id, preset);
                return summary(preset);
            }
            case "GET " + PRESETS + "/{id}": {
                Preset preset = find(id);
                return object("schema", preset.schema, "settings", preset.settings);
            }
            case "DELETE " + PRESETS + "/{id}": {
                Player player = player(exchange);
                if (!find(id).owner.equals(player.profile())) throw new Refused(403);
                presets.remove(id);
                return null;
            }
            case "PUT " + PRESETS + "/{id}/rating": {
                Player player = player(exchange);
                Preset preset = find(id);
                JsonPrimitive stars = body(exchange).getAsJsonPrimitive("stars");
                double value = stars.isNumber() ? stars.getAsDouble() : 0;
                if (value != Math.rint(value) || value < 1 || value > 5) throw new Refused(400);
                preset.ratings.put(player.profile(), (int) value);
                return object("average", new JsonPrimitive(preset.average()),
                    "count", new JsonPrimitive(preset.ratings.size()));
            }
            case "POST " + PRESETS + "/{id}/download": {
                player(exchange);
                Preset preset = find(id);
                preset.downloads++;
                return object("downloads", new JsonPrimitive(preset.downloads));
            }
            default:
                throw new Refused(404);
        }
    }

    /** A page of presets, newest first, older than the cursor "before=SEQ" when one is given. */
    private JsonObject list(String query) {
        if (query != null && !query.startsWith("before=")) throw new Refused(400);
        long before = query == null ? Long.MAX_VALUE : Long.parseLong(query.substring("before=".length()));
        List<Preset> older = presets.values().stream().filter(preset -> preset.seq < before)
            .sorted(Comparator.comparingLong((Preset preset) -> preset.seq).reversed()).toList();
        JsonArray page = new JsonArray();
        older.stream().limit(PAGE_SIZE).forEach(preset -> page.add(summary(preset)));
        JsonElement next = older.size() > PAGE_SIZE ? new JsonPrimitive(older.get(PAGE_SIZE - 1).seq) : null;
        // Featured: the best average among rated presets; more ratings, then the newer one, break ties.
        JsonElement featured = presets.values().stream().filter(preset -> !preset.ratings.isEmpty())
            .max(Comparator.comparingDouble(Preset::average)
                .thenComparingInt(preset -> preset.ratings.size())
                .thenComparingLong(preset -> preset.seq))
            .map(this::summary).orElse(null);
        return object("presets", page, "next", next, "featured", featured);
    }

    private JsonObject summary(Preset preset) {
        JsonArray highlights = new JsonArray();
        preset.settings.entrySet().stream().limit(3).forEach(setting -> highlights.add(setting.getKey() + ": "
            + (setting.getValue().isJsonPrimitive() ? setting.getValue().getAsString() : setting.getValue())));
        return object("id", new JsonPrimitive(preset.id), "title", new JsonPrimitive(preset.title),
            "author", new JsonPrimitive(preset.author), "average", new JsonPrimitive(preset.average()),
            "count", new JsonPrimitive(preset.ratings.size()), "highlights", highlights);
    }

    private Preset find(String id) {
        Preset preset = presets.get(id);
        if (preset == null) throw new Refused(404);
        return preset;
    }

    /** The player behind the request's bearer token; 401 when there is none or it is unknown. */
    private Player player(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Player player = header == null || !header.startsWith("Bearer ") ? null : sessions.get(header.substring(7));
        if (player == null) throw new Refused(401);
        return player;
    }

    private static JsonObject body(HttpExchange exchange) {
        return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
            .getAsJsonObject();
    }

    /** Builds an object from name, value pairs; a null value becomes JSON null. */
    private static JsonObject object(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) out.add((String) pairs[i], (JsonElement) pairs[i + 1]);
        return out;
    }
}
