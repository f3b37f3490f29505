/*
 * Stand-in for the game client: starts the mods, holds the world, the player and the open screen,
 * and runs one tick at a time: queued tasks, tick handlers, the view pick, the key bindings, the
 * player's move, then one frame. Everything it reports goes through print.
 */
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    /** Every line this host has reported, in order. */
    public final List<String> printed = new CopyOnWriteArrayList<>();
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    /** What the open screen drew in the last frame. */
    public GuiGraphicsExtractor lastScreenFrame = new GuiGraphicsExtractor();
    private final User user;
    private final SoundManager soundManager = new SoundManager(this);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(User user) {
        instance = this;
        this.user = user;
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) mod.onInitializeClient();
        // Command callbacks run once, here at start-up, with an empty build context; Fabric's
        // client command API runs them each time the client joins a world, so joinWorld registers
        // nothing again.
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.handlers()) callback.register(commands, new net.minecraft.commands.CommandBuildContext() {});
        gameMode = new MultiPlayerGameMode(this);
        joinWorld();
    }

    /** Joins a new world, standing on its platform with stone in hotbar slot 0 and a stick in slot 1. */
    public void joinWorld() {
        level = new ClientLevel();
        player = new LocalPlayer(this, level);
        player.setPos(ClientLevel.SPAWN.x, ClientLevel.SPAWN.y, ClientLevel.SPAWN.z);
        player.getInventory().setItem(0, new ItemStack(new BlockItem("minecraft:stone", ClientLevel.STONE)));
        player.getInventory().setItem(1, new ItemStack(new Item("minecraft:stick")));
    }

    public static Minecraft getInstance() { return instance; }

    public void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    public void execute(Runnable task) { tasks.add(task); }

    public void setScreenAndShow(Screen screen) {
        if (gui.screen != null) gui.screen.removed();
        gui.screen = screen;
        if (screen != null) {
            // Every screen is sized 480 by 270 here, whatever the window; the game passes the
            // window's size after GUI scaling.
            screen.init(this, 480, 270);
            print("[screen] " + screen.getTitle().getString());
        } else {
            print("[screen] closed");
        }
    }

    public SoundManager getSoundManager() { return soundManager; }

    public User getUser() { return user; }

    public DeltaTracker getDeltaTracker() { return deltaTracker; }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ClientTickEvents.StartTick handler : ClientTickEvents.START_CLIENT_TICK.handlers()) handler.onStartTick(this);
        if (player != null && level != null) {
            hitResult = player.pick(4.5, 1.0F, false);
            if (gui.screen == null) handleKeybinds();
            player.tick();
            level.tick();
            hitResult = player.pick(4.5, 1.0F, false);
            // One frame is drawn per tick here; the game draws frames between ticks as often as
            // its frame limit allows.
            gameRenderer.extract(deltaTracker, true);
        }
        if (gui.screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            gui.screen.extractRenderState(graphics);
            lastScreenFrame = graphics;
        }
    }

    /** A click of the use key on a block uses the held item on it. */
    private void handleKeybinds() {
        // Only the use key is handled here; the game's handler also reads the attack, hotbar,
        // inventory and other keys.
        while (options.keyUse.consumeClick())
            if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) gameMode.useItemOn(player, InteractionHand.MAIN_HAND, hit);
    }
}
