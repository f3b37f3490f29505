/*
 * Presses jump for one tick each time the horizontal distance from the bridge start crosses a new
 * multiple of jumpDistance, and arms the jump placement assist fields in BridgecoreClient. It
 * yields entirely while sprint anchor conditions hold, and resets its counters when the bridge or
 * jumper is off. With holdJump set, jump is simply held down.
 */
package ralvavo.bridgecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class TapJump implements ClientModInitializer {

    /**
     * Multiple of jumpDistance at which the last jump was pressed; 0 after any reset.
     */
    private static int lastJumpStep = 0;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) return;

            if (!BridgecoreClient.bridgeConfig.enabled) {
                BridgecoreClient.bridgeInterval = 0;
                lastJumpStep = 0;
                BridgecoreClient.jumpPlacementAssistActive = false;
                BridgecoreClient.jumpPlacementSpamTicks = 0;
                return;
            }

            // Sprint anchor takes over jumping while it is available
            if (BridgecoreClient.premiumEntitled()
                    && BridgecoreClient.bridgeConfig.jumper.enabled
                    && BridgecoreClient.bridgeConfig.jumper.sprintAnchor
                    && BridgecoreClient.bridgingActive) {
                // Returns without touching the counters or the jump key, leaving both to the
                // sprint anchor.
                return;
            }

            if (!BridgecoreClient.bridgeConfig.jumper.enabled || !BridgecoreClient.bridgingActive) {
                BridgecoreClient.bridgeInterval = 0;
                lastJumpStep = 0;
                BridgecoreClient.jumpPlacementAssistActive = false;
                BridgecoreClient.jumpPlacementSpamTicks = 0;
                return;
            }

            if (BridgecoreClient.bridgeConfig.jumper.holdJump) {
                client.options.keyJump.setDown(true);
                return;
            }

            // Clamped to 1 to avoid dividing by zero. With distance 3, a horizontal distance of
            // 7.4 gives step 2; jump is pressed on the tick the step changes from 1 to 2 and
            // released the next tick because the step then equals lastJumpStep.
            int distance = Math.max(1, BridgecoreClient.bridgeConfig.jumper.jumpDistance);
            double dx = client.player.getX() - BridgecoreClient.bridgeStartX;
            double dz = client.player.getZ() - BridgecoreClient.bridgeStartZ;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            int jumpStep = (int) (horizontalDistance / distance);

            // Step 0 means less than one interval from the start, so no jump yet.
            boolean jumpNow = jumpStep > 0 && jumpStep != lastJumpStep;
            client.options.keyJump.setDown(jumpNow);

            if (jumpNow) {
                lastJumpStep = jumpStep;
                BridgecoreClient.jumpPlacementAssistActive = true;
                BridgecoreClient.jumpPlacementAssistStartBlocks = BridgecoreClient.blocksTravelled;
                // Records the block level under the player's feet at jump time, with the assist
                // running for 10 ticks.
                BridgecoreClient.jumpPlacementAssistOriginalY = client.player.getBlockY() - 1;
                BridgecoreClient.jumpPlacementSpamTicks = 10;
            }
        });
    }
}
