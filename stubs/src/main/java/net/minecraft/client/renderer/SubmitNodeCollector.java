/*
 * Stand-in for the game's frame submission list: runs each submitted geometry against a vertex
 * counter and records its render type, texture, vertex count and lowest world corner.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;

public class SubmitNodeCollector {
    public final List<String> submitted = new ArrayList<>();
    private final Vec3 camera;

    SubmitNodeCollector(Vec3 camera) { this.camera = camera; }

    /**
     * Runs the renderer at once against a consumer that only counts vertices and their lowest
     * world corner, drawing nothing; the game queues the renderer for a later draw pass.
     */
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        int[] vertices = {0};
        renderer.render(poseStack.last(), new VertexConsumer() {
            public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                vertices[0]++;
                min[0] = Math.min(min[0], camera.x + pose.x + x);
                min[1] = Math.min(min[1], camera.y + pose.y + y);
                min[2] = Math.min(min[2], camera.z + pose.z + z);
                return this;
            }
            public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setOverlay(int overlay) { return this; }
            public VertexConsumer setLight(int light) { return this; }
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
        });
        GuiGraphicsExtractor check = new GuiGraphicsExtractor();
        check.checkTexture(renderType.texture());
        submitted.add(String.format(Locale.ROOT, "%s %s %d vertices from %.0f %.0f %.0f%s", renderType.name(), renderType.texture(), vertices[0],
            min[0], min[1], min[2], check.drawn.isEmpty() ? "" : " " + check.drawn.get(0)));
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
