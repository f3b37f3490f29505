/* Stand-in for the game's block state: solid blocks have a full cube shape, air has none and can be replaced. */
package net.minecraft.world.level.block.state;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(String name, boolean solid) {
    public static final BlockState AIR = new BlockState("air", false);

    public VoxelShape getCollisionShape(ClientLevel level, BlockPos pos) { return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY; }

    public boolean canBeReplaced() { return !solid; }
}
