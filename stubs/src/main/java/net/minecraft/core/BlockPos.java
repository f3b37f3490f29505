/* Stand-in for the game's block position: integer cell coordinates. */
package net.minecraft.core;

public record BlockPos(int getX, int getY, int getZ) {
    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public BlockPos relative(Direction direction) { return new BlockPos(getX + direction.getStepX(), getY + direction.getStepY(), getZ + direction.getStepZ()); }

    public BlockPos below() { return below(1); }

    public BlockPos below(int distance) { return new BlockPos(getX, getY - distance, getZ); }

    /**
     * Prints the coordinates separated by spaces, such as "1 64 -3", unlike the game's BlockPos,
     * which prints "BlockPos{x=1, y=64, z=-3}".
     */
    @Override
    public String toString() { return getX + " " + getY + " " + getZ; }
}
