/*
 * Draws an animated, full-bright cube in the cell where the next block would be placed, and plays
 * a placement sound whenever that cell changes. A level-render callback registered at client start
 * checks the config flags and canPreview, finds the cell next to the targeted block face, and
 * submits six textured quads built by drawOutline, drawQuad and emitVertex. The only state kept
 * between frames is lastTarget, which decides when the sound plays.
 */
package ralvavo.bridgecore;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class PreviewPlacement implements ClientModInitializer {

    private static final Identifier PREVIEW_TEXTURE = Identifier.fromNamespaceAndPath("bridgecore", "textures/block/preview_placement.png");
    private static final int FULL_BRIGHT_LIGHT = 0xF000F0;
    private static final int ANIMATION_FRAMES = 61;
    /**
     * The texture is a vertical strip of 16-pixel frames, and 61 × 16 = 976, so each frame covers
     * 16/976 of the V range.
     */
    private static final float ATLAS_SIZE = 976f;
    private static final float HALF_PIXEL = 0.5f;
    /**
     * Shared across frames. It is reset to null when there is no hit or the spot is ineligible, so
     * returning to the same cell afterwards plays the sound again. An early return from the flag
     * or canPreview check leaves it unchanged.
     */
    private static BlockPos lastTarget = null;

    @Override
    public void onInitializeClient() {
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> {
            var mc = Minecraft.getInstance();
            if (!BridgecoreClient.bridgeConfig.enabled || !BridgecoreClient.bridgeConfig.PreviewPlacement || !canPreview(mc)) return;
            var hit = BridgecoreClient.getFreshBlockHitResult(mc);
            // canPreview already requested a hit result, and this requests one again, so a null
            // result here is handled separately.
            if (hit == null) { lastTarget = null; return; }
            var target = hit.getBlockPos().relative(hit.getDirection());
            if (!BridgecoreClient.isEligibleBlockPlaceStart(mc, hit, true)) { lastTarget = null; return; }
            if (!target.equals(lastTarget)) {
                BridgeHelper.playVolumeSound(SoundEvents.SHROOMLIGHT.placeSound().orElseThrow().value(), mc, 2.0f);
                lastTarget = target;
            }
            Vec3 camera = context.gameRenderer().mainCamera().position();
            PoseStack poseStack = context.poseStack();
            // Advances three frames per game tick and wraps within the strip. For example, game
            // time 100 gives 300 % 61 = 56.
            int frame = (int) ((mc.level.getGameTime() * 3) % ANIMATION_FRAMES);
            poseStack.pushPose();
            // The geometry is in block-local units from 0 to 1, so the pose is moved to the target
            // corner relative to the camera before the quads are submitted.
            poseStack.translate(target.getX() - camera.x, target.getY() - camera.y, target.getZ() - camera.z);
            context.submitNodeCollector().submitCustomGeometry(
                    poseStack,
                    RenderTypes.entityCutoutCull(PREVIEW_TEXTURE),
                    (pose, consumer) -> drawOutline(pose, consumer, frame, true)
            );
            // The pop pairs with the push above, so the translation does not affect later
            // submissions that use the same stack.
            poseStack.popPose();
        });
    }

    private static void drawOutline(PoseStack.Pose pose, VertexConsumer consumer, int frame, boolean highlight) {
        // The half-pixel inset keeps sampling inside the frame. For frame 0, v0 = 0.5/976 ≈
        // 0.00051 and v1 = 15.5/976 ≈ 0.01588, which stops the edge of the next frame from
        // bleeding in.
        float v0 = (frame * 16f + HALF_PIXEL) / ATLAS_SIZE;
        float v1 = ((frame + 1) * 16f - HALF_PIXEL) / ATLAS_SIZE;
        int red = 255;
        int green = highlight ? 40 : 255;
        int blue = highlight ? 210 : 255;

        // The six faces of the unit cube, with outward normals +Z, -Z, -X, +X, +Y and -Y in that
        // order. Each face is inverted when drawn because back faces are culled, so reordering the
        // corners can hide a face.
        drawQuad(pose, consumer, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1, 0, 0, 1, v0, v1, red, green, blue);
        drawQuad(pose, consumer, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, -1, v0, v1, red, green, blue);
        drawQuad(pose, consumer, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, -1, 0, 0, v0, v1, red, green, blue);
        drawQuad(pose, consumer, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 0, v0, v1, red, green, blue);
        drawQuad(pose, consumer, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 1, 0, v0, v1, red, green, blue);
        drawQuad(pose, consumer, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1, 0, -1, 0, v0, v1, red, green, blue);
    }

    private static void drawQuad(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            float x4, float y4, float z4,
            float nx, float ny, float nz,
            float v0, float v1,
            int red, int green, int blue
    ) {
        // Corners 1 and 2 take the bottom of the frame (v1) and corners 3 and 4 the top (v0),
        // while u runs 0, 1, 1, 0. This maps one full frame onto the face.
        emitVertex(pose, consumer, x1, y1, z1, 0, v1, nx, ny, nz, red, green, blue);
        emitVertex(pose, consumer, x2, y2, z2, 1, v1, nx, ny, nz, red, green, blue);
        emitVertex(pose, consumer, x3, y3, z3, 1, v0, nx, ny, nz, red, green, blue);
        emitVertex(pose, consumer, x4, y4, z4, 0, v0, nx, ny, nz, red, green, blue);
    }

    private static void emitVertex(
            PoseStack.Pose pose,
            VertexConsumer consumer,
            float x, float y, float z,
            float u, float v,
            float nx, float ny, float nz,
            int red, int green, int blue
    ) {
        // Full opacity, no overlay and maximum packed light make the preview look the same in any
        // world lighting. The normal is transformed by the pose just like the position.
        consumer.addVertex(pose, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(FULL_BRIGHT_LIGHT)
                .setNormal(pose, nx, ny, nz);
    }

    /**
     * Allows a preview only when the main hand holds a block item and the hit point is within 4.5
     * blocks of the eyes. The targeted block must have a collision shape, and the neighbouring
     * cell must be replaceable. The last checks apply the top-placement mode to decide which faces
     * may be used.
     */
    private static boolean canPreview(Minecraft mc) {
        if (mc.player == null || mc.level == null || mc.gameMode == null) return false;
        var hit = BridgecoreClient.getFreshBlockHitResult(mc);
        if (hit == null) return false;
        if (!(mc.player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof BlockItem)) return false;
        if (hit.getLocation().distanceTo(mc.player.getEyePosition()) > BridgecoreClient.REACH_DISTANCE) return false;
        if (mc.level.getBlockState(hit.getBlockPos()).getCollisionShape(mc.level, hit.getBlockPos()).isEmpty()) return false;
        var target = hit.getBlockPos().relative(hit.getDirection());
        if (!mc.level.getBlockState(target).canBeReplaced()) return false;
        // In OFF mode no face restriction applies, so the top and bottom faces qualify as well.
        if (BridgecoreClient.bridgeConfig.topPlacementMode == BridgecoreConfig.TopPlacement.OFF) return true;
        if (BridgecoreClient.bridgeConfig.topPlacementMode == BridgecoreConfig.TopPlacement.ON) {
            var horizontalFace = hit.getDirection().getAxis() != Direction.Axis.Y;
            // In ON mode, normally only side faces qualify. While the jump-placement assist is
            // active or spam ticks remain, a top or bottom face also qualifies if the target is at
            // least one block above the assist's original Y. For example, with an original Y of
            // 64, a target at Y 65 is allowed.
            return (!BridgecoreClient.jumpPlacementAssistActive && BridgecoreClient.jumpPlacementSpamTicks <= 0)
                    ? horizontalFace
                    : horizontalFace || target.getY() >= BridgecoreClient.jumpPlacementAssistOriginalY + 1;
        }
        // In YCLAMP mode, a target at the player's own block height is previewed only during the
        // jump assist or its spam ticks. Any other height, and any mode not handled above, returns
        // true.
        if (BridgecoreClient.bridgeConfig.topPlacementMode == BridgecoreConfig.TopPlacement.YCLAMP
                && target.getY() == mc.player.getBlockY()) {
            return BridgecoreClient.jumpPlacementAssistActive || BridgecoreClient.jumpPlacementSpamTicks > 0;
        }
        return true;
    }
}
