/*
 * Checks that starting the game with the mod on the class path registers six handlers on
 * START_CLIENT_TICK and one on COLLECT_SUBMITS. It also checks that the mixin agent has applied
 * KeyMappingAccessor to the use key, and that the bridgecore.json written at start holds the
 * default config.
 */
package ralvavo.bridgecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;

import ralvavo.bridgecore.mixin.client.KeyMappingAccessor;

class LoadTest {
    @Test
    void gameStartsWithTheModLoaded() throws Exception {
        var mc = TestGame.MC;
        assertEquals(6, ClientTickEvents.START_CLIENT_TICK.handlers().size());
        assertEquals(1, LevelRenderEvents.COLLECT_SUBMITS.handlers().size());
        assertInstanceOf(KeyMappingAccessor.class, mc.options.keyUse);
        // Both sides go through Gson's compact output, so the saved file's spacing and layout do
        // not affect the comparison.
        assertEquals(new Gson().toJson(new BridgecoreConfig()), new Gson().toJson(JsonParser.parseString(TestGame.CONFIG_AT_START)));
    }
}
