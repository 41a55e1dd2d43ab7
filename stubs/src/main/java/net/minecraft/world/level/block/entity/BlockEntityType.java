// Stand-in for Minecraft's BlockEntityType: creates a block entity for its blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private final Factory<T> factory;
    private final Set<Block> blocks;

    public BlockEntityType(Factory<T> factory, Set<Block> blocks) {
        this.factory = factory;
        this.blocks = Set.copyOf(blocks);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return blocks.contains(state.getBlock());
    }

    public interface Factory<T> {
        T create(BlockPos pos, BlockState state);
    }
}
