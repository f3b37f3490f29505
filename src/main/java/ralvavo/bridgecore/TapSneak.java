/*
 * Pulses the sneak key in a hold/release cycle for as long as bridging is active, using
 * sneakInterval in BridgecoreClient as the cycle counter. tapSneakDown records whether this class
 * pressed sneak, so releaseSneak only lifts a key it set.
 */
package ralvavo.bridgecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

public class TapSneak implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) {
                releaseSneak(client);
                return;
            }

            if (!BridgecoreClient.bridgeConfig.enabled || !BridgecoreClient.bridgeConfig.tapSneak.enabled || !BridgecoreClient.bridgingActive) {
                BridgecoreClient.sneakInterval = 0;
                releaseSneak(client);
                return;
            }

            int holdTicks = BridgecoreClient.bridgeConfig.tapSneak.holdTicks;
            int releaseTicks = BridgecoreClient.bridgeConfig.tapSneak.releaseTicks;

            // A non-positive hold keeps sneak held continuously with no cycle.
            if (holdTicks <= 0) {
                setSneakKey(client, true);
                BridgecoreClient.sneakInterval = 0;
                return;
            }

            // Example: hold 3 with release 5 gives an 8-tick cycle; sneak is down at counter 0 to
            // 2 and up at 3 to 7.
            if (releaseTicks <= 0) {
                releaseTicks = holdTicks;
            }

            int totalTapCycle = holdTicks + releaseTicks;

            setSneakKey(client, BridgecoreClient.sneakInterval < holdTicks);

            BridgecoreClient.sneakInterval++;

            if (BridgecoreClient.sneakInterval >= totalTapCycle) {
                BridgecoreClient.sneakInterval = 0;
            }
        });
    }

    /**
     * Every press or release goes through here so tapSneakDown always matches the last state this
     * class set.
     */
    private static void setSneakKey(Minecraft client, boolean tapSneakDown) {
        client.options.keyShift.setDown(tapSneakDown);
        BridgecoreClient.tapSneakDown = tapSneakDown;
    }

    /**
     * Leaves sneak alone unless this class pressed it, so a user-held sneak is not cleared.
     */
    private static void releaseSneak(Minecraft client) {
        if (BridgecoreClient.tapSneakDown) {
            client.options.keyShift.setDown(false);
            BridgecoreClient.tapSneakDown = false;
        }
    }
}
