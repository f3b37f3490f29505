/*
 * Stand-in for the game's player entity: position, view, velocity and inventory, with plain block
 * physics (gravity, jumping, solid blocks stop the 0.6 x 1.8 box, landing on tops, sneaking keeps
 * the player from walking off an edge) and the view ray that picks the targeted block face.
 */
package net.minecraft.world.entity.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player {
    protected final ClientLevel level;
    private final Inventory inventory = new Inventory();
    protected double x, y, z;
    protected float yRot, xRot;
    protected Vec3 deltaMovement = new Vec3(0, 0, 0);
    protected boolean onGround;
    protected boolean crouching;
    public int tickCount;

    protected Player(ClientLevel level) { this.level = level; }

    public abstract void sendSystemMessage(Component message);

    public Inventory getInventory() { return inventory; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : ItemStack.EMPTY; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockY() { return (int) Math.floor(y); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    public boolean onGround() { return onGround; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, y + (crouching ? 1.27 : 1.62), z); }
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; deltaMovement = new Vec3(0, 0, 0); }

    /** The unit vector the player looks along (yaw 0 faces +Z, pitch 90 looks straight down). */
    public Vec3 getViewVector() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Walks the cells along the view ray from the eyes and returns the first solid block's face, or a miss. */
    public HitResult pick(double distance, float partialTick, boolean fluids) {
        // Ignores partialTick and fluids and treats any block that can't be replaced as a full
        // cube; the game interpolates the eye by partialTick, can hit fluids, and clips against
        // each block's real shape.
        Vec3 eye = getEyePosition(), view = getViewVector();
        double[] origin = {eye.x, eye.y, eye.z}, dir = {view.x, view.y, view.z};
        int[] cell = {(int) Math.floor(eye.x), (int) Math.floor(eye.y), (int) Math.floor(eye.z)};
        if (isSolid(new BlockPos(cell[0], cell[1], cell[2]))) return new BlockHitResult(eye, Direction.UP, new BlockPos(cell[0], cell[1], cell[2]), true);
        double[] next = new double[3], step = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = dir[axis] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / dir[axis]);
            double boundary = dir[axis] > 0 ? cell[axis] + 1 - origin[axis] : origin[axis] - cell[axis];
            next[axis] = dir[axis] == 0 ? Double.POSITIVE_INFINITY : boundary * step[axis];
        }
        while (true) {
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            double t = next[axis];
            if (t > distance) break;
            cell[axis] += dir[axis] > 0 ? 1 : -1;
            next[axis] += step[axis];
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (isSolid(pos)) {
                Direction face = switch (axis) {
                    case 0 -> dir[0] > 0 ? Direction.WEST : Direction.EAST;
                    case 1 -> dir[1] > 0 ? Direction.DOWN : Direction.UP;
                    default -> dir[2] > 0 ? Direction.NORTH : Direction.SOUTH;
                };
                return new BlockHitResult(eye.add(view.x * t, view.y * t, view.z * t), face, pos, false);
            }
        }
        Vec3 end = eye.add(view.x * distance, view.y * distance, view.z * distance);
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }

    /**
     * One tick of movement: the input (strafe, forward, both -1..1) accelerates the player along
     * the view's yaw, jump leaves the ground, then the move is clipped against solid blocks.
     */
    protected void travel(double strafe, double forward, boolean jump, boolean sprint, boolean sneak) {
        double length = Math.sqrt(strafe * strafe + forward * forward);
        if (length > 1) { strafe /= length; forward /= length; }
        crouching = sneak;
        if (sneak) { strafe *= 0.3; forward *= 0.3; }
        double acceleration = onGround ? (sprint ? 0.1274 : 0.098) : (sprint ? 0.026 : 0.02);
        double yaw = Math.toRadians(yRot);
        double vx = deltaMovement.x + (strafe * Math.cos(yaw) - forward * Math.sin(yaw)) * acceleration;
        double vz = deltaMovement.z + (forward * Math.cos(yaw) + strafe * Math.sin(yaw)) * acceleration;
        double vy = onGround && jump ? 0.42 : deltaMovement.y;
        if (sneak && onGround && vy <= 0) {
            while (vx != 0 && noCollision(getBoundingBox().move(vx, -0.6, 0))) vx = Math.abs(vx) < 0.05 ? 0 : vx - Math.signum(vx) * 0.05;
            while (vz != 0 && noCollision(getBoundingBox().move(0, -0.6, vz))) vz = Math.abs(vz) < 0.05 ? 0 : vz - Math.signum(vz) * 0.05;
            // When only the diagonal move overhangs, both speeds are zeroed at once; the game
            // backs both off in 0.05 steps instead.
            while (vx != 0 && vz != 0 && noCollision(getBoundingBox().move(vx, -0.6, vz))) { vx = 0; vz = 0; }
        }
        // Moves y, then x, then z, each stopped flat at the first solid block with no step-up; the
        // game also lifts the player up ledges of up to 0.6.
        double dy = clip(1, vy), dx, dz;
        y += dy;
        x += dx = clip(0, vx);
        z += dz = clip(2, vz);
        onGround = vy < 0 && dy != vy;
        double friction = onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(dx == vx ? vx * friction : 0, ((dy == vy ? vy : 0) - 0.08) * 0.98, dz == vz ? vz * friction : 0);
        tickCount++;
    }

    private boolean isSolid(BlockPos pos) { return !level.getBlockState(pos).canBeReplaced(); }

    /** Whether the box overlaps no solid block. */
    public boolean noCollision(AABB box) {
        for (int bx = (int) Math.floor(box.minX); bx < box.maxX; bx++)
            for (int by = (int) Math.floor(box.minY); by < box.maxY; by++)
                for (int bz = (int) Math.floor(box.minZ); bz < box.maxZ; bz++)
                    if (isSolid(new BlockPos(bx, by, bz))) return false;
        return true;
    }

    /** Shortens a move along one axis (0 x, 1 y, 2 z) so that the box stops at the first solid block. */
    private double clip(int axis, double move) {
        AABB box = getBoundingBox();
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double limit = move;
        for (int bx = (int) Math.floor(Math.min(min[0], min[0] + (axis == 0 ? move : 0))); bx < Math.max(max[0], max[0] + (axis == 0 ? move : 0)); bx++)
            for (int by = (int) Math.floor(Math.min(min[1], min[1] + (axis == 1 ? move : 0))); by < Math.max(max[1], max[1] + (axis == 1 ? move : 0)); by++)
                for (int bz = (int) Math.floor(Math.min(min[2], min[2] + (axis == 2 ? move : 0))); bz < Math.max(max[2], max[2] + (axis == 2 ? move : 0)); bz++) {
                    if (!isSolid(new BlockPos(bx, by, bz))) continue;
                    int low = axis == 0 ? bx : axis == 1 ? by : bz;
                    if (move > 0 && max[axis] <= low + 1e-7) limit = Math.min(limit, low - max[axis]);
                    if (move < 0 && min[axis] >= low + 1 - 1e-7) limit = Math.max(limit, low + 1 - min[axis]);
                }
        return limit;
    }
}
