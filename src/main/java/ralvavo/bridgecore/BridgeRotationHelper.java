/*
 * Turns the player's view one target at a time, a little every rendered frame. A turn lasts as
 * long as its largest angle takes at its speed in degrees a second, and its progress follows a
 * curve: begin() turns at bridgeAimSpeed along the bridgeAimEase curve and then holds the view for
 * the bridge; rotateTo and rotatePitchTo serve SprintAnchor, whose smoothing (0 to 1) eases the
 * approach. Yaw always goes the short way round and stays continuous with the current yaw, as
 * turnTowards does.
 */
package ralvavo.bridgecore;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class BridgeRotationHelper {

    /**
     * hasTarget: a turn is set and not yet reached; rotating: frames have started turning toward
     * it; reachedTarget: the last target was reached; beginTurn: the current turn came from begin.
     */
    private static boolean hasTarget = false;
    private static boolean rotating = false;
    private static boolean reachedTarget = false;
    private static boolean beginTurn = false;
    /**
     * pitchOnly turns pitch alone and puts yaw straight on its target.
     */
    private static boolean pitchOnly = false;

    /**
     * Set by begin; the held angles are re-applied every tick while the bridge runs and
     * holdDirection is on.
     */
    private static boolean holding = false;
    private static float holdYaw = 0.0F;
    private static float holdPitch = 0.0F;

    private static float targetYaw = 0.0F;
    private static float targetPitch = 0.0F;
    private static float smoothing = 0.0F;

    /**
     * A turn runs from its start angles over duration seconds; elapsed counts the seconds the
     * frames have advanced it.
     */
    private static float startYaw = 0.0F;
    private static float startPitch = 0.0F;
    private static float duration = 0.0F;
    private static float elapsed = 0.0F;

    private BridgeRotationHelper() {}

    /**
     * The target yaw is stored continuous with the player's yaw, so a target of 45 seen from a yaw
     * of 350 becomes 405.
     */
    public static void begin(float yaw, float pitch) {
        if (!setTarget(yaw, pitch, BridgecoreClient.bridgeConfig.bridgeAimSpeed, 0.0F, false)) return;
        beginTurn = true;
        holding = true;
        holdYaw = targetYaw;
        holdPitch = targetPitch;
    }

    public static void rotateTo(float yaw, float pitch, float speed, float smoothing) {
        setTarget(yaw, pitch, speed, smoothing, false);
    }

    public static void rotatePitchTo(float yaw, float pitch, float speed, float smoothing) {
        setTarget(yaw, pitch, speed, smoothing, true);
    }

    private static boolean setTarget(float yaw, float pitch, float speed, float turnSmoothing, boolean onlyPitch) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) return false;
        startYaw = minecraft.player.getYRot();
        startPitch = minecraft.player.getXRot();
        targetYaw = startYaw + Mth.wrapDegrees(yaw - startYaw);
        targetPitch = pitch;
        smoothing = Math.max(0.0F, Math.min(1.0F, turnSmoothing));
        pitchOnly = onlyPitch;
        float turn = Math.max(onlyPitch ? 0.0F : Math.abs(targetYaw - startYaw), Math.abs(targetPitch - startPitch));
        duration = speed > 0.0F ? turn / speed : 0.0F;
        elapsed = 0.0F;
        hasTarget = true;
        rotating = false;
        reachedTarget = false;
        beginTurn = false;
        return true;
    }

    /**
     * Advances the current turn by the real time since the last frame; its last frame lands
     * exactly on the target.
     */
    public static void onRenderFrame(Minecraft minecraft) {
        if (!hasTarget || minecraft == null || minecraft.player == null) return;
        rotating = true;
        elapsed += minecraft.getDeltaTracker().getRealtimeDeltaTicks() / 20.0F;
        float progress = duration <= 0.0F ? 1.0F : Math.min(1.0F, elapsed / duration);
        // SprintAnchor's turns blend from linear (smoothing 0) to ease-out (smoothing 1).
        float eased = beginTurn ? ease(progress) : progress + smoothing * (easeOut(progress) - progress);
        minecraft.player.setYRot(pitchOnly ? targetYaw : startYaw + (targetYaw - startYaw) * eased);
        minecraft.player.setXRot(startPitch + (targetPitch - startPitch) * eased);
        if (progress >= 1.0F) {
            hasTarget = false;
            rotating = false;
            reachedTarget = true;
            beginTurn = false;
        }
    }

    private static float easeOut(float progress) {
        return 1.0F - (1.0F - progress) * (1.0F - progress);
    }

    /**
     * Maps the turn's progress (0 to 1) onto the configured curve.
     */
    private static float ease(float progress) {
        return switch (BridgecoreClient.bridgeConfig.bridgeAimEase) {
            case LINEAR -> progress;
            case EASE_IN -> progress * progress;
            case EASE_OUT -> easeOut(progress);
            case EASE_IN_OUT -> progress < 0.5F ? 2.0F * progress * progress : 1.0F - 2.0F * (1.0F - progress) * (1.0F - progress);
            case EXPONENTIAL -> progress >= 1.0F ? 1.0F : 1.0F - (float) Math.pow(2.0, -10.0 * progress);
        };
    }

    /**
     * Runs once a tick before BridgecoreClient's end checks. Once the begin turn is done, the hold
     * re-applies its angles while the bridge runs with holdDirection on, and ends otherwise.
     */
    public static void update(Minecraft minecraft) {
        if (!holding || beginTurn || minecraft == null || minecraft.player == null) return;
        if (!BridgecoreClient.bridgingActive || !BridgecoreClient.bridgeConfig.holdDirection) {
            holding = false;
            return;
        }
        minecraft.player.setYRot(holdYaw);
        minecraft.player.setXRot(holdPitch);
    }

    public static boolean isHolding() {
        return holding;
    }

    /**
     * True while a begin turn is under way, so frame placement waits for it.
     */
    public static boolean isBlocking() {
        return beginTurn && hasTarget;
    }

    public static boolean isRotationPending() {
        return hasTarget;
    }

    public static boolean isRotating() {
        return hasTarget && rotating;
    }

    public static boolean hasReachedTarget() {
        return reachedTarget;
    }

    /**
     * Drops the target; the hold stays.
     */
    public static void reset() {
        hasTarget = false;
        rotating = false;
        beginTurn = false;
    }

    /**
     * Drops the target and the hold.
     */
    public static void clear() {
        reset();
        holding = false;
    }
}
