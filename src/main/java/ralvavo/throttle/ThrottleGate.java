/*
 * Process-wide static gate that remembers the last accepted key and tick for the current
 * generation, so that within one generation a different key cannot be accepted at a tick earlier
 * than the newest accepted one.
 */
package ralvavo.throttle;

public final class ThrottleGate {

    public static final int LONG_DELAY = 300;
    public static final int SHORT_DELAY = 100;
    public static final int MEDIUM_DELAY = 200;

    private static int generation = Integer.MIN_VALUE;
    private static int lastTick = Integer.MIN_VALUE;
    private static String lastKey = "";

    private ThrottleGate() {
    }

    // A new generation resets the state; within one, a different key is refused while its tick is before the last accepted one.
    public static boolean tryAcquire(String key, int tick, int gen) {
        if (gen != generation) {
            generation = gen;
            lastTick = Integer.MIN_VALUE;
            lastKey = "";
        }
        // The same key is always accepted, even going backward: with lastKey "a" at tick 5, ("b",
        // 3) is refused but ("a", 3) passes and lowers lastTick to 3.
        if (!key.equals(lastKey) && tick < lastTick)
            return false;
        lastKey = key;
        lastTick = tick;
        return true;
    }

    public static boolean isPending(int tick, int gen) {
        // True only while the current generation has accepted a tick later than the one given.
        return gen == generation && lastTick > tick;
    }
}
