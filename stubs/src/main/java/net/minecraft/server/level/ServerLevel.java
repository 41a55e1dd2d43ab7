// Stand-in for Minecraft's ServerLevel: the world's entities, blocks, block entities, maps, biome
// and clocks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import standin.Game;

public final class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();
    private Holder<Biome> biome = biome("minecraft:plains");
    private long gameTime;
    private long dayTime;
    private int nextMapId;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    public static Holder<Biome> biome(String id) {
        return Holder.direct(ResourceKey.create(Registries.BIOME, Identifier.parse(id)), new Biome());
    }

    public void setBiome(Holder<Biome> biome) {
        this.biome = biome;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : new ArrayList<>(entities))
            if (entity.isAlive())
                entity.tick();
        entities.removeIf(entity -> !entity.isAlive());
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getOverworldClockTime() {
        return dayTime;
    }

    @Override
    public List<Entity> entities() {
        return entities;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    /**
     * Always adds the entity and returns true; Minecraft returns false and skips an entity whose
     * UUID is already in the level.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Gives null for a position where no block was set, where Minecraft gives air.
        return blocks.get(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Places the block; an entity block gets its block entity, as in the game. */
    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        blockEntities.remove(pos);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity entity = entityBlock.newBlockEntity(pos, state);
            entity.setLevel(this);
            blockEntities.put(pos, entity);
        }
    }

    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(this);
        blockEntities.put(entity.getBlockPos(), entity);
    }

    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }

    public void setMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }

    public MapId getFreeMapId() {
        while (maps.containsKey(new MapId(nextMapId)))
            nextMapId++;
        return new MapId(nextMapId++);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // The position is ignored: the level has one biome, set by setBiome, where Minecraft looks
        // up the biome at that position.
        return biome;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        Game.record(String.format(java.util.Locale.ROOT, "particle %s at %.2f %.2f %.2f", particle.name(), x, y, z));
        // Records the particle and returns the requested count; Minecraft sends the particles to
        // nearby players and returns how many received them.
        return count;
    }
}
