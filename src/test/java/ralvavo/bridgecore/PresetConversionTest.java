/*
 * Exercises preset conversion on a fresh default config per test, with pitch -80 and preset
 * NINJA_BRIDGE. The refusing tests show that a bad entry rejects the whole preset: no earlier
 * valid key is left applied. Since applyPreset saves, the shared client config is written back
 * after each test.
 */
package ralvavo.bridgecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Preset conversion: CommunityApi.presetToJson and applyPreset. */
class PresetConversionTest {
    static {
        assertNotNull(TestGame.MC); // the game sets the config folder before BridgecoreConfig is loaded
    }

    /**
     * JUnit builds a new test instance per method, so each test starts from defaults.
     */
    private final BridgecoreConfig cfg = new BridgecoreConfig();

    @AfterEach
    void restoreSavedConfig() {
        BridgecoreClient.bridgeConfig.save(); // applyPreset saved this test's config over it
    }

    @Test
    void exportGivesEveryPresetSettingWithEnumsByName() {
        JsonObject exported = CommunityApi.presetToJson(cfg);
        // Enums are exported by name, and a pitch of 90.5 is outside the allowed range, so the
        // export itself throws.
        assertEquals(19, exported.size());
        assertEquals(List.of("ON", "EASE_OUT", "BLOCK_PLACE", "KEYBIND"), List.of("topPlacementMode", "bridgeAimEase",
            "startCondition", "clickSetType").stream().map(k -> exported.get(k).getAsString()).toList());
        assertEquals(-80f, exported.get("pitchVal").getAsFloat());
        cfg.pitchVal = 90.5f;
        assertThrows(IllegalArgumentException.class, () -> CommunityApi.presetToJson(cfg));
    }

    @Test
    void applyTakesWholeNumbersInclusiveBoundsAndExactEnumNames() {
        // 120.0 counts as a whole number, and each value sits on an inclusive bound. sIntervalMax
        // maps to tapS.holdTicks and jumperHoldIt to jumper.holdJump.
        apply("{\"jumpEveryXBlocks\":120.0,\"sIntervalMax\":0,\"pitchVal\":90,\"bridgeAimSpeed\":1,"
            + "\"bridgeAimEase\":\"EASE_IN\",\"jumperHoldIt\":true}");
        assertEquals(List.of(120, 0, 90f, 1f, BridgecoreConfig.AimEase.EASE_IN, true, BridgecoreConfig.Preset.CUSTOM),
            List.of(cfg.jumper.jumpDistance, cfg.tapS.holdTicks, cfg.pitchVal, cfg.bridgeAimSpeed, cfg.bridgeAimEase,
                cfg.jumper.holdJump, cfg.preset));
    }

    @Test
    void applyRefusesTheWholePresetOnAWrongTypeBoundOrKey() {
        // Each bad entry follows a valid pitchVal of 10. It may be the wrong JSON type, a
        // fraction, one step past a bound, a lowercase or unknown enum name, or an unknown key.
        for (String bad : List.of("\"tapAlignment\":\"true\"", "\"tapAlignment\":1", "\"holdDirection\":null",
            "\"jumpEveryXBlocks\":\"5\"", "\"jumpEveryXBlocks\":3.5", "\"jumpEveryXBlocks\":121", "\"sIntervalMax\":-1",
            "\"pitchVal\":90.0001", "\"bridgeAimSpeed\":0", "\"startTurnAroundDegrees\":-361",
            "\"bridgeAimEase\":\"ease_in\"", "\"clickSetType\":\"NOPE\"", "\"topPlacementMode\":2", "\"colour\":1")) {
            assertThrows(RuntimeException.class, () -> apply("{\"pitchVal\":10," + bad + "}"), bad);
        }
        // The pitch is still -80, so the valid pitchVal of 10 was never applied.
        assertEquals(-80f, cfg.pitchVal);
        assertEquals(BridgecoreConfig.Preset.NINJA_BRIDGE, cfg.preset);
    }

    @Test
    void applyRefusesEmptySettingsAndAnyOtherSchema() {
        // schema must be the number 1, and settings must be a non-empty object; each of these
        // envelopes breaks one of those rules.
        for (String bad : List.of("{\"schema\":1,\"settings\":{}}", "{\"schema\":2,\"settings\":{\"pitchVal\":10}}",
            "{\"settings\":{\"pitchVal\":10}}", "{\"schema\":\"1\",\"settings\":{\"pitchVal\":10}}",
            "{\"schema\":1,\"settings\":[]}", "{\"schema\":1}")) {
            assertThrows(RuntimeException.class,
                () -> CommunityApi.applyPreset(cfg, JsonParser.parseString(bad).getAsJsonObject()), bad);
        }
        assertEquals(-80f, cfg.pitchVal);
    }

    private void apply(String settings) {
        CommunityApi.applyPreset(cfg, JsonParser.parseString("{\"schema\":1,\"settings\":" + settings + "}").getAsJsonObject());
    }
}
