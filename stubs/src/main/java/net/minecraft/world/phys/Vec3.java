/* Stand-in for the game's 3D vector. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class Vec3 {
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public static Vec3 atCenterOf(BlockPos pos) { return new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5); }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 subtract(Vec3 other) { return add(-other.x, -other.y, -other.z); }

    public double distanceTo(Vec3 other) { Vec3 d = subtract(other); return Math.sqrt(d.x * d.x + d.y * d.y + d.z * d.z); }

    /**
     * Three decimals, space-separated; the game prints "(x, y, z)" in full.
     */
    @Override
    public String toString() { return String.format(java.util.Locale.ROOT, "%.3f %.3f %.3f", x, y, z); }
}
