/*
 * Each tick while bridging, once at least one block has been travelled, measures how far the
 * player stands sideways from the center of the block under them and holds strafe-left or
 * strafe-right until within ALIGN_THRESHOLD. The offset is taken along the player's right-hand
 * axis, so the chosen key follows the facing direction. leftHeld and rightHeld record that this
 * class pressed a key, so releaseTapKeys only lifts keys it set itself. leftTapped and rightTapped
 * gate the chat notice and sound.
 */
package ralvavo.bridgecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

public class TapAlignment implements ClientModInitializer {

    private static boolean leftHeld = false;
    private static boolean rightHeld = false;
    private static boolean leftTapped = false;
    private static boolean rightTapped = false;
    /**
     * Dead zone in blocks; offsets between -0.08 and 0.08 release both strafe keys.
     */
    private static final double ALIGN_THRESHOLD = 0.08D;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (client.player == null || client.level == null) {
                releaseTapKeys(client);
                return;
            }

            if (!BridgecoreClient.bridgeConfig.enabled || !BridgecoreClient.bridgeConfig.tapAlignment) {
                releaseTapKeys(client);
                return;
            }

            if (!BridgecoreClient.bridgingActive || BridgecoreClient.blocksTravelled <= 0) {
                releaseTapKeys(client);
                return;
            }

            // Looks 0.6 below the feet; a block with an empty collision shape there means nothing
            // to align to, so keys are released.
            BlockPos belowPos = BlockPos.containing(
                    client.player.getX(),
                    client.player.getY() - 0.6D,
                    client.player.getZ()
            );

            if (client.level.getBlockState(belowPos)
                    .getCollisionShape(client.level, belowPos)
                    .isEmpty()) {
                releaseTapKeys(client);
                return;
            }

            Vec3 blockCenter = Vec3.atCenterOf(belowPos);
            Vec3 toCenter = blockCenter.subtract(client.player.position());

            // Example: yaw 0 gives a right axis of (-1, 0); standing at x 10.3 over a block
            // centered at x 10.5 gives toCenter.x 0.2, sideOffset -0.2, so left is tapped.
            double yawRadians = Math.toRadians(client.player.getYRot());

            // Sideways axis relative to the player's facing; positive means the center lies to the right
            double rightX = -Math.cos(yawRadians);
            double rightZ = -Math.sin(yawRadians);

            double sideOffset = toCenter.x * rightX + toCenter.z * rightZ;
            if (sideOffset > ALIGN_THRESHOLD) {
                setLeftTap(client, false);
                setRightTap(client, true);
            } else if (sideOffset < -ALIGN_THRESHOLD) {
                setLeftTap(client, true);
                setRightTap(client, false);
            } else {
                releaseTapKeys(client);
            }
        });
    }

    /**
     * The notice and sound come only when the key goes down and leftTapped is clear; setting
     * leftTapped clears rightTapped so the next right tap can notify again.
     */
    private static void setLeftTap(Minecraft client, boolean down) {
        client.options.keyLeft.setDown(down);
        leftHeld = down;
        if (down && !leftTapped) {
            BridgeHelper.sendChatLogNotice("§d(TAP ALIGNMENT)§7 Tapping left to align to the center of the block you are on. ", client.player);
            BridgeHelper.playVolumeSound(SoundEvents.NOTE_BLOCK_COW_BELL.value(), client, 2.0f);
            leftTapped = true;
            rightTapped = false;
        }
    }

    /**
     * Mirror of setLeftTap for the right strafe key and the rightTapped flag.
     */
    private static void setRightTap(Minecraft client, boolean down) {
        client.options.keyRight.setDown(down);
        rightHeld = down;
        if (down && !rightTapped) {
            BridgeHelper.sendChatLogNotice("§d(TAP ALIGNMENT)§7 Tapping right to align to the center of the block you are on. ", client.player);
            BridgeHelper.playVolumeSound(SoundEvents.NOTE_BLOCK_COW_BELL.value(), client, 2.0f);
            rightTapped = true;
            leftTapped = false;
        }
    }



    /**
     * Only keys recorded as held are released, so strafe keys pressed by the user stay down.
     */
    private static void releaseTapKeys(Minecraft client) {
        if (leftHeld) {
            client.options.keyLeft.setDown(false);
            leftHeld = false;
        }

        if (rightHeld) {
            client.options.keyRight.setDown(false);
            rightHeld = false;
        }
    }
}
