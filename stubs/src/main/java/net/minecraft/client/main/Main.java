/*
 * Stand-in for the game's launcher and a terminal to play it from: starts the client with the mods
 * on the class path, runs 20 ticks a second, and reads one command a line from standard input
 * (type "help" for the list). Commands run on the game's thread between ticks.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;

public final class Main {
    private static final String HELP = """
        key CODE                 press a key by its code (clicks every key mapping bound to it)
        hold|release forward|back|left|right|jump|sneak|sprint|use
        look YAW PITCH           set the view
        use                      right click
        slot N                   select hotbar slot N (0-8)
        wait N                   let N ticks pass
        say TEXT                 chat; a leading / runs a client command
        modmenu                  open the mods' config screens as Mod Menu does
        click LABEL              click the widget with that label or tooltip on the open screen
        type TEXT                type into the focused text box (replaces its text)
        scroll N                 scroll the open screen (positive is up)
        escape                   press Escape on the open screen
        screen                   show the open screen's widgets and last frame
        frame                    show what the last frame submitted to the level render
        where                    show the player's position and view
        block X Y Z              show the block at a position
        quit""";
    private final Minecraft minecraft;

    public Main(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Starts the client the way the launcher does, with the game folder and user from the arguments. */
    public static Minecraft start(String... args) {
        Map<String, String> options = new java.util.HashMap<>();
        // Arguments are read in pairs by position, so a flag without a value, as in --demo
        // --username Alex, pairs --demo with --username and drops Alex; the game's launcher parses
        // each flag by name.
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        FabricLoader.getInstance().setGameDir(Path.of(options.getOrDefault("--gameDir", ".")));
        // The game's launcher instead defaults the name to Player plus a number under 1000 taken
        // from the clock, and makes a missing UUID from the text OfflinePlayer: followed by the
        // name.
        String name = options.getOrDefault("--username", "Player");
        UUID uuid = options.containsKey("--uuid") ? UUID.fromString(options.get("--uuid")) : UUID.nameUUIDFromBytes(name.getBytes());
        return new Minecraft(new User(name, uuid, options.getOrDefault("--accessToken", "")));
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main(start(args));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[game] started; type help for the commands");
        int waiting = 0;
        while (true) {
            long next = System.nanoTime() + 50_000_000L;
            for (String line; waiting == 0 && (line = lines.poll()) != null; ) {
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("quit")) System.exit(0);
                if (words[0].equals("wait") && words.length > 1) waiting = Integer.parseInt(words[1]);
                else game.run(line);
            }
            if (waiting > 0) waiting--;
            game.minecraft.tick();
            TimeUnit.NANOSECONDS.sleep(Math.max(0, next - System.nanoTime()));
        }
    }

    /** Runs one console command; "wait N" here runs the N ticks at once. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
        Screen screen = minecraft.gui.screen();
        try {
            switch (words[0]) {
                case "" -> { }
                case "help" -> System.out.println(HELP);
                case "key" -> { if (screen == null) KeyMapping.click(new InputConstants.Key(InputConstants.Type.KEYBOARD, Integer.parseInt(words[1]))); }
                case "hold", "release" -> {
                    KeyMapping key = movementKey(words[1]);
                    key.setDown(words[0].equals("hold"));
                    if (key == minecraft.options.keyUse && key.isDown()) KeyMapping.click(new InputConstants.Key(InputConstants.Type.MOUSE, 1));
                }
                case "look" -> { minecraft.player.setYRot(Float.parseFloat(words[1])); minecraft.player.setXRot(Float.parseFloat(words[2])); }
                case "use" -> KeyMapping.click(new InputConstants.Key(InputConstants.Type.MOUSE, 1));
                case "slot" -> minecraft.player.getInventory().setSelectedSlot(Integer.parseInt(words[1]));
                case "wait" -> { for (int i = Integer.parseInt(words[1]); i > 0; i--) minecraft.tick(); }
                case "say" -> {
                    if (!rest.startsWith("/")) minecraft.print("[chat] <" + minecraft.getUser().getName() + "> " + rest);
                    else if (minecraft.commands.execute(rest.substring(1), new FabricClientCommandSource(minecraft)) < 0) minecraft.print("[chat] Unknown command: " + rest);
                }
                case "modmenu" -> {
                    // Every mod's config screen is opened in turn with the current screen as
                    // parent, so only the last stays shown, and a factory that gives null closes
                    // the screen; Mod Menu opens one mod's screen, picked from its list.
                    for (ModMenuApi mod : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class))
                        minecraft.setScreenAndShow(mod.getModConfigScreenFactory().create(screen));
                }
                case "click" -> {
                    AbstractWidget widget = screen == null ? null : screen.children().stream().filter(w -> matches(w, rest)).findFirst().orElse(null);
                    if (widget == null) minecraft.print("[screen] no widget \"" + rest + "\"");
                    else {
                        screen.children().forEach(w -> w.setFocused(false));
                        widget.setFocused(true);
                        widget.onClick();
                    }
                }
                case "type" -> {
                    // Typing replaces the whole value through setValue, where the game inserts
                    // each typed character at the cursor.
                    if (screen != null && screen.children().stream().filter(AbstractWidget::isFocused).findFirst().orElse(null) instanceof EditBox box) box.setValue(rest);
                    else minecraft.print("[screen] no text box has focus");
                }
                case "scroll" -> { if (screen != null) screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, Double.parseDouble(words[1])); }
                // Escape calls onClose directly here; the game first asks the screen's
                // shouldCloseOnEsc.
                case "escape" -> { if (screen != null) screen.onClose(); }
                case "screen" -> {
                    if (screen == null) { minecraft.print("[screen] none"); return; }
                    minecraft.print("[screen] " + screen.getTitle().getString() + " " + screen.width + "x" + screen.height);
                    screen.children().forEach(w -> minecraft.print("  widget " + w.describe()));
                    minecraft.lastScreenFrame.drawn.forEach(d -> minecraft.print("  drew " + d));
                }
                case "frame" -> minecraft.gameRenderer.lastSubmitted.forEach(s -> minecraft.print("[frame] " + s));
                case "where" -> minecraft.print(String.format(Locale.ROOT, "[where] %s yaw %.1f pitch %.1f%s", minecraft.player.position(),
                    minecraft.player.getYRot(), minecraft.player.getXRot(), minecraft.player.onGround() ? " on ground" : " in the air"));
                case "block" -> {
                    BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    minecraft.print("[block] " + pos + ": " + minecraft.level.getBlockState(pos).name());
                }
                default -> minecraft.print("[game] unknown command; type help");
            }
        } catch (RuntimeException exception) {
            minecraft.print("[game] could not run \"" + line + "\": " + exception);
        }
    }

    private KeyMapping movementKey(String name) {
        var keys = minecraft.options;
        return switch (name) {
            case "forward" -> keys.keyUp;
            case "back" -> keys.keyDown;
            case "left" -> keys.keyLeft;
            case "right" -> keys.keyRight;
            case "jump" -> keys.keyJump;
            case "sneak" -> keys.keyShift;
            case "sprint" -> keys.keySprint;
            case "use" -> keys.keyUse;
            default -> throw new IllegalArgumentException("no key " + name);
        };
    }

    private static boolean matches(AbstractWidget widget, String label) {
        return widget.getMessage().getString().equalsIgnoreCase(label)
            || (widget.getTooltip() != null && widget.getTooltip().getString().equalsIgnoreCase(label));
    }
}
