/*
 * Calls the drag-click queue in BridgecoreClient at the start of every handleKeybinds call, so the
 * queue is processed during the client's own input phase.
 */
package ralvavo.bridgecore.mixin.client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ralvavo.bridgecore.BridgecoreClient;

@Mixin(Minecraft.class)
public class MinecraftInputMixin {
    @Inject(method = "handleKeybinds", at = @At("HEAD"))
    private void bridgecore$queueDragClickAtInputPhase(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not declared as Minecraft;
        // at runtime this is the client instance.
        BridgecoreClient.queueDragClickForInputPhase((Minecraft) (Object) this);
    }
}
