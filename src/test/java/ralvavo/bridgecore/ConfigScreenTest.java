/*
 * Checks the config screen by playing console lines. The tests cover opening it by key, by the
 * /configure command and from Mod Menu; saving valid edits to bridgecore.json while refusing
 * non-numeric input with a message; and an export-then-import round trip. Every test starts and
 * ends with TestGame.reset. The export file is deleted afterwards so that an earlier export never
 * reaches a later import.
 */
package ralvavo.bridgecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import standin.community.CommunityServer;

class ConfigScreenTest {
    @BeforeEach
    void freshConfig() {
        TestGame.reset();
    }

    @AfterEach
    void restore() throws Exception {
        TestGame.reset();
        Files.deleteIfExists(BridgecoreConfig.getExportPath());
    }

    private static JsonObject savedFile() throws Exception {
        // The file is read again on each call, so the assertions see what the screen wrote to
        // disk, not the in-memory config.
        return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bridgecore.json"))).getAsJsonObject();
    }

    private static boolean anyContains(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void opensFromKeyCommandAndModMenu() throws Exception {
        TestGame.play("key 66", "wait 1");
        assertInstanceOf(ConfigScreen.class, TestGame.MC.gui.screen());
        TestGame.play("escape");
        assertNull(TestGame.MC.gui.screen());
        TestGame.play("say /configure bridgecore", "wait 1");
        assertInstanceOf(ConfigScreen.class, TestGame.MC.gui.screen());
        TestGame.play("click Done");
        assertNull(TestGame.MC.gui.screen());
        // Clicking Community needs a reachable service, so a server on a free port is started here
        // and stopped in finally even if an assertion fails.
        HttpServer community = CommunityServer.start(0);
        System.setProperty("bridgecore.community.localPort", "" + community.getAddress().getPort());
        try {
            TestGame.play("modmenu", "click Community");
            assertInstanceOf(CommunityScreen.class, TestGame.MC.gui.screen());
            // Escape from the Community screen returns to the config screen it was opened from.
            TestGame.play("escape");
            assertInstanceOf(ConfigScreen.class, TestGame.MC.gui.screen());
        } finally {
            community.stop(0);
            System.clearProperty("bridgecore.community.localPort");
        }
    }

    @Test
    void editsAreSavedAndNonNumbersRefused() throws Exception {
        // Each "screen" line prints the current screen, so the refusal messages appear in the
        // returned lines. The click type changes from KEYBIND to FRAME_KEYBIND, and tap S hold
        // takes 7. The inputs "1e40" and "abc" are refused.
        List<String> shown = TestGame.play("key 66", "wait 1", "click tap alignment", "click click type", "click pitch", "type -70.5",
            "click tap S hold", "type 7", "click aim speed", "type 1e40", "wait 1", "screen",
            "click sneak hold", "type abc", "wait 1", "screen");
        JsonObject saved = savedFile();
        assertEquals(false, saved.get("tapAlignment").getAsBoolean());
        assertEquals("FRAME_KEYBIND", saved.get("clickSetType").getAsString());
        assertEquals(-70.5f, saved.get("pitchVal").getAsFloat());
        assertEquals(7, saved.getAsJsonObject("tapS").get("holdTicks").getAsInt());
        // The refused sneak-hold input leaves both the saved value and the in-memory value at 2.
        assertEquals(2, saved.getAsJsonObject("tapSneak").get("holdTicks").getAsInt());
        assertEquals(2, BridgecoreClient.bridgeConfig.tapSneak.holdTicks);
        // The refused aim-speed input leaves the saved value at 720.
        assertEquals(720f, saved.get("bridgeAimSpeed").getAsFloat());
        assertTrue(anyContains(shown, "aim speed unchanged: \"1e40\" is not a number"));
        assertTrue(anyContains(shown, "tap alignment: off"));
        assertTrue(anyContains(shown, "sneak hold unchanged: \"abc\" is not a whole number"));
    }

    @Test
    void exportChangeImportBringsTheExportBack() throws Exception {
        // One click turns aim ease from EASE_OUT to EASE_IN_OUT. The first Import finds no export
        // file and says so. Export then writes this state, including jump distance 9.
        List<String> exported = TestGame.play("modmenu", "click aim ease", "click jump distance", "type 9", "click Import", "wait 1", "screen",
            "click Export", "wait 1", "screen");
        assertTrue(anyContains(exported, "nothing to import at " + BridgecoreConfig.getExportPath()));
        assertTrue(anyContains(exported, "exported to " + BridgecoreConfig.getExportPath()));
        BridgecoreConfig before = BridgecoreClient.bridgeConfig;
        // These edits after the export switch the jumper off, set distance 3 and change aim ease
        // again; holding jump while the screen is open leaves the jump mapping up.
        TestGame.play("click aim ease", "hold jump", "click jumper", "click jump distance", "type 3");
        assertFalse(TestGame.MC.options.keyJump.isDown());
        assertEquals(3, savedFile().getAsJsonObject("jumper").get("jumpDistance").getAsInt());
        List<String> shown = TestGame.play("click Import", "wait 1", "screen");
        BridgecoreConfig imported = BridgecoreClient.bridgeConfig;
        // Import installs a new config object rather than editing the current one, saves it, and
        // refreshes the open screen's edit box to 9.
        assertNotSame(before, imported);
        assertEquals(BridgecoreConfig.AimEase.EASE_IN_OUT, imported.bridgeAimEase);
        assertTrue(imported.jumper.enabled);
        assertEquals(9, imported.jumper.jumpDistance);
        assertEquals(9, savedFile().getAsJsonObject("jumper").get("jumpDistance").getAsInt());
        assertTrue(anyContains(shown, "EditBox \"jump distance\" at 410,182 60x20 value \"9\""));
        assertTrue(anyContains(shown, "aim ease: EASE_IN_OUT"));
    }
}
