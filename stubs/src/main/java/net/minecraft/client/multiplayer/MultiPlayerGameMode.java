/* Stand-in for the game's interaction handler: using a block item on a block face places it beside that face. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ClientLevel level = minecraft.level;
        if (hit.getType() != HitResult.Type.BLOCK || !(player.getItemInHand(hand).getItem() instanceof BlockItem item)) return InteractionResult.PASS;
        // When the clicked block can be replaced, this stub places nothing, while the game puts
        // the new block in its place, as with grass.
        if (level.getBlockState(hit.getBlockPos()).canBeReplaced()) return InteractionResult.PASS;
        BlockPos target = hit.getBlockPos().relative(hit.getDirection());
        AABB cell = new AABB(target.getX(), target.getY(), target.getZ(), target.getX() + 1, target.getY() + 1, target.getZ() + 1);
        if (!level.getBlockState(target).canBeReplaced() || cell.intersects(player.getBoundingBox())) return InteractionResult.PASS;
        level.setBlock(target, item.getBlock());
        minecraft.print("[world] placed " + item.getBlock().name() + " at " + target);
        return InteractionResult.SUCCESS;
    }
}
