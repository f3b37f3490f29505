/*
 * Runs a per-tick state machine that sprints forward, jumps, turns the player to face backwards
 * and down while airborne, then turns forward again and repeats after landing. start() seeds the
 * shared static fields (cardinal yaw, forward pitch, start height) and queues the first rotation
 * through BridgeRotationHelper. The tick handler then moves ALIGN_FORWARD to SPRINT_JUMP to
 * ANCHOR_YAW to ANCHOR_PITCH, and returns through finishAlignment or resetAlignment (via
 * GROUND_ALIGN_PENDING when still airborne). cancel() drops everything back to IDLE, and other
 * classes read isControllingMovement and isBlockingPlacement to step aside.
 */
package ralvavo.bridgecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public class SprintAnchor implements ClientModInitializer {

    /**
     * Current phase; IDLE means the tick handler presses no keys.
     */
    private static AnchorState state = AnchorState.IDLE;

    /**
     * Bridging direction snapped to a multiple of 90 by start(); every return-to-forward rotation
     * aims at this yaw and anchorPitch.
     */
    private static float startYaw = 0.0F;
    private static float anchorPitch = 0.0F;
    /**
     * Height baseline taken in start(); falling more than 0.05 below it outside the grace period
     * cancels the bridge.
     */
    private static double startY = 0.0D;

    /**
     * jumpTicks counts remaining ticks to hold jump, alignTicks delays the first jump after
     * start(), airTicks counts airborne ticks in SPRINT_JUMP.
     */
    private static int jumpTicks = 0;
    private static int alignTicks = 0;
    private static int airTicks = 0;

    /**
     * jumpedInAir gates the landing checks in ANCHOR_PITCH; yawAnchored makes enterAnchorYaw fire
     * once per jump; sprintActive is true only from start() until the first jump and skips the
     * pitch-drift check meanwhile.
     */
    private static boolean jumpedInAir = false;
    private static boolean yawAnchored = false;
    private static boolean sprintActive = false;

    @Override
    public void onInitializeClient() {

        // Any failed condition calls cancel every tick, so stale phase data never resumes once
        // conditions hold again.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {

            if (client.player == null || client.level == null) {
                cancel(client);
                return;
            }

            if (!BridgecoreClient.bridgeConfig.enabled || !isBridgeEnabled() || !BridgecoreClient.bridgingActive) {
                cancel(client);
                return;
            }

            tick(client);
        });
    }

    /**
     * Requires client.player to be non-null. Yaw snaps to the nearest cardinal, e.g. 130 gives
     * 130/90 = 1.44, rounded to 1, so 90; -100 gives -1.11, rounded to -1, so -90.
     */
    public static void start(Minecraft client, float yaw) {
        startYaw = snapToCardinal(yaw);
        anchorPitch = getAnchorPitch();
        startY = client.player.getY();

        jumpTicks = 0;
        // A negative configured delay is clamped to zero ticks.
        alignTicks = Math.max(0, getJumperTuning().alignDelayTicks);
        airTicks = 0;
        jumpedInAir = false;
        yawAnchored = false;
        sprintActive = true;

        // Reset first so any earlier rotation target is dropped before the new one is queued.
        BridgeRotationHelper.reset();
        BridgeRotationHelper.rotateTo(startYaw, anchorPitch, getAimSpeed(), getAnchorSmoothing());
        state = AnchorState.ALIGN_FORWARD;
        setForwardKeys(client);
    }

    /**
     * wasActive is read before state is overwritten, so the sprint key is released only if this
     * class had been driving movement; the other movement keys are not touched here.
     */
    public static void cancel(Minecraft client) {
        boolean wasActive = state != AnchorState.IDLE;

        state = AnchorState.IDLE;
        jumpTicks = 0;
        alignTicks = 0;
        airTicks = 0;
        jumpedInAir = false;
        yawAnchored = false;
        sprintActive = false;

        if (wasActive && client != null) {
            client.options.keySprint.setDown(false);
        }
    }

    public static boolean isControllingMovement() {
        return state != AnchorState.IDLE && isBridgeEnabled();
    }

    /**
     * True from the jump press until the anchor yaw is reached, i.e. during SPRINT_JUMP and
     * ANCHOR_YAW only.
     */
    public static boolean isBlockingPlacement() {
        return isControllingMovement()
                && (state == AnchorState.SPRINT_JUMP || state == AnchorState.ANCHOR_YAW);
    }

    private static void tick(Minecraft client) {
        // The grace period suppresses both the fall cancel and the pitch-drift cancel below.
        boolean gracePeriod = BridgecoreClient.isBridgeStartGraceActive(client);

        // With startY 64.0, the bridge cancels once the player's Y drops below 63.95.
        if (!gracePeriod && client.player.getY() < startY - 0.05D) {
            BridgecoreClient.cancelBridgeFromSprintAnchor(client);
            BridgeHelper.sendChatLogNotice("A bridge was cancelled.", client.player);
            return;
        }

        switch (state) {
            case ALIGN_FORWARD -> {
                setForwardKeys(client);

                // Runs only after the first jump (sprintActive cleared) and once no rotation is
                // pending; a pitch more than pitchTolerance away from anchorPitch means the view
                // was moved, so the bridge is cancelled.
                if (!sprintActive && !gracePeriod) {
                    if (!BridgeRotationHelper.isRotationPending()) {
                        float pitchDifference = Math.abs(client.player.getXRot() - anchorPitch);
                        if (pitchDifference > getJumperTuning().pitchTolerance) {
                            BridgecoreClient.cancelBridgeFromSprintAnchor(client);
                            BridgeHelper.sendChatLogNotice("A bridge was cancelled.", client.player);
                            return;
                        }
                    }
                }

                // The jump waits for the delay to run out, the player to be grounded, no rotation
                // in progress and yaw within alignYawTolerance. Example: startYaw 90 and player
                // yaw -265 differ by 355, which wrapDegrees turns into -5, so 5 is compared.
                if (alignTicks > 0) {
                    alignTicks--;
                    return;
                }
                if (client.player.onGround() && !BridgeRotationHelper.isRotating()) {
                    if (Math.abs(Mth.wrapDegrees(startYaw - client.player.getYRot())) <= getJumperTuning().alignYawTolerance) {
                        enterSprintJump(client);
                    }
                }
            }
            case SPRINT_JUMP -> {
                setForwardKeys(client);
                // Jump stays down for jumpTicks ticks from enterSprintJump, then is released every
                // later tick.
                if (jumpTicks > 0) {
                    client.options.keyJump.setDown(true);
                    jumpTicks--;
                } else {
                    client.options.keyJump.setDown(false);
                }

                // airTicks grows only while airborne; with airTicksBeforeAnchor 0 the first
                // airborne tick already starts the yaw turn.
                if (!client.player.onGround()) {
                    jumpedInAir = true;
                    airTicks++;
                    if (!yawAnchored && airTicks >= Math.max(0, getJumperTuning().airTicksBeforeAnchor)) {
                        enterAnchorYaw(client);
                    }
                }
            }
            case ANCHOR_YAW -> {
                setAnchorKeys(client);
                // getAnchorYaw can exceed 180 (startYaw 180 gives 360), so wrapDegrees keeps the
                // difference within -180..180.
                float yawDifference = Math.abs(Mth.wrapDegrees(getAnchorYaw() - client.player.getYRot()));
                if (yawDifference <= getJumperTuning().anchorYawTolerance) {
                    enterAnchorPitch(client);
                }
            }
            case ANCHOR_PITCH -> {
                setAnchorKeys(client);

                // Landing after the jump ends the cycle; checked first so a landed tick never
                // queues another pitch correction.
                if (jumpedInAir && client.player.onGround()) {
                    finishAlignment(client);
                    return;
                }

                // Re-queues the pitch turn whenever the helper is idle and pitch is off target,
                // passing the current yaw so only pitch changes.
                if (!BridgeRotationHelper.isRotating()) {
                    float pitchDifference = Math.abs(client.player.getXRot() - getJumperTuning().anchorTargetPitch);
                    if (pitchDifference > getJumperTuning().pitchTolerance) {
                        BridgeRotationHelper.rotatePitchTo(client.player.getYRot(), getJumperTuning().anchorTargetPitch, getJumperTuning().pitchSpeed, getJumperTuning().pitchSmoothing);
                    }
                }

                // Reached only while airborne, since a grounded player after jumping returned
                // above; the probe in hasGroundBelow lets the forward turn begin just before
                // touchdown, and resetAlignment then picks GROUND_ALIGN_PENDING.
                if (jumpedInAir && hasGroundBelow(client)) {
                    resetAlignment(client);
                }
            }
            // Holds forward and waits for touchdown before running the landing checks.
            case GROUND_ALIGN_PENDING -> {
                setForwardKeys(client);
                if (client.player.onGround()) {
                    finishAlignment(client);
                }
            }
            case IDLE -> {
            }
        }
    }

    /**
     * jumpHoldTicks is clamped to at least 1 so jump is pressed for one tick minimum; clearing
     * sprintActive arms the pitch-drift check for later ALIGN_FORWARD phases.
     */
    private static void enterSprintJump(Minecraft client) {
        state = AnchorState.SPRINT_JUMP;
        jumpTicks = Math.max(1, getJumperTuning().jumpHoldTicks);
        airTicks = 0;
        jumpedInAir = false;
        yawAnchored = false;
        sprintActive = false;
        client.options.keyJump.setDown(true);
        setForwardKeys(client);
    }

    /**
     * Releases jump and turns to face backwards while keeping anchorPitch; ANCHOR_YAW waits for
     * this yaw to land within anchorYawTolerance.
     */
    private static void enterAnchorYaw(Minecraft client) {
        yawAnchored = true;
        state = AnchorState.ANCHOR_YAW;
        client.options.keyJump.setDown(false);
        BridgeRotationHelper.rotateTo(getAnchorYaw(), anchorPitch, getJumperTuning().yawSpeed, getJumperTuning().yawSmoothing);
        setAnchorKeys(client);
    }

    /**
     * Targets anchorTargetPitch at the anchor yaw; ANCHOR_PITCH keeps correcting until landing or
     * ground is detected below.
     */
    private static void enterAnchorPitch(Minecraft client) {
        state = AnchorState.ANCHOR_PITCH;
        BridgeRotationHelper.rotatePitchTo(getAnchorYaw(), getJumperTuning().anchorTargetPitch, getJumperTuning().pitchSpeed, getJumperTuning().pitchSmoothing);
        setAnchorKeys(client);
    }

    /**
     * Clears the per-jump flags and starts turning back to startYaw at the return speed; the phase
     * depends on whether the player is already grounded.
     */
    private static void resetAlignment(Minecraft client) {
        jumpedInAir = false;
        yawAnchored = false;
        airTicks = 0;
        alignTicks = 0;
        state = client.player.onGround() ? AnchorState.ALIGN_FORWARD : AnchorState.GROUND_ALIGN_PENDING;
        BridgeRotationHelper.reset();
        BridgeRotationHelper.rotateTo(startYaw, anchorPitch, getJumperTuning().returnSpeed, getJumperTuning().returnSmoothing);
        setForwardKeys(client);
    }

    /**
     * With snapOnLanding the rotation is set directly. Otherwise, if the helper has not reached
     * its target or yaw or pitch are outside tolerance, it goes back to ALIGN_FORWARD to finish
     * turning; only a fully aligned landing chains straight into the next jump.
     */
    private static void finishAlignment(Minecraft client) {
        jumpedInAir = false;
        yawAnchored = false;
        airTicks = 0;
        alignTicks = 0;

        if (getJumperTuning().snapOnLanding) {
            BridgeRotationHelper.reset();
            client.player.setYRot(startYaw);
            client.player.setXRot(anchorPitch);
        } else if (!BridgeRotationHelper.hasReachedTarget()
                || Math.abs(Mth.wrapDegrees(startYaw - client.player.getYRot())) > getJumperTuning().alignYawTolerance
                || Math.abs(anchorPitch - client.player.getXRot()) > getJumperTuning().pitchTolerance) {
            BridgeRotationHelper.reset();
            BridgeRotationHelper.rotateTo(startYaw, anchorPitch, getJumperTuning().returnSpeed, getJumperTuning().returnSmoothing);
            state = AnchorState.ALIGN_FORWARD;
            setForwardKeys(client);
            return;
        }

        enterSprintJump(client);
    }

    /**
     * Returns false while rising or level. The probe runs from 0.15 in 0.15 steps up to
     * groundCheckDistance: 0.5 checks 0.15, 0.30 and 0.45, and a distance below 0.15 checks
     * nothing.
     */
    private static boolean hasGroundBelow(Minecraft client) {
        if (client.player.onGround()) {
            return true;
        }

        if (client.player.getDeltaMovement().y >= 0.0D) {
            return false;
        }

        // Probe downwards in small steps for a solid block while falling
        double footY = client.player.getBoundingBox().minY;
        for (double offset = 0.15D; offset <= getJumperTuning().groundCheckDistance; offset += 0.15D) {
            BlockPos pos = BlockPos.containing(client.player.getX(), footY - offset, client.player.getZ());
            if (!client.level.getBlockState(pos)
                    .getCollisionShape(client.level, pos)
                    .isEmpty()) {
                return true;
            }
        }

        return false;
    }

    // Facing opposite to the bridging direction
    private static float getAnchorYaw() {
        return startYaw + 180.0F;
    }

    /**
     * Math.round rounds halves upward, so 45 snaps to 90 while -45 snaps to 0.
     */
    private static float snapToCardinal(float yaw) {
        return Mth.wrapDegrees(Math.round(yaw / 90.0F) * 90.0F);
    }

    /**
     * When both settings are zero a fixed 75 is used; otherwise the configured value is negated,
     * so pitchVal -80 gives 80.
     */
    private static float getAnchorPitch() {
        if (BridgecoreClient.bridgeConfig.pitchVal == 0.0F && BridgecoreClient.bridgeConfig.startTurnAroundDegrees == 0.0F) {
            return 75.0F;
        }
        return BridgecoreClient.bridgeConfig.pitchVal * -1.0F;
    }

    /**
     * Never below 3000, even if both configured speeds are lower.
     */
    private static float getAimSpeed() {
        return Math.max(3000.0F, Math.max(BridgecoreClient.bridgeConfig.bridgeAimSpeed, getJumperTuning().yawSpeed));
    }

    /**
     * Takes the larger of the return and yaw smoothing settings, with 0.75 as the floor.
     */
    private static float getAnchorSmoothing() {
        return Math.max(0.75F, Math.max(getJumperTuning().returnSmoothing, getJumperTuning().yawSmoothing));
    }

    /**
     * Back is released first so forward and back are never both held by this class.
     */
    private static void setForwardKeys(Minecraft client) {
        client.options.keyDown.setDown(false);
        client.options.keySprint.setDown(true);
        client.options.keyUp.setDown(true);
    }

    /**
     * Sprint and forward are released while facing backwards; back is held only if
     * holdBackDuringAnchor is set.
     */
    private static void setAnchorKeys(Minecraft client) {
        client.options.keySprint.setDown(false);
        client.options.keyUp.setDown(false);
        client.options.keyDown.setDown(getJumperTuning().holdBackDuringAnchor);
    }

    /**
     * All four conditions must hold; TapS checks isControllingMovement, which includes this,
     * before pressing its key.
     */
    private static boolean isBridgeEnabled() {
        return BridgecoreClient.bridgeConfig.enabled
                && BridgecoreClient.premiumEntitled()
                && BridgecoreClient.bridgeConfig.jumper.enabled
                && BridgecoreClient.bridgeConfig.jumper.sprintAnchor;
    }

    private static BridgecoreConfig.JumperTuning getJumperTuning() {
        return BridgecoreClient.bridgeConfig.jumper.tuning;
    }

    private enum AnchorState {
        IDLE,
        ALIGN_FORWARD,
        SPRINT_JUMP,
        ANCHOR_YAW,
        ANCHOR_PITCH,
        GROUND_ALIGN_PENDING
    }
}
