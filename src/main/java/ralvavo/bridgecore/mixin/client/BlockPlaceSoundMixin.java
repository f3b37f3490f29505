/*
 * Hooks the client's block-use call to start or continue a bridge run whenever a block item is
 * used successfully. The player's yaw is saved when the call begins and passed to the bridge
 * start, so the start uses the heading from before the use. Each counted placement raises the
 * shared travelled count in BridgecoreClient, swings the hand, plays a sound and shows the count
 * on the overlay.
 */
package ralvavo.bridgecore.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ralvavo.bridgecore.BridgeHelper;
import ralvavo.bridgecore.BridgecoreClient;

@Mixin(MultiPlayerGameMode.class)
public class BlockPlaceSoundMixin {
    /**
     * Written at HEAD and read at RETURN of the same useItemOn call; between calls they keep the
     * last captured values. The held item is taken before the use, because placing the last
     * block of a stack leaves the hand empty.
     */
    private float bridgecore$preUseYaw;
    private boolean bridgecore$preUseBlockItem;

    @Inject(method = "useItemOn", at = @At("HEAD"))
    private void bridgecore$capturePreUseYaw(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult result,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        bridgecore$preUseYaw = player.getYRot();
        bridgecore$preUseBlockItem = player.getItemInHand(hand).getItem() instanceof BlockItem;
    }

    @Inject(method = "useItemOn", at = @At("RETURN"))
    private void bridgecore$playBlockPlacedSound(
            LocalPlayer player,
            InteractionHand hand,
            BlockHitResult result,
            CallbackInfoReturnable<InteractionResult> cir
    ) {
        // Both blocks need the call to have consumed the action with a block item in the used
        // hand before the use; this one only runs while no bridge is active.
        if (!BridgecoreClient.bridgingActive && cir.getReturnValue().consumesAction() && bridgecore$preUseBlockItem) {
            BridgecoreClient.startBridgeFromBlockPlace(Minecraft.getInstance(), result, bridgecore$preUseYaw);
        }
        // Not an else: if startBridgeFromBlockPlace leaves bridgingActive set, this same placement
        // is counted as well.
        if (BridgecoreClient.bridgingActive && cir.getReturnValue().consumesAction() && bridgecore$preUseBlockItem) {
            BridgecoreClient.blocksTravelled++;
            // The comparison is strictly greater, so with a start value of 3 the assist clears
            // when the count reaches 4.
            if (BridgecoreClient.jumpPlacementAssistActive && BridgecoreClient.blocksTravelled > BridgecoreClient.jumpPlacementAssistStartBlocks) {
                BridgecoreClient.jumpPlacementAssistActive = false;
            }
            player.swing(hand, player.getItemInHand(hand).getInteractAnimation(), false);
            BridgeHelper.playVolumeSound(SoundEvents.PUFFER_FISH_BLOW_UP, Minecraft.getInstance(), 2.0f);
            BridgeHelper.sendOverlay("blocks travelled: "+BridgecoreClient.blocksTravelled,Minecraft.getInstance());
        }
    }
}
