/*
 * Stand-in for Fabric Loader: knows the game folder, and starts the mods it finds on the class path
 * by creating the entrypoints that each fabric.mod.json names (the mixins are applied by the agent).
 */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(".");

    public static FabricLoader getInstance() { return INSTANCE; }

    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    /** Creates, in class path order, an instance of every entrypoint class listed under the given key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entries = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entries == null || !entries.has(key)) continue;
                    for (JsonElement name : entries.getAsJsonArray(key))
                        entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                }
            }
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("could not load the mods' entrypoints", exception);
        }
        return entrypoints;
    }
}
