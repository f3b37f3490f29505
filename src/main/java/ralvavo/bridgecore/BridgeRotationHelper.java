/*
 * Turns the player's view one target at a time, a little every rendered frame. begin() starts the
 * turn at a bridge's start, at bridgeAimSpeed degrees a second along the bridgeAimEase curve, and
 * then holds the view for the bridge; rotateTo and rotatePitchTo serve SprintAnchor's turns, which
 * close in on their target at a given speed, with smoothing slowing the approach. Yaw always goes
 * the short way round and stays continuous with the current yaw, as turnTowards does.
 */
package ralvavo.bridgecore;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class BridgeRotationHelper {

    /**
     * Within this many degrees of the target on both axes, a frame lands exactly on it.
     */
    private static final float SNAP_DEGREES = 0.5F;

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
    private static float speed = 0.0F;
    private static float smoothing = 0.0F;

    /**
     * A begin turn runs from its start angles over duration seconds; elapsed counts the seconds
     * the frames have advanced it.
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
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null) return;
        startYaw = minecraft.player.getYRot();
        startPitch = minecraft.player.getXRot();
        setTarget(startYaw + Mth.wrapDegrees(yaw - startYaw), pitch, BridgecoreClient.bridgeConfig.bridgeAimSpeed, 0.0F, false);
        beginTurn = true;
        elapsed = 0.0F;
        float turn = Math.max(Math.abs(targetYaw - startYaw), Math.abs(targetPitch - startPitch));
        duration = speed > 0.0F ? turn / speed : 0.0F;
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

    private static void setTarget(float yaw, float pitch, float turnSpeed, float turnSmoothing, boolean onlyPitch) {
        targetYaw = yaw;
        targetPitch = pitch;
        speed = turnSpeed;
        smoothing = Math.max(0.0F, Math.min(1.0F, turnSmoothing));
        pitchOnly = onlyPitch;
        hasTarget = true;
        rotating = false;
        reachedTarget = false;
        beginTurn = false;
    }

    /**
     * Advances the current turn by the real time since the last frame. A begin turn follows its
     * ease curve; any other turn covers (1 - smoothing) of what is left per tick of time, but no
     * more than speed allows.
     */
    public static void onRenderFrame(Minecraft minecraft) {
        if (!hasTarget || minecraft == null || minecraft.player == null) return;
        float seconds = minecraft.getDeltaTracker().getRealtimeDeltaTicks() / 20.0F;
        float currentYaw = minecraft.player.getYRot();
        float currentPitch = minecraft.player.getXRot();
        float yaw;
        float pitch;
        rotating = true;
        if (beginTurn) {
            elapsed += seconds;
            float progress = duration <= 0.0F ? 1.0F : ease(Math.min(1.0F, elapsed / duration));
            yaw = startYaw + (targetYaw - startYaw) * progress;
            pitch = startPitch + (targetPitch - startPitch) * progress;
        } else {
            targetYaw = currentYaw + Mth.wrapDegrees(targetYaw - currentYaw);
            float share = 1.0F - (float) Math.pow(smoothing, seconds * 20.0F);
            float maxStep = speed * seconds;
            yaw = pitchOnly ? targetYaw : approach(currentYaw, targetYaw, share, maxStep);
            pitch = approach(currentPitch, targetPitch, share, maxStep);
        }
        if (Math.abs(targetYaw - yaw) <= SNAP_DEGREES && Math.abs(targetPitch - pitch) <= SNAP_DEGREES) {
            yaw = targetYaw;
            pitch = targetPitch;
            hasTarget = false;
            rotating = false;
            reachedTarget = true;
            beginTurn = false;
        }
        minecraft.player.setYRot(yaw);
        minecraft.player.setXRot(pitch);
    }

    private static float approach(float current, float target, float share, float maxStep) {
        float step = (target - current) * share;
        return current + Math.max(-maxStep, Math.min(maxStep, step));
    }

    /**
     * Maps the turn's progress (0 to 1) onto the configured curve.
     */
    private static float ease(float progress) {
        return switch (BridgecoreClient.bridgeConfig.bridgeAimEase) {
            case LINEAR -> progress;
            case EASE_IN -> progress * progress;
            case EASE_OUT -> 1.0F - (1.0F - progress) * (1.0F - progress);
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
