/*
 * Drives the settings menu's Community screen against a local community server that each test
 * starts on a free port, with the port passed to the mod through the
 * bridgecore.community.localPort system property. Tests seed presets as a second player, Alex, by
 * signing in and posting through CommunityApi. They then play console lines through TestGame and
 * poll the screen's drawn status line with await until it shows the expected message. After each
 * test the game is reset and the server stopped. The sign-in test restarts the server on the same
 * port so that a cached token is refused.
 */
package ralvavo.bridgecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import standin.community.CommunityServer;

/** Community presets, played through the settings menu's Community button against the stand-in service. */
class CommunityScreenTest {
    static {
        assertNotNull(TestGame.MC); // the game sets the config folder before BridgecoreConfig is loaded
    }

    /**
     * Alex's id differs from the game's own Tester profile, so presets seeded here belong to
     * another player and the tester cannot remove them.
     */
    private static final UUID ALEX = UUID.fromString("0c3e1f7a-2b4d-4c6e-8f10-3a5b7c9d1e2f");
    private HttpServer server;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server pick a free port, and the property is set only after start so it
        // carries the port actually bound.
        server = CommunityServer.start(0);
        System.setProperty("bridgecore.community.localPort", "" + server.getAddress().getPort());
    }

    @AfterEach
    void stop() {
        // Resetting before the server stops closes the screen and restores the default config,
        // leaving the next test a clean game.
        TestGame.reset();
        server.stop(0);
        System.clearProperty("bridgecore.community.localPort");
    }

    @Test
    void browseAndPageWithFeatured() throws Exception {
        // Ten presets P0 to P9 come first; then Best gets five stars from Alex and is shown as the
        // featured preset. Later uploads list first: the first view holds P9 to P6 but not P5, and
        // two scrolls bring P5 and P2 into view. A third scroll reaches P1 and P0, and one scroll
        // back up hides P0 again.
        for (int i = 0; i < 10; i++) seed("P" + i, "{\"pitchVal\":-" + (60 + i) + "}");
        CommunityApi.request(CommunityApi.presetPath(seed("Best", "{\"tapSEnabled\":false}")) + "/rating", "PUT",
            json("{\"stars\":5}"), signIn("Alex", ALEX));
        open();
        assertTrue(labels().containsAll(List.of("featured: Best", "P9  /  Alex", "P6  /  Alex")));
        assertFalse(labels().contains("P5  /  Alex"));
        TestGame.play("scroll -1", "scroll -1");
        assertTrue(labels().containsAll(List.of("P5  /  Alex", "P2  /  Alex")));
        TestGame.play("scroll -1");
        // Waiting for the browsing prompt gives the screen ticks to settle before the last two
        // rows are checked.
        await("choose a preset to download");
        assertTrue(labels().containsAll(List.of("P1  /  Alex", "P0  /  Alex")));
        TestGame.play("scroll 1");
        assertFalse(labels().contains("P0  /  Alex"));
    }

    @Test
    void selectApplyAndRateCountsTheDownloadOnceSignedIn() throws Exception {
        // The three preset keys land on pitchVal, jumper.jumpDistance and bridgeAimEase, and
        // applying marks the config as the CUSTOM preset.
        String path = CommunityApi.presetPath(seed("Fast", "{\"pitchVal\":-60,\"jumpEveryXBlocks\":7,\"bridgeAimEase\":\"LINEAR\"}"));
        open();
        TestGame.play("click Fast  /  Alex", "click USE");
        await("applied Fast");
        var cfg = BridgecoreClient.bridgeConfig;
        assertEquals(List.of(-60f, 7, BridgecoreConfig.AimEase.LINEAR, BridgecoreConfig.Preset.CUSTOM),
            List.of(cfg.pitchVal, cfg.jumper.jumpDistance, cfg.bridgeAimEase, cfg.preset));
        // Applying also writes bridgecore.json, where the integer -60 appears as the float -60.0.
        assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bridgecore.json")).contains("\"pitchVal\": -60.0"));
        TestGame.play("click 4 ★");
        await("rated 4 out of 5");
        TestGame.play("click USE");
        await("applied Fast");
        // The row is clicked again on every polling round until its detail line shows the 4.0
        // average from the single 4-star rating.
        await("Fast by Alex  4.0 ★", "click Fast  /  Alex");
        UUID tester = TestGame.MC.getUser().getProfileId();
        // Two USE clicks plus this direct call as the signed-in tester leave the count at 2, not
        // 3.
        assertEquals(2, CommunityApi.postDownload(tester, path).get("downloads").getAsInt());
    }

    @Test
    void uploadAnonymousAndNotThenRemoveOwnWithTwoClicks() throws Exception {
        seed("Theirs", "{\"holdDirection\":false}");
        open();
        TestGame.play("click preset name", "type Mine", "click upload");
        await("uploaded Mine");
        // Turning anonymous on before the second upload lists Hidden under "anonymous", while Mine
        // keeps the game's user name Tester.
        TestGame.play("click anonymous: off", "click preset name", "type Hidden", "click upload");
        await("uploaded Hidden");
        assertTrue(labels().containsAll(List.of("anonymous: on", "Hidden  /  anonymous", "Mine  /  Tester")));
        // Removal takes two clicks: the first only arms it and asks for confirmation, and the
        // second deletes the preset.
        TestGame.play("click Hidden  /  anonymous", "click remove mine");
        await("click remove mine again to confirm");
        TestGame.play("click remove mine");
        await("preset removed");
        assertFalse(labels().contains("Hidden  /  anonymous"));
        // The server's list afterwards holds Mine before Theirs, the later upload first, with
        // Hidden gone.
        assertEquals(List.of("Mine", "Theirs"), CommunityApi.fetchJson("/presets").getAsJsonArray("presets").asList().stream()
            .map(p -> p.getAsJsonObject().get("title").getAsString()).toList());
        // Theirs was uploaded by Alex, so the server answers the tester's removal with 403, and
        // the screen shows that code in its status.
        TestGame.play("click Theirs  /  Alex", "click remove mine", "click remove mine");
        await("community request failed (403)");
    }

    @Test
    void blankNameRefusedPresetAndStoppedServerShowTheirMessage() throws Exception {
        // A pitch of 500 is accepted by the server but refused when applied, and the config's
        // pitch stays as it was.
        seed("Broken", "{\"pitchVal\":500}");
        open();
        // A name of three spaces counts as blank, so nothing is uploaded.
        TestGame.play("click preset name", "type   ", "click upload");
        await("give your preset a name first");
        float pitch = BridgecoreClient.bridgeConfig.pitchVal;
        TestGame.play("click Broken  /  Alex", "click USE");
        await("could not apply this preset");
        assertEquals(pitch, BridgecoreClient.bridgeConfig.pitchVal);
        // With the server stopped, the next request cannot connect and the screen reports the
        // service as unavailable.
        server.stop(0);
        TestGame.play("click USE");
        await("community unavailable; try again");
    }

    @Test
    void expiredTokenIsDroppedAndOneFreshSignInTried() throws Exception {
        var cache = new AuthSessionCache();
        var key = new AuthSessionCache.AuthKey(ALEX, "local");
        // An int array so the loader lambda can count sign-ins.
        int[] signIns = {0};
        Callable<String> loader = () -> { signIns[0]++; return signIn("Alex", ALEX); };
        AuthSessionCache.TokenCall<JsonObject> upload = token -> CommunityApi.request("/presets", "POST",
            json("{\"title\":\"Kept\",\"anonymous\":false,\"schema\":1,\"settings\":{\"tapAlignment\":false}}"), token);
        // The first call signs in once through the loader and caches the token under the key.
        cache.getOrLoad(key, loader, upload);
        String first = cache.peek(key);
        restartServer();
        // After the restart the cached token is refused; the cache signs in once more and repeats
        // the upload, which then succeeds with the new token.
        assertEquals("Kept", cache.getOrLoad(key, loader, upload).get("title").getAsString());
        assertEquals(2, signIns[0]);
        assertNotEquals(first, cache.peek(key));
        restartServer();
        // withSession takes no loader, so a refused token ends in SessionExpiredException, and the
        // stale token is dropped from the cache.
        assertThrows(AuthSessionCache.SessionExpiredException.class, () -> cache.withSession(key, upload));
        assertNull(cache.peek(key));
    }

    private void restartServer() throws Exception {
        // The same port is reused because the system property still points the mod at it.
        int port = server.getAddress().getPort();
        server.stop(0);
        server = CommunityServer.start(port);
    }

    private static String signIn(String name, UUID uuid) throws Exception {
        return CommunityApi.authenticate(name, uuid, "alex-token").get("token").getAsString();
    }

    /** Another player uploads a preset; gives its summary. */
    private static JsonObject seed(String title, String settings) throws Exception {
        // Title and settings are spliced into the JSON text unescaped, so the titles used here
        // contain no quotes. Each seed signs Alex in anew.
        return CommunityApi.request("/presets", "POST", json("{\"title\":\"" + title
            + "\",\"anonymous\":false,\"schema\":1,\"settings\":" + settings + "}"), signIn("Alex", ALEX));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void open() throws InterruptedException {
        // Key 66 opens the config screen; one tick later its Community button is clicked.
        TestGame.play("key 66", "wait 1", "click Community");
        await("choose a preset to download");
    }

    private static List<String> labels() {
        // Preset rows are buttons labelled "title  /  author", with two spaces on each side of the
        // slash.
        return TestGame.MC.gui.screen().children().stream().map(w -> w.getMessage().getString()).toList();
    }

    /** The status line the screen drew last. */
    private static String status() {
        // The status is the text drawn at 157,10. The prefix `text 157,10 "` is 13 characters, so
        // substring(13, length - 1) keeps only what lies between the quotes. An empty string means
        // no status was drawn.
        return TestGame.MC.lastScreenFrame.drawn.stream().filter(d -> d.startsWith("text 157,10 \""))
            .map(d -> d.substring(13, d.length() - 1)).findFirst().orElse("");
    }

    /** Plays the lines and a tick until the status line reads as expected, for up to about 5 seconds. */
    private static void await(String expected, String... lines) throws InterruptedException {
        // 250 rounds of one game tick and a 20 ms sleep make about 5 seconds. The final
        // assertEquals then reports the status actually seen.
        for (int i = 0; i < 250; i++) {
            TestGame.play(lines);
            TestGame.play("wait 1");
            if (status().equals(expected)) return;
            Thread.sleep(20);
        }
        assertEquals(expected, status());
    }
}
