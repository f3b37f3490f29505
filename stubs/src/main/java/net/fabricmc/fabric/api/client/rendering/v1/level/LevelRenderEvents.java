/* Stand-in for Fabric API's level render events: COLLECT_SUBMITS handlers add geometry to each frame. */
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class LevelRenderEvents {
    public static final Event<CollectSubmits> COLLECT_SUBMITS = new Event<>();

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface CollectSubmits {
        void collectSubmits(Context context);
    }

    public record Context(GameRenderer gameRenderer, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {}
}
