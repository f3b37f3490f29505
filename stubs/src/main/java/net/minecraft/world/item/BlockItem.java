/* Stand-in for the game's block item: an item that places a block. */
package net.minecraft.world.item;

import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final BlockState block;

    public BlockItem(String id, BlockState block) { super(id); this.block = block; }

    public BlockState getBlock() { return block; }
}
