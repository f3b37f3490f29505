/*
 * Drives an automatic bridging assist from the client tick. Keybinds toggle settings, and a bridge
 * starts either when the player slides off a ledge looking down or when a block is placed against
 * the side of the block under their feet. Once a bridge is running, input-phase or per-frame hooks
 * place blocks at a freshly picked target while BridgeRotationHelper or SprintAnchor hold the view
 * and movement keys. All bridge state lives in public static fields shared with other classes;
 * beginBridge writes it and resetBridgeState clears it as a whole. A bridge ends when the player
 * drops below the start height, drifts off the hold pitch, disables the assist or reaches the free
 * block limit.
 */
package ralvavo.bridgecore;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import ralvavo.bridgecore.mixin.client.KeyMappingAccessor;

public class BridgecoreClient implements ClientModInitializer {
    /**
     * Loaded once when the class initializes; every toggle below writes changes back with save().
     */
    public static BridgecoreConfig bridgeConfig = BridgecoreConfig.load();
    private static KeyMapping openConfigKey;
    private static KeyMapping toggleEnabledKey;
    private static KeyMapping toggleJumperKey;

    public static boolean premiumFeaturesEnabled = LicenseCheck.check();
    /**
     * Queried on every call rather than cached, so the tick and placement checks always use the
     * current entitlement.
     */
    public static boolean premiumEntitled() { return PremiumLinker.isEntitled(); }

    // Bridge tick state
    public static boolean bridgingActive = false;
    public static int bridgeInterval = 0;
    public static int bridgeIntervalMax = 10;
    public static int sInterval = 0;
    public static int sIntervalMax = 5;
    public static int sneakInterval = 0;
    public static boolean tapSneakDown = false;
    public static boolean wasOnGround = false;
    public static int bridgeActiveTicks = 0;
    public static int blocksTravelled = 0;
    public static boolean jumpPlacementAssistActive = false;
    public static int jumpPlacementAssistStartBlocks = 0;
    public static int jumpPlacementAssistOriginalY = 0;
    public static int jumpPlacementSpamTicks = 0;
    public static double bridgeStartX = 0.0;
    public static double bridgeStartY = 0.0;
    public static double bridgeStartZ = 0.0;
    public static double bridgeForwardX = 0.0;
    public static double bridgeForwardZ = 0.0;
    public static boolean bridgeStartedFromBlockPlace = false;
    public static double holdDirectionTargetX = 0.0;
    public static double holdDirectionTargetZ = 0.0;
    public static boolean setDownPass = false;

    /**
     * Largest pitch drift tolerated before the tick handler ends the bridge; it applies only while
     * neither helper owns the view.
     */
    private static final float ALIGN_TOLERANCE_DEGREES = 3.0F;
    /**
     * Serves both as the pick distance and as the eye-to-hit-point cap in isValidPlacementTarget
     * and PreviewPlacement.canPreview.
     */
    static final double REACH_DISTANCE = 4.5;
    /**
     * Compared against blocksTravelled, which this class only ever resets to zero.
     */
    private static final int MAX_FREE_BLOCKS = 15;
    /**
     * The grace check uses <=, so a delta of 0 through 4 ticks counts, which is five ticks in all.
     */
    private static final int START_GRACE_TICKS = 4;

    /**
     * A value of -1 means no bridge start is recorded, and isBridgeStartGraceActive treats any
     * negative value as inactive.
     */
    private static int bridgeStartTick = -1;
    /**
     * Records that the use key's down state came from pressUseKey, so releaseUseKey never lifts a
     * press the player made.
     */
    private static boolean useKeyHeldByBridge = false;
    private boolean freeWarningShown = false; // free version chat warning is shown only once

