// Stand-in for Minecraft's Level: entities, placed blocks and ray clipping. The server level holds
// the world; the client level sees its entities and blocks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import standin.Game;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    /**
     * Always the overworld in this stub, unlike Minecraft, where each level has its own dimension.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public abstract boolean isClientSide();

    /** Every entity in the level, in the order they were added. */
    public abstract List<Entity> entities();

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract BlockEntity getBlockEntity(BlockPos pos);

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities())
            if (entity != except && entity.getBoundingBox().intersects(box) && filter.test(entity))
                found.add(entity);
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities())
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /** Steps along the segment and stops in the first placed block. */
    public HitResult clip(Vec3 from, Vec3 to) {
        // Any position with a non-null state counts as a solid full cube here, unlike Minecraft,
        // whose clip takes a ClipContext and tests each block's exact shape.
        double length = from.distanceTo(to);
        for (double travelled = 0; travelled <= length; travelled += 0.05) {
            Vec3 point = length == 0 ? from : from.add(to.subtract(from).scale(travelled / length));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (getBlockState(pos) != null)
                return new HitResult(point, pos);
        }
        return new HitResult(to, null);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only logs the sound through Game.record here; Minecraft sends it to nearby players other
        // than the excluded one.
        Game.record("sound " + sound.location() + " at " + pos.x() + " " + pos.y() + " " + pos.z() + " "
                + source.name().toLowerCase() + " volume " + volume + " pitch " + pitch);
    }
}
