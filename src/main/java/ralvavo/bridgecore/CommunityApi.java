/*
 * Talks to the Bridgecore community HTTP service and converts presets between JSON and the local
 * BridgecoreConfig. Every call goes through request, which adds the JSON and bearer headers and
 * turns error statuses into exceptions. Authenticated calls get a token from a three-step
 * handshake with the community service and the Minecraft session server, and store it in a cache
 * keyed by player UUID and base URL. Presets are exported by copying config fields into a flat
 * object, and imported by checking every setting before any of them is applied. A single shared
 * HttpClient serves all calls; it has a 5-second connect timeout and never follows redirects.
 */
package ralvavo.bridgecore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

final class CommunityApi {
    private static final String COMMUNITY_URL = "https://community-api.example/api/bridgecore/community/v1";
    private static final URI SESSION_JOIN_URL = URI.create("https://sessionserver.mojang.com/session/minecraft/join");
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .followRedirects(HttpClient.Redirect.NEVER)
        .build();
    /**
     * Shared by every caller of this class. Keys pair the UUID with the base URL, so a session
     * obtained against a local development port is kept apart from one for the public service.
     */
    private static final AuthSessionCache authCache = new AuthSessionCache();

    // A valid "bridgecore.community.localPort" system property redirects requests to a local server.
    private static String communityBaseUrl() {
        int developmentPort = developmentPort();
        if (developmentPort > 0) {
            return "http://127.0.0.1:" + developmentPort + "/api/bridgecore/community/v1";
        }
        return COMMUNITY_URL;
    }

    // The same property sends the session join to that local server too.
    private static URI sessionJoinUrl() {
        int developmentPort = developmentPort();
        return developmentPort > 0 ? URI.create("http://127.0.0.1:" + developmentPort + "/session/minecraft/join") : SESSION_JOIN_URL;
    }

    // The property's port, or 0 when it is missing or out of range.
    private static int developmentPort() {
        int developmentPort = Integer.getInteger("bridgecore.community.localPort", 0);
        return developmentPort > 0 && developmentPort <= 65535 ? developmentPort : 0;
    }

    /**
     * Returns the parsed response body of an authenticated request. The cache either supplies a
     * stored token or runs the loader, which performs the full authenticate handshake and takes
     * its "token" field; the token is then passed to request.
     */
    static JsonObject sendAuthenticated(String name, UUID uuid, String accessToken, String path, String method,
                                        JsonObject body) throws Exception {
        // This check runs before any cache lookup or network call, because the cache key and the
        // session join both need the UUID.
        if (uuid == null) throw new IOException("sign into Minecraft first");
        String baseUrl = communityBaseUrl();
        var key = new AuthSessionCache.AuthKey(uuid, baseUrl);
        return authCache.getOrLoad(key, () -> authenticate(name, uuid, accessToken).get("token").getAsString(),
            token -> request(path, method, body, token));
    }

    /**
     * Only looks for a stored session without loading one, so it never starts the sign-in
     * handshake; a null UUID always reports false.
     */
    static boolean hasSession(UUID uuid) {
        return uuid != null
            && authCache.peek(new AuthSessionCache.AuthKey(uuid, communityBaseUrl())) != null;
    }

    /**
     * Unlike sendAuthenticated, no loader is given, so this relies on a session already present
     * for the key (see hasSession). It posts an empty JSON object to the preset path plus
     * "/download".
     */
    static JsonObject postDownload(UUID uuid, String path) throws Exception {
        var key = new AuthSessionCache.AuthKey(uuid, communityBaseUrl());
        return authCache.withSession(key,
            token -> request(path + "/download", "POST", new JsonObject(), token));
    }

    private CommunityApi() {}

    /**
     * Unauthenticated GET with no body, so neither the Content-Type nor the Authorization header
     * is added.
     */
    static JsonObject fetchJson(String path) throws Exception {
        return request(path, "GET", null, null);
    }

