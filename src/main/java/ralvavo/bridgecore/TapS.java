/*
 * Pulses the back key in a hold/release cycle while the crosshair targets a top or bottom block
 * face within 1.5 blocks during bridging. The cycle counter sInterval lives in BridgecoreClient,
 * restarts on every landing and is zeroed whenever the feature stands down, including while
 * SprintAnchor controls movement.
 */
package ralvavo.bridgecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;

public class TapS implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) return;

            boolean onGroundNow = client.player.onGround();

            // wasOnGround is updated before any early return, so landing detection keeps working
            // while the feature is off; each landing restarts the cycle at its hold phase.
            if (onGroundNow && !BridgecoreClient.wasOnGround) {
                BridgecoreClient.sInterval = 0;
            }
            BridgecoreClient.wasOnGround = onGroundNow;

            if (!BridgecoreClient.bridgeConfig.enabled) {
                BridgecoreClient.sInterval = 0;
                return;
            }

            if (SprintAnchor.isControllingMovement()) {
                BridgecoreClient.sInterval = 0;
                return;
            }

            if (!BridgecoreClient.bridgeConfig.tapS.enabled || !BridgecoreClient.bridgingActive) {
                BridgecoreClient.sInterval = 0;
                return;
            }

            boolean shouldBridge = false;

            // The Y axis covers both the UP and DOWN faces.
            if (client.hitResult instanceof BlockHitResult hit
                    && hit.getDirection().getAxis() == Direction.Axis.Y) {

                double distance = hit.getLocation().distanceTo(client.player.position());
                shouldBridge = distance < 1.5D;
            }

            int holdTicks = BridgecoreClient.bridgeConfig.tapS.holdTicks;
            int idleTicks = BridgecoreClient.bridgeConfig.tapS.releaseTicks;

            // A non-positive hold disables cycling: back follows shouldBridge directly every tick.
            if (holdTicks <= 0) {
                client.options.keyDown.setDown(shouldBridge);
                BridgecoreClient.sInterval = 0;
                return;
            }

            // Example: hold 2 with release 0 becomes release 2 and a 4-tick cycle; back can be
            // down at counter 0 and 1 and is up at 2 and 3.
            if (idleTicks <= 0) {
                idleTicks = holdTicks;
            }

            int totalTapCycle = holdTicks + idleTicks;

            client.options.keyDown.setDown(
                    shouldBridge && BridgecoreClient.sInterval < holdTicks
            );

            BridgecoreClient.sInterval++;

            if (BridgecoreClient.sInterval >= totalTapCycle) {
                BridgecoreClient.sInterval = 0;
            }
        });
    }
}
