// Stand-in for Minecraft's BlockEntityType: creates a block entity.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private final Factory<T> factory;

    public BlockEntityType(Factory<T> factory, Set<Block> blocks) {
        // The block set is ignored; Minecraft keeps it to validate states.
        this.factory = factory;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public interface Factory<T> {
        T create(BlockPos pos, BlockState state);
    }
}