    /**
     * Appends path directly to the current base URL, so path must begin with "/". The 12-second
     * timeout covers the whole exchange, separately from the client's connect timeout.
     */
    static JsonObject request(String path, String method, JsonObject body, String token) throws Exception {
        var url = communityBaseUrl() + path;
        var request = HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(12))
            .header("Accept", "application/json");
        if (body != null) request.header("Content-Type", "application/json");
        if (token != null) request.header("Authorization", "Bearer " + token);
        var publisher = body == null ? HttpRequest.BodyPublishers.noBody()
            : HttpRequest.BodyPublishers.ofString(body.toString());
        var response = HTTP_CLIENT.send(request.method(method, publisher).build(),
            HttpResponse.BodyHandlers.ofString());
        // A 401 is raised as its own exception type, separate from other failures, so session
        // expiry can be told apart from ordinary errors. The order of these checks matters because
        // the 401 and 429 cases would otherwise fall into the generic status >= 400 branch.
        if (response.statusCode() == 401) throw new AuthSessionCache.SessionExpiredException();
        if (response.statusCode() == 429) throw new IOException("too many requests; try again shortly");
        if (response.statusCode() >= 400) throw new IOException("community request failed (" + response.statusCode() + ")");
        // A blank body, such as one from a 204 reply, becomes an empty object so callers never
        // receive null. A body that is valid JSON but not an object makes getAsJsonObject throw.
        return response.body().isBlank() ? new JsonObject()
            : JsonParser.parseString(response.body()).getAsJsonObject();
    }

    /**
     * Performs the sign-in in three steps. First it asks the community service for a challenge,
     * which carries a nonce and a receipt. Then it reports a join to the Minecraft session server
     * with the nonce as serverId. Finally it sends the receipt back to the community service,
     * whose reply is returned to the caller. The first and last steps are sent without a token.
     */
    static JsonObject authenticate(String name, UUID uuid, String accessToken) throws Exception {
        if (uuid == null || accessToken == null || accessToken.isBlank()) {
            throw new IOException("sign into Minecraft first");
        }
        var challengeBody = new JsonObject();
        challengeBody.addProperty("name", name);
        var challenge = request("/auth/challenge", "POST", challengeBody, null);
        var join = new JsonObject();
        join.addProperty("accessToken", accessToken);
        // The session server takes the profile UUID without dashes, for example
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        join.addProperty("selectedProfile", uuid.toString().replace("-", ""));
        join.addProperty("serverId", challenge.get("nonce").getAsString());
        // This call goes straight to the client rather than through request, so community error
        // handling does not apply here; the response body is discarded and only the status is
        // checked.
        var joined = HTTP_CLIENT.send(HttpRequest.newBuilder(sessionJoinUrl()).timeout(Duration.ofSeconds(8))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(join.toString())).build(),
            HttpResponse.BodyHandlers.discarding());
        // Only 204 counts as success; any other status, including other 2xx codes, stops the
        // handshake before the receipt is sent.
        if (joined.statusCode() != 204) throw new IOException("Minecraft could not verify this session");
        var completeBody = new JsonObject();
        completeBody.addProperty("receipt", challenge.get("receipt").getAsString());
        return request("/auth/complete", "POST", completeBody, null);
    }

    static String presetPath(JsonObject preset) {
        // Passing the id through UUID.fromString means a malformed id throws
        // IllegalArgumentException, so only a parsed UUID ever reaches the path.
        return "/presets/" + UUID.fromString(preset.get("id").getAsString());
    }

    static JsonObject presetToJson(BridgecoreConfig cfg) {
        if (cfg == null) throw new IllegalStateException("Bridgecore config unavailable");
        var out = new JsonObject();
        out.addProperty("jumperEnabled", cfg.jumper.enabled);
        out.addProperty("jumperHoldIt", cfg.jumper.holdJump);
        out.addProperty("tapSEnabled", cfg.tapS.enabled);
        out.addProperty("tapSneakEnabled", cfg.tapSneak.enabled);
        out.addProperty("tapAlignment", cfg.tapAlignment);
        out.addProperty("holdDirection", cfg.holdDirection);
        out.addProperty("previewPlacement", cfg.PreviewPlacement);
        out.addProperty("jumpEveryXBlocks", cfg.jumper.jumpDistance);
        out.addProperty("sIntervalMax", cfg.tapS.holdTicks);
        out.addProperty("sUnheldIntervalMax", cfg.tapS.releaseTicks);
        out.addProperty("sneakIntervalMax", cfg.tapSneak.holdTicks);
        out.addProperty("unsneakIntervalMax", cfg.tapSneak.releaseTicks);
        out.addProperty("pitchVal", cfg.pitchVal);
        out.addProperty("startTurnAroundDegrees", cfg.startTurnAroundDegrees);
        out.addProperty("bridgeAimSpeed", cfg.bridgeAimSpeed);
        // Enum fields are exported by name() so that applyPreset can read them back with valueOf,
        // which matches names exactly, including case.
        out.addProperty("topPlacementMode", cfg.topPlacementMode.name());
        out.addProperty("bridgeAimEase", cfg.bridgeAimEase.name());
        out.addProperty("startCondition", cfg.startCondition.name());
        out.addProperty("clickSetType", cfg.clickSetType.name());
        // Validates the exported settings against the preset bounds.
        presetSettingUpdates(cfg, out);
        return out;
    }

    static void applyPreset(BridgecoreConfig cfg, JsonObject preset) {
        // The schema must be exactly 1, since both bounds are 1. If schema is missing, the null
        // element makes asBigDecimal throw "expected number" before the settings are examined.
        if (cfg == null || asBoundedInt(preset.get("schema"), 1, 1) != 1 || !preset.has("settings")
            || !preset.get("settings").isJsonObject()) {
            throw new IllegalArgumentException("unsupported Bridgecore preset");
        }
        // Every entry is parsed and range-checked before anything is assigned. If any setting is
        // invalid, the exception is thrown here and cfg is left unchanged. Only the keys present
        // in the preset are changed; all other settings keep their current values.
        var updates = presetSettingUpdates(cfg, preset.getAsJsonObject("settings"));
        updates.forEach(Runnable::run);
        // After a preset is applied, the config is marked CUSTOM and then saved, so the change
        // persists.
        cfg.preset = BridgecoreConfig.Preset.CUSTOM;
        cfg.save();
    }

    /**
     * Turns each entry into a deferred assignment and performs no writes itself. This lets
     * presetToJson reuse it as a validator by discarding the list. An unknown key rejects the
     * whole preset, and so does a wrong type, an out-of-range number, or an enum name that valueOf
     * does not recognise.
     */
    private static ArrayList<Runnable> presetSettingUpdates(BridgecoreConfig cfg, JsonObject settings) {
        var updates = new ArrayList<Runnable>();
        for (var setting : settings.entrySet()) {
            var value = setting.getValue();
            switch (setting.getKey()) {
                case "jumperEnabled" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.jumper.enabled = enabled);
                }
                case "jumperHoldIt" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.jumper.holdJump = enabled);
                }
                case "tapSEnabled" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.tapS.enabled = enabled);
                }
                case "tapSneakEnabled" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.tapSneak.enabled = enabled);
                }
                case "tapAlignment" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.tapAlignment = enabled);
                }
                case "holdDirection" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.holdDirection = enabled);
                }
                case "previewPlacement" -> {
                    var enabled = asBoolean(value);
                    updates.add(() -> cfg.PreviewPlacement = enabled);
                }
                case "jumpEveryXBlocks" -> {
                    // All five interval and jump settings take whole numbers from 0 to 120
                    // inclusive. For example, 121 or -1 is rejected, while 120 is accepted.
                    var bounded = asBoundedInt(value, 0, 120);
                    updates.add(() -> cfg.jumper.jumpDistance = bounded);
                }
                case "sIntervalMax" -> {
                    var bounded = asBoundedInt(value, 0, 120);
                    updates.add(() -> cfg.tapS.holdTicks = bounded);
                }
                case "sUnheldIntervalMax" -> {
                    var bounded = asBoundedInt(value, 0, 120);
                    updates.add(() -> cfg.tapS.releaseTicks = bounded);
                }
                case "sneakIntervalMax" -> {
                    var bounded = asBoundedInt(value, 0, 120);
                    updates.add(() -> cfg.tapSneak.holdTicks = bounded);
                }
                case "unsneakIntervalMax" -> {
                    var bounded = asBoundedInt(value, 0, 120);
                    updates.add(() -> cfg.tapSneak.releaseTicks = bounded);
                }
                case "pitchVal" -> {
                    var bounded = asBoundedFloat(value, -90, 90);
                    updates.add(() -> cfg.pitchVal = bounded);
                }
                case "startTurnAroundDegrees" -> {
                    var bounded = asBoundedFloat(value, -360, 360);
                    updates.add(() -> cfg.startTurnAroundDegrees = bounded);
                }
                case "bridgeAimSpeed" -> {
                    // The lower bound of 1 excludes zero and negative aim speeds; 12000 is the
                    // inclusive upper bound.
                    var bounded = asBoundedFloat(value, 1, 12000);
                    updates.add(() -> cfg.bridgeAimSpeed = bounded);
                }
                case "topPlacementMode" -> {
                    var mode = BridgecoreConfig.TopPlacement.valueOf(asEnumName(value));
                    updates.add(() -> cfg.topPlacementMode = mode);
                }
                case "bridgeAimEase" -> {
                    var ease = BridgecoreConfig.AimEase.valueOf(asEnumName(value));
                    updates.add(() -> cfg.bridgeAimEase = ease);
                }
                case "startCondition" -> {
                    var condition = BridgecoreConfig.StartCondition.valueOf(asEnumName(value));
                    updates.add(() -> cfg.startCondition = condition);
                }
                case "clickSetType" -> {
                    var type = BridgecoreConfig.ClickSetType.valueOf(asEnumName(value));
                    updates.add(() -> cfg.clickSetType = type);
                }
                default -> throw new IllegalArgumentException("unrecognized Bridgecore preset setting");
            }
        }
        // A settings object with no entries is rejected, so an import can never save and mark the
        // config CUSTOM without changing anything.
        if (updates.isEmpty()) throw new IllegalArgumentException("empty Bridgecore preset");
        return updates;
    }

    /**
     * Accepts only a JSON boolean, so the string "true" or the number 1 is rejected.
     */
    private static boolean asBoolean(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean()) {
            throw new IllegalArgumentException("expected boolean");
        }
        return value.getAsBoolean();
    }

    private static String asEnumName(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("expected enum name");
        }
        return value.getAsString();
    }

    private static BigDecimal asBigDecimal(JsonElement value) {
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException("expected number");
        }
        return value.getAsBigDecimal();
    }

    /**
     * intValueExact accepts 3.0 as 3 but throws ArithmeticException for 3.5 or for values beyond
     * the int range. The bounds are inclusive on both ends.
     */
    private static int asBoundedInt(JsonElement value, int min, int max) {
        var parsed = asBigDecimal(value).intValueExact();
        if (parsed < min || parsed > max) {
            throw new IllegalArgumentException("integer outside Bridgecore preset bounds");
        }
        return parsed;
    }

    /**
     * The bounds are checked on the exact BigDecimal before it is narrowed, so 90.0001 fails a
     * maximum of 90 even though it might round to 90.0f. The value that passes is then converted
     * with floatValue, which may lose precision, for example 45.1 becomes the nearest float.
     */
    private static float asBoundedFloat(JsonElement value, int min, int max) {
        var parsed = asBigDecimal(value);
        if (parsed.compareTo(BigDecimal.valueOf(min)) < 0 || parsed.compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new IllegalArgumentException("number outside Bridgecore preset bounds");
        }
        return parsed.floatValue();
    }
}
