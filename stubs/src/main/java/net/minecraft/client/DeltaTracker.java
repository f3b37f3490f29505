/* Stand-in for the game's frame timer: this host draws exactly one frame a tick. */
package net.minecraft.client;

public class DeltaTracker {
    /** Ticks of real time since the last frame. */
    public float getRealtimeDeltaTicks() { return 1.0F; }
}
