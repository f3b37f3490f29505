/*
 * Holds the mod's settings as public fields that Gson writes as pretty-printed JSON. The normal
 * settings go to bridgecore.json in the Fabric config folder, and the same shape can go to an
 * export file under bridgecore-presets for sharing. All reading goes through loadFrom and all
 * writing through writeTo, for both the normal and the import/export paths. The nested TapConfig,
 * SneakConfig, JumperConfig and JumperTuning objects are serialized inline. applyDefaults repairs
 * any nested object or enum that a loaded file left null.
 */
package ralvavo.bridgecore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class BridgecoreConfig {
    /**
     * One Gson instance is reused for every read and write.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("bridgecore.json");
    private static final Path CONFIG_EXPORT_PATH = FabricLoader.getInstance()
        .getConfigDir()
        .resolve("bridgecore-presets")
        .resolve("bridgecore-export.json");

    public boolean enabled = true;
    public Preset preset = Preset.NINJA_BRIDGE;

    public JumperConfig jumper = new JumperConfig();
    public TapConfig tapS = new TapConfig();
    public SneakConfig tapSneak = new SneakConfig();

    public boolean tapAlignment = true;
    public boolean holdDirection = true;

    public boolean PreviewPlacement = true;
    public TopPlacement topPlacementMode = TopPlacement.ON;

    public float pitchVal = -80f;
    public float startTurnAroundDegrees = 135f;
    public AimEase bridgeAimEase = AimEase.EASE_OUT;
    public float bridgeAimSpeed = 720f;
    public boolean soundEffects = true;
    public boolean chatLogs = true;
    public StartCondition startCondition = StartCondition.BLOCK_PLACE;
    public ClickSetType clickSetType = ClickSetType.KEYBIND;

    public boolean sneakerChanged = false;
    public boolean backerChanged = false;
    public boolean jumperChanged = false;
    public boolean otherChanged = false;
    public boolean startConditionChanged = false;

    public enum Preset {
        FRUITBERRIES,
        NINJA_BRIDGE,
        QUICK_BRIDGE,
        CUSTOM
    }

    public enum StartCondition {
        LEDGESLIDE, BLOCK_PLACE
    }

    public enum TopPlacement {
        OFF,
        ON,
        YCLAMP
    }

    public enum ClickSetType {
        DIRECT_FRAME,
        KEYBIND,
        FRAME_KEYBIND
    }

    public enum AimEase {
        LINEAR,
        EASE_IN,
        EASE_OUT,
        EASE_IN_OUT,
        EXPONENTIAL
    }

    public static class TapConfig {
        public boolean enabled = true;
        public int holdTicks = 5;
        public int releaseTicks = 3;
    }
    
    public static class SneakConfig {
        public boolean enabled = true;
        public int holdTicks = 2;
        public int releaseTicks = 2;
    }

    public static class JumperConfig {
        public boolean holdJump = false;
        public boolean enabled = true;
        public boolean sprintAnchor = false;
        public JumperTuning tuning = new JumperTuning();
        public int jumpDistance = 5;
    }

    public static class JumperTuning {
        public float anchorTargetPitch = 90f;
        public float yawSpeed = 6500f;
        public float yawSmoothing = 0.38f;
        public float pitchSpeed = 3600f;
        public float pitchSmoothing = 0.22f;
        public float returnSpeed = 12000f;
        public float returnSmoothing = 0.75f;
        public float alignYawTolerance = 3f;
        public float anchorYawTolerance = 5f;
        public float pitchTolerance = 20f;
        public int jumpHoldTicks = 2;
        public int airTicksBeforeAnchor = 2;
        public int alignDelayTicks = 3;
        public double groundCheckDistance = 1.05;
        public boolean snapOnLanding = true;
        public boolean holdBackDuringAnchor = true;
    }

    public static BridgecoreConfig load() {
        return loadFrom(CONFIG_PATH);
    }

    /**
     * Returns null while nothing has been exported, so the settings in use are kept.
     */
    public static BridgecoreConfig importConfig() {
        return Files.exists(CONFIG_EXPORT_PATH) ? loadFrom(CONFIG_EXPORT_PATH) : null;
    }

    private static BridgecoreConfig loadFrom(Path path) {
        // A missing bridgecore.json yields defaults, which are written out through save().
        if (Files.notExists(path)) {
            BridgecoreConfig config = new BridgecoreConfig();
            config.save();
            return config;
        }

        try (Reader reader = Files.newBufferedReader(path)) {
            // Gson keeps field initializers for keys absent from the file. An empty file gives
            // null and explicit JSON nulls overwrite fields, so both cases are repaired below.
            BridgecoreConfig config = GSON.fromJson(reader, BridgecoreConfig.class);
            if (config == null) {
                config = new BridgecoreConfig();
            }
            config.applyDefaults();
            return config;
        } catch (IOException | RuntimeException ignored) {
            return new BridgecoreConfig();
        }
    }

    public void save() {
        writeTo(CONFIG_PATH);
    }

    public boolean exportConfig() {
        return writeTo(CONFIG_EXPORT_PATH);
    }

    /**
     * Creates the parent folder first, which the bridgecore-presets subfolder needs on first
     * export. Returns false on any IO failure; save() drops that result and exportConfig passes it
     * to its caller.
     */
    private boolean writeTo(Path path) {
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(this, writer);
            }
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    public static Path getExportPath() {
        return CONFIG_EXPORT_PATH;
    }

    /**
     * Only null references are replaced. Numeric values are not range checked, so a loaded zero or
     * negative number is kept as is.
     */
    private void applyDefaults() {
        if (preset == null) {
            preset = Preset.NINJA_BRIDGE;
        }

        if (jumper == null) {
            jumper = new JumperConfig();
        }
        // Checked after jumper is made non-null so this nested access cannot throw.
        if (jumper.tuning == null) {
            jumper.tuning = new JumperTuning();
        }
        if (tapS == null) {
            tapS = new TapConfig();
        }
        if (tapSneak == null) {
            tapSneak = new SneakConfig();
        }
        if (bridgeAimEase == null) {
            bridgeAimEase = AimEase.EASE_OUT;
        }
        if (topPlacementMode == null) {
            topPlacementMode = TopPlacement.ON;
        }
        if (startCondition == null) {
            startCondition = StartCondition.BLOCK_PLACE;
        }
        if (clickSetType == null) {
            clickSetType = ClickSetType.KEYBIND;
        }
    }
}
