/* Stand-in for the game's math helpers (the one the mod uses). */
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** Wraps an angle into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
