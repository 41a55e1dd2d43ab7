// Stand-in for Minecraft's HitResult: where a ray stopped, at a block or in the air.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class HitResult {
    private final Vec3 location;
    private final BlockPos blockPos;

    public HitResult(Vec3 location, BlockPos blockPos) {
        this.location = location;
        this.blockPos = blockPos;
    }

    public Vec3 getLocation() {
        return location;
    }

    /** The block hit, or null when the ray ended in the air. */
    public BlockPos getBlockPos() {
        return blockPos;
    }
}
