/* Stand-in for the game's client world: a 3x3 stone platform at y 63 in empty air. */
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClientLevel {
    public static final BlockState STONE = new BlockState("stone", true);
    public static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private long gameTime;

    public ClientLevel() {
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) blocks.put(new BlockPos(x, 63, z), STONE);
    }

    /**
     * Any unset position reads as air here, at any height; the game answers void air outside its
     * build limits.
     */
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }

    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }

    public long getGameTime() { return gameTime; }

    public void tick() { gameTime++; }
}