    @Override
    public void onInitializeClient() {
        PremiumLinker.link();
        // Registers the client command "configure bridgecore"; the screen is opened through
        // execute so it is set on the client thread after the command runs.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommands.literal("configure")
                .then(ClientCommands.literal("bridgecore").executes(context -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    minecraft.execute(() -> minecraft.setScreenAndShow(new ConfigScreen(minecraft.gui.screen())));
                    return 1;
                }))));

        KeyMapping.Category bridgecoreCategory = KeyMapping.Category.MISC;
        // Keyboard key codes: B opens the settings, as the free version notice says; N toggles
        // the assist and J the jumper.
        openConfigKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.bridgecore.open_config", InputConstants.Type.KEYBOARD, 66, bridgecoreCategory));
        toggleEnabledKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.bridgecore.toggle_enabled", InputConstants.Type.KEYBOARD, 78, bridgecoreCategory));
        toggleJumperKey = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.bridgecore.toggle_jumper", InputConstants.Type.KEYBOARD, 74, bridgecoreCategory));

        // Each key is drained in a while loop so that several presses queued in one tick each
        // toggle once.
        ClientTickEvents.START_CLIENT_TICK.register(minecraft -> {
            while (openConfigKey.consumeClick()) minecraft.setScreenAndShow(new ConfigScreen(minecraft.gui.screen()));
            while (toggleEnabledKey.consumeClick()) {
                setEnabled(minecraft, !bridgeConfig.enabled);
                if (minecraft.player != null)
                    BridgeHelper.sendChatLogNotice("Bridgecore " + (bridgeConfig.enabled ? "enabled." : "disabled."), minecraft.player);
            }
            while (toggleJumperKey.consumeClick()) {
                bridgeConfig.jumper.enabled = !bridgeConfig.jumper.enabled;
                bridgeConfig.save();
                // Turning the jumper off lifts the jump key and clears the assist flags, so a jump
                // held through holdJump does not stay down.
                if (!bridgeConfig.jumper.enabled) {
                    minecraft.options.keyJump.setDown(false);
                    jumpPlacementAssistActive = false;
                    jumpPlacementSpamTicks = 0;
                }
                if (minecraft.player != null)
                    BridgeHelper.sendChatLogNotice("Bridgecore Jumper " + (bridgeConfig.jumper.enabled ? "enabled." : "disabled."), minecraft.player);
            }

            // Keybinds are handled even without a world; everything below needs both a player and
            // a level.
            if (minecraft.player == null || minecraft.level == null) return;

            // While disabled, this cleanup runs every tick. That is harmless because releaseUseKey
            // only acts on a press this class owns.
            if (!bridgeConfig.enabled) {
                if (bridgingActive) resetBridgeState(minecraft);
                BridgeRotationHelper.clear();
                releaseUseKey(minecraft);
                return;
            }

            // One-time free version warning
            if (!premiumEntitled() && !freeWarningShown) {
                BridgeHelper.sendChatLogNotice(
                    "§cYou are using the free version of Bridgecore§7. Access the menu by using B. This version is limited in terms of bridging features and notably lacks certain click timings, sprint anchoring, direction planting, and more. Get it on modmaker.example or get §r bridgecore premium §r§7for just $3. Those who get it from my patreon also get access to in-dev & advanced features entirely free. Get it on my Patreon at https://patreon.example/c/modmaker.",
                    minecraft.player);
                freeWarningShown = true;
            }

            // Rotation is updated before the end checks so that isHolding reflects this tick.
            BridgeRotationHelper.update(minecraft);

            if (bridgingActive) {
                bridgeActiveTicks++;

                // The free limit is checked here and again in isValidPlacementTarget, so a bridge
                // also stops between placements.
                if (!premiumEntitled() && blocksTravelled >= MAX_FREE_BLOCKS) {
                    endBridgeAtBlockLimit(minecraft);
                    return;
                }

                // Allows 0.05 of slack: with a start Y of 64.0, the bridge ends once the player is
                // below 63.95 after the grace window.
                if (!isBridgeStartGraceActive(minecraft) && minecraft.player.getY() < (bridgeStartY - 0.05)) {
                    resetBridgeState(minecraft);
                    BridgeHelper.sendChatLogNotice("§d(BRIDGE)§7 A bridge has ended.", minecraft.player);
                    return;
                }

                float holdPitch = getHoldPitch();
                // Pitch drift is checked only after 5 active ticks. For example, a hold pitch of
                // 75 and a player pitch of 79 give a drift of 4, which exceeds 3, so the bridge
                // ends.
                if (!SprintAnchor.isControllingMovement() && !BridgeRotationHelper.isHolding() && bridgeActiveTicks > 5) {
                    if (Math.abs(minecraft.player.getXRot() - holdPitch) > ALIGN_TOLERANCE_DEGREES) {
                        resetBridgeState(minecraft);
                        BridgeHelper.sendChatLogNotice("§d(BRIDGE)§7 A bridge has ended.", minecraft.player);
                        return;
                    }
                }
            } else {
                bridgeActiveTicks = 0;
            }

            // Counts down once per tick; while it is positive, the top placement rules also accept
            // higher targets.
            if (jumpPlacementSpamTicks > 0) jumpPlacementSpamTicks--;

            // Converts yaw to a horizontal facing vector (yaw 0 faces +Z). For example, yaw 90
            // gives about (-1, 0, 0).
            double yawRadians = Math.toRadians(minecraft.player.getYRot());
            Vec3 moveDirection = new Vec3(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
            Vec3 velocity = minecraft.player.getDeltaMovement();
            // Dot product of the horizontal velocity with the facing vector, which gives the speed
            // along the look direction.
            double forwardSpeed = (velocity.x * moveDirection.x) + (velocity.z * moveDirection.z);
            // The block cell 0.8 ahead of the player and 0.6 below their feet, which is the cell
            // they would step out over.
            BlockPos ledgeTarget = BlockPos.containing(minecraft.player.getX() + moveDirection.x * 0.8, minecraft.player.getY() - 0.6, minecraft.player.getZ() + moveDirection.z * 0.8);
            // A ledge slide requires standing on ground, holding forward, looking down by at least
            // 35 degrees, moving straight ahead, holding a block item, and air in the ledge cell
            // plus the five cells below it.
            boolean ledgeSlideReady = minecraft.player.onGround()
                && minecraft.options.keyUp.isDown()
                && minecraft.player.getXRot() >= 35.0F
                && isMovingForward(minecraft, moveDirection, velocity)
                && forwardSpeed > 0.0004
                && minecraft.player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof BlockItem
                && hasClearSpaceBelow(minecraft, ledgeTarget, 5);
            // Passes true so that a ledge start may hand movement to SprintAnchor.
            if (bridgeConfig.startCondition == BridgecoreConfig.StartCondition.LEDGESLIDE && ledgeSlideReady && !bridgingActive)
                beginBridge(minecraft, moveDirection, getLedgeSlideYaw(minecraft.player.getYRot()), true, false);
        });
    }

    /**
     * Requires the cosine between velocity and facing to be at least 0.92, which is within about
     * 23 degrees. Velocity (0, 0, 0.2) with facing (0, 0, 1) gives 1.0 and passes; holding a
     * strafe key always fails.
     */
    private static boolean isMovingForward(Minecraft minecraft, Vec3 moveDirection, Vec3 velocity) {
        if (minecraft.options.keyLeft.isDown() || minecraft.options.keyRight.isDown()) return false;
        double speed = Math.sqrt((velocity.x * velocity.x) + (velocity.z * velocity.z));
        if (speed < 0.0001) return false;
        return (((velocity.x * moveDirection.x) + (velocity.z * moveDirection.z)) / speed) >= 0.92;
    }

    public static void startBridgeFromBlockPlace(Minecraft minecraft, BlockHitResult blockHitResult) {
        // Falls back to yaw 0 when there is no player, though the overload it calls returns early
        // in that case anyway.
        startBridgeFromBlockPlace(minecraft, blockHitResult, minecraft != null && minecraft.player != null ? minecraft.player.getYRot() : 0.0F);
    }

    /**
     * The forward direction is the clicked face's normal with Y dropped; the eligibility check
     * guarantees that face is horizontal.
     */
    public static void startBridgeFromBlockPlace(Minecraft minecraft, BlockHitResult blockHitResult, float yaw) {
        if (!bridgeConfig.enabled || minecraft == null || minecraft.player == null || minecraft.level == null || bridgingActive) return;
        if (!isEligibleBlockPlaceStart(minecraft, blockHitResult, false)) return;
        beginBridge(minecraft, new Vec3(blockHitResult.getDirection().getStepX(), 0.0, blockHitResult.getDirection().getStepZ()), getStartYaw(yaw), false, true);
    }

    /**
     * Eligible only in BLOCK_PLACE mode, on a side face, when the placed cell is the block
     * directly under the player's feet and the cell below that has no collision. With
     * includeOccupiedTarget set, the placed cell must also still be replaceable.
     */
    public static boolean isEligibleBlockPlaceStart(Minecraft minecraft, BlockHitResult blockHitResult, boolean includeOccupiedTarget) {
        if (!bridgeConfig.enabled || minecraft == null || minecraft.player == null || minecraft.level == null || blockHitResult == null) return false;
        if (bridgeConfig.startCondition != BridgecoreConfig.StartCondition.BLOCK_PLACE) return false;
        if (blockHitResult.getDirection().getAxis() == Direction.Axis.Y) return false;
        BlockPos placedPos = blockHitResult.getBlockPos().relative(blockHitResult.getDirection());
        if (!placedPos.equals(BlockPos.containing(minecraft.player.getX(), minecraft.player.getBlockY() - 1, minecraft.player.getZ()))) return false;
        if (!minecraft.level.getBlockState(placedPos.below()).getCollisionShape(minecraft.level, placedPos.below()).isEmpty()) return false;
        return !includeOccupiedTarget || minecraft.level.getBlockState(placedPos).canBeReplaced();
    }

    /**
     * Records the start position and direction, then picks a movement owner. SprintAnchor takes
     * over only for ledge starts with entitlement, the jumper enabled and sprintAnchor set.
     * Otherwise the rotation helper holds yaw and pitch, forward is lifted, the back key is held,
     * and jump is held if holdJump is on.
     */
    private static void beginBridge(Minecraft minecraft, Vec3 moveDirection, float yaw, boolean enableLedgeSprintAnchor, boolean startedFromBlockPlace) {
        bridgeInterval = 0;
        bridgeActiveTicks = 0;
        blocksTravelled = 0;
        bridgeStartX = minecraft.player.getX();
        bridgeStartY = minecraft.player.getY();
        bridgeStartZ = minecraft.player.getZ();
        bridgeForwardX = moveDirection.x;
        bridgeForwardZ = moveDirection.z;
        bridgeStartedFromBlockPlace = startedFromBlockPlace;
        holdDirectionTargetX = moveDirection.x;
        holdDirectionTargetZ = moveDirection.z;
        bridgeStartTick = minecraft.player.tickCount;
        bridgingActive = true;
        if (enableLedgeSprintAnchor && premiumEntitled() && bridgeConfig.jumper.enabled && bridgeConfig.jumper.sprintAnchor) {
            SprintAnchor.start(minecraft, minecraft.player.getYRot());
        } else {
            BridgeRotationHelper.begin(yaw, getHoldPitch());
            minecraft.options.keyUp.setDown(false);
            if (bridgeConfig.jumper.enabled && bridgeConfig.jumper.holdJump) minecraft.options.keyJump.setDown(true);
            minecraft.options.keyDown.setDown(true);
        }
        BridgeHelper.sendChatLogNotice("§d(BRIDGE)§7 A bridge has started.", minecraft.player);
        BridgeHelper.playPitchedSound(SoundEvents.PUFFER_FISH_STING, minecraft, 2.0F);
    }

    /**
     * Checks pos plus fallDistance cells beneath it, so 5 examines six cells in total.
     */
    private static boolean hasClearSpaceBelow(Minecraft mc, BlockPos pos, int fallDistance) {
        if (!mc.level.getBlockState(pos).getCollisionShape(mc.level, pos).isEmpty()) return false;
        for (int depth = 1; depth <= fallDistance; depth++) {
            BlockPos query = pos.below(depth);
            if (!mc.level.getBlockState(query).getCollisionShape(mc.level, query).isEmpty()) return false;
        }
        return true;
    }

    /**
     * Both values at zero means no custom angles are configured, and the fixed defaults below
     * apply.
     */
    private static boolean hasNoAngleOffset() { return bridgeConfig.pitchVal == 0.0F && bridgeConfig.startTurnAroundDegrees == 0.0F; }

    /**
     * The configured pitch is stored with its sign flipped, so a pitchVal of -80 holds 80; the
     * default is 75.
     */
    private static float getHoldPitch() { return hasNoAngleOffset() ? 75.0F : (bridgeConfig.pitchVal * -1.0F); }

    /**
     * With defaults it returns an absolute yaw of -135 or 45. Yaw -100 is 35 degrees from -135, so
     * the result is 45; yaw 30 is 165 degrees away, so the result is -135. With an offset, it
     * simply adds startTurnAroundDegrees.
     */
    private static float getLedgeSlideYaw(float yaw) {
        if (!hasNoAngleOffset()) return yaw + bridgeConfig.startTurnAroundDegrees;
        float fixedSlideYaw = -135.0F;
        return Math.abs(normalizeYaw(yaw - fixedSlideYaw)) <= 90.0F ? 45.0F : fixedSlideYaw;
    }

    /**
     * Snaps to the nearest of target + k*90. For yaw 10 and target -45, the candidates lie 55, 35,
     * 125 and 145 degrees away, so the result is 45.
     */
    private static float getStartYaw(float yaw) {
        if (hasNoAngleOffset()) return snapToNearestCardinal(yaw, -45.0F);
        return snapToNearestCardinal(yaw, bridgeConfig.startTurnAroundDegrees);
    }

    /**
     * The result stays continuous with the current yaw: current 350 and target 10 give 370, not
     * 10.
     */
    private static float turnTowards(float currentYaw, float targetYaw) { return currentYaw + normalizeYaw(targetYaw - currentYaw); }

    private static float nearestOfOppositeDirections(float currentYaw, float targetYaw) {
        float firstCandidate = turnTowards(currentYaw, targetYaw);
        float secondCandidate = turnTowards(currentYaw, targetYaw + 180.0F);
        return Math.abs(normalizeYaw(firstCandidate - currentYaw)) <= Math.abs(normalizeYaw(secondCandidate - currentYaw)) ? firstCandidate : secondCandidate;
    }

    /**
     * Ties keep the earlier candidate because the comparison is strict.
     */
    private static float snapToNearestCardinal(float currentYaw, float targetYaw) {
        float bestCandidate = turnTowards(currentYaw, targetYaw);
        float bestDistance = Math.abs(normalizeYaw(bestCandidate - currentYaw));
        for (int quadrant = 1; quadrant < 4; quadrant++) {
            float candidate = turnTowards(currentYaw, targetYaw + quadrant * 90.0F);
            float distance = Math.abs(normalizeYaw(candidate - currentYaw));
            if (distance < bestDistance) {
                bestCandidate = candidate;
                bestDistance = distance;
            }
        }
        return bestCandidate;
    }

    /**
     * Maps into [-180, 180). Java's % keeps the sign, so both adjustments are needed: 540 becomes
     * -180 and -190 becomes 170.
     */
    private static float normalizeYaw(float yaw) {
        float wrappedYaw = yaw % 360.0F;
        if (wrappedYaw >= 180.0F) wrappedYaw -= 360.0F;
        if (wrappedYaw < -180.0F) wrappedYaw += 360.0F;
        return wrappedYaw;
    }

    /**
     * Input-phase hook for the KEYBIND click type. Every failed guard releases the use key so that
     * a press held by the bridge cannot stick.
     */
    public static void queueDragClickForInputPhase(Minecraft minecraft) {
        if (!bridgeConfig.enabled) { releaseUseKey(minecraft); return; }
        if (bridgeConfig.clickSetType != BridgecoreConfig.ClickSetType.KEYBIND) { releaseUseKey(minecraft); return; }
        if (!bridgingActive || minecraft.gui.screen() != null) { releaseUseKey(minecraft); return; }
        if (SprintAnchor.isBlockingPlacement()) { releaseUseKey(minecraft); return; }
        BlockHitResult blockHitResult = getFreshBlockHitResult(minecraft);
        if (!bridgingActive || blockHitResult == null || !isValidPlacementTarget(minecraft, blockHitResult)) { releaseUseKey(minecraft); return; }
        // Overwrites the client's hit result so that the simulated use press acts on the fresh
        // pick.
        minecraft.hitResult = blockHitResult;
        pressUseKey(minecraft);
    }

    /**
     * Frame hook for DIRECT_FRAME and FRAME_KEYBIND; any other click type returns without touching
     * the use key. The blocking check follows whichever helper currently controls movement.
     */
    public static void attemptFramePlacement(Minecraft minecraft) {
        if (!bridgeConfig.enabled) { releaseUseKey(minecraft); return; }
        if (bridgeConfig.clickSetType != BridgecoreConfig.ClickSetType.DIRECT_FRAME && bridgeConfig.clickSetType != BridgecoreConfig.ClickSetType.FRAME_KEYBIND) return;
        if (!bridgingActive || minecraft.gui.screen() != null) { releaseUseKey(minecraft); return; }
        boolean prevented = SprintAnchor.isControllingMovement()
            ? SprintAnchor.isBlockingPlacement()
            : BridgeRotationHelper.isBlocking();
        if (prevented) { releaseUseKey(minecraft); return; }
        BlockHitResult blockHitResult = getFreshBlockHitResult(minecraft);
        if (!bridgingActive || blockHitResult == null || !isValidPlacementTarget(minecraft, blockHitResult)) { releaseUseKey(minecraft); return; }
        minecraft.hitResult = blockHitResult;
        // FRAME_KEYBIND simulates a key press, while DIRECT_FRAME calls useItemOn at once with the
        // fresh hit.
        if (bridgeConfig.clickSetType == BridgecoreConfig.ClickSetType.FRAME_KEYBIND) pressUseKey(minecraft);
        else minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, blockHitResult);
    }

    /**
     * Picks up to REACH_DISTANCE at partial tick 1.0, ignoring fluids. It returns null on a miss
     * or when the hit starts inside a block.
     */
    public static BlockHitResult getFreshBlockHitResult(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null || minecraft.gameMode == null) return null;
        HitResult hitResult = minecraft.player.pick(REACH_DISTANCE, 1.0F, false);
        return hitResult instanceof BlockHitResult blockHitResult && blockHitResult.getType() == HitResult.Type.BLOCK && !blockHitResult.isInside()
            ? blockHitResult : null;
    }

    /**
     * The checks run in order: free limit (which may end the bridge as a side effect), block item
     * in hand, reach, a solid clicked block, a replaceable target, then the top placement mode. In
     * ON mode, only side faces count, except during jump assist, when a target at least one above
     * the original Y is also allowed: with an original Y of 64, a target at 65 passes.
     */
    private static boolean isValidPlacementTarget(Minecraft minecraft, BlockHitResult blockHitResult) {
        if (minecraft.player == null || minecraft.level == null || minecraft.gameMode == null) return false;
        if (!premiumEntitled() && blocksTravelled >= MAX_FREE_BLOCKS) { endBridgeAtBlockLimit(minecraft); return false; }
        if (!(minecraft.player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof BlockItem)) return false;
        if (blockHitResult.getLocation().distanceTo(minecraft.player.getEyePosition()) > REACH_DISTANCE) return false;
        if (minecraft.level.getBlockState(blockHitResult.getBlockPos()).getCollisionShape(minecraft.level, blockHitResult.getBlockPos()).isEmpty()) return false;
        BlockPos targetPos = blockHitResult.getBlockPos().relative(blockHitResult.getDirection());
        if (!minecraft.level.getBlockState(targetPos).canBeReplaced()) return false;
        if (bridgeConfig.topPlacementMode == BridgecoreConfig.TopPlacement.OFF) return true;
        if (bridgeConfig.topPlacementMode == BridgecoreConfig.TopPlacement.ON) {
            boolean hitSideFace = blockHitResult.getDirection().getAxis() != Direction.Axis.Y;
            return jumpPlacementAssistActive || jumpPlacementSpamTicks > 0
                ? hitSideFace || targetPos.getY() >= jumpPlacementAssistOriginalY + 1
                : hitSideFace;
        }
        // YCLAMP allows a target at the player's own block Y only during jump assist.
        if (bridgeConfig.topPlacementMode == BridgecoreConfig.TopPlacement.YCLAMP && targetPos.getY() == minecraft.player.getBlockY())
            return jumpPlacementAssistActive || jumpPlacementSpamTicks > 0;
        return true;
    }

    private static void endBridgeAtBlockLimit(Minecraft minecraft) {
        // Resets first so that placement stops before the notice is sent.
        resetBridgeState(minecraft);
        BridgeHelper.sendChatLogNotice("§d(!) §7Maximum bridge limit reached for bridgecore non-premium, if you want to access the full version of bridgecore, get it at modmaker.example/bridgecore. ", minecraft.player);
    }

    /**
     * Saves immediately. Enabling only sets the flag; a bridge still has to start through the tick
     * or a block placement.
     */
    public static void setEnabled(Minecraft minecraft, boolean enabled) {
        bridgeConfig.enabled = enabled;
        bridgeConfig.save();
        if (!enabled) handleDisable(minecraft);
    }

    private static void handleDisable(Minecraft minecraft) {
        // Without a client, only the flags are cleared, because the key mappings are not
        // reachable.
        if (minecraft == null) {
            bridgingActive = false;
            BridgeRotationHelper.clear();
            useKeyHeldByBridge = false;
            return;
        }
        resetBridgeState(minecraft);
        releaseUseKey(minecraft);
    }

    /**
     * Lifts every key the bridge might have held, including left, right and shift, whether or not
     * the player is pressing them. keyUse is lifted regardless of useKeyHeldByBridge.
     */
    private static void resetBridgeState(Minecraft minecraft) {
        bridgingActive = false;
        bridgeActiveTicks = 0;
        blocksTravelled = 0;
        jumpPlacementAssistActive = false;
        jumpPlacementSpamTicks = 0;
        bridgeStartX = 0.0;
        bridgeStartY = 0.0;
        bridgeStartZ = 0.0;
        bridgeForwardX = 0.0;
        bridgeForwardZ = 0.0;
        bridgeStartedFromBlockPlace = false;
        holdDirectionTargetX = 0.0;
        holdDirectionTargetZ = 0.0;
        bridgeStartTick = -1;
        SprintAnchor.cancel(minecraft);
        BridgeRotationHelper.clear();
        minecraft.options.keyUse.setDown(false);
        minecraft.options.keyJump.setDown(false);
        minecraft.options.keyDown.setDown(false);
        minecraft.options.keyLeft.setDown(false);
        minecraft.options.keyRight.setDown(false);
        minecraft.options.keyShift.setDown(false);
        setDownPass = false;
        tapSneakDown = false;
        useKeyHeldByBridge = false;
    }

    /**
     * Public entry point that lets SprintAnchor end a bridge.
     */
    public static void cancelBridgeFromSprintAnchor(Minecraft minecraft) {
        resetBridgeState(minecraft);
    }

    /**
     * With a start tick of 100, this returns true for tickCount 100 through 104.
     */
    public static boolean isBridgeStartGraceActive(Minecraft minecraft) {
        return minecraft != null
            && minecraft.player != null
            && bridgeStartTick >= 0
            && (minecraft.player.tickCount - bridgeStartTick) <= START_GRACE_TICKS;
    }

    /**
     * Holds the key down and registers one click on its bound key through the accessor, so the
     * game counts a use press.
     */
    private static void pressUseKey(Minecraft minecraft) {
        InputConstants.Key useKey = ((KeyMappingAccessor) minecraft.options.keyUse).bridgecore$getKey();
        minecraft.options.keyUse.setDown(true);
        useKeyHeldByBridge = true;
        KeyMapping.click(useKey);
    }

    /**
     * Lifts the key only when this class pressed it.
     */
    private static void releaseUseKey(Minecraft minecraft) {
        if (!useKeyHeldByBridge) return;
        minecraft.options.keyUse.setDown(false);
        useKeyHeldByBridge = false;
    }
}
