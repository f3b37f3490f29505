/* Stand-in for the game's renderer: each frame places the camera at the player's eyes and collects the level's submissions. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /** What the last frame submitted to the level render. */
    public List<String> lastSubmitted = List.of();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera mainCamera() { return mainCamera; }

    public void extract(DeltaTracker deltaTracker, boolean newLevel) {
        mainCamera.position = minecraft.player.getEyePosition();
        SubmitNodeCollector collector = new SubmitNodeCollector(mainCamera.position);
        var context = new LevelRenderEvents.Context(this, new PoseStack(), collector);
        for (LevelRenderEvents.CollectSubmits handler : LevelRenderEvents.COLLECT_SUBMITS.handlers()) handler.collectSubmits(context);
        lastSubmitted = collector.submitted;
    }
}
