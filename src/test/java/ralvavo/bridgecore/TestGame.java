/*
 * Starts the stand-in game once for all tests, as the README's start command does (the mixin agent
 * is on the test JVM's command line), and plays console lines as a player types them.
 */
package ralvavo.bridgecore;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

final class TestGame {
    static final Minecraft MC;
    /** config/bridgecore.json as the mod left it at start. */
    static final String CONFIG_AT_START;
    private static final Main CONSOLE;

    static {
        try {
            MC = Main.start("--gameDir", Files.createTempDirectory("bridgecore-game").toString(), "--username", "Tester",
                "--uuid", "6a0e7d52-3c1b-4f8e-9d2a-71b5c4e8f903", "--accessToken", "test-session-token");
        } catch (java.io.IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
        CONSOLE = new Main(MC);
        try {
            CONFIG_AT_START = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("bridgecore.json"));
        } catch (java.io.IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private TestGame() {}

    /** A new world, default settings, no screen, no key held and no bridge running. */
    static void reset() {
        MC.setScreenAndShow(null);
        BridgecoreClient.setEnabled(MC, false);
        BridgecoreClient.bridgeConfig = new BridgecoreConfig();
        BridgecoreClient.bridgeConfig.save();
        for (KeyMapping key : KeyMapping.ALL) {
            key.setDown(false);
            while (key.consumeClick()) ;
        }
        MC.joinWorld();
    }

    /** Sneaks back to the platform's edge and places a block against the side of the block underfoot. */
    static List<String> startBridge() {
        return play("look 0 82", "hold sneak", "hold back", "wait 40", "release back", "use", "wait 1");
    }

    /** Plays the lines and returns what the game printed meanwhile. */
    static List<String> play(String... lines) {
        int mark = MC.printed.size();
        for (String line : lines) CONSOLE.run(line);
        return List.copyOf(MC.printed.subList(mark, MC.printed.size()));
    }
}
