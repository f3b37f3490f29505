/*
 * Runs at the start of GameRenderer.extract, so the rotation update and the placement attempt
 * happen once per rendered frame instead of once per tick.
 */
package ralvavo.bridgecore.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ralvavo.bridgecore.BridgecoreClient;
import ralvavo.bridgecore.BridgeRotationHelper;

@Mixin(GameRenderer.class)
public class GameRendererFramePlacementMixin {
    /**
     * The renderer's own client instance, passed on to both helpers.
     */
    @Shadow @Final private Minecraft minecraft;

    @Inject(method = "extract", at = @At("HEAD"))
    private void bridgecore$placeOnRenderFrame(DeltaTracker tracker, boolean newLevel, CallbackInfo ci) {
        // When newLevel is false both calls are skipped; the rotation update always runs before
        // the placement attempt.
        if (newLevel) {
            BridgeRotationHelper.onRenderFrame(minecraft);
            BridgecoreClient.attemptFramePlacement(minecraft);
        }
    }
}
