// Stand-in for Minecraft's ClientLevel: sees the server level's entities (not its players) and
// blocks, and keeps its own copies of the maps the server sent.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class ClientLevel extends Level {
    private final ServerLevel server;
    private final Map<MapId, MapItemSavedData> maps = new HashMap<>();

    public ClientLevel(ServerLevel server) {
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    /**
     * Entities and blocks come straight from the server level, not from packet-synced copies as in
     * Minecraft, so server changes show at once.
     */
    @Override
    public List<Entity> entities() {
        return server.entities().stream().filter(entity -> !(entity instanceof ServerPlayer)).toList();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return server.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return server.getBlockEntity(pos);
    }

    public MapItemSavedData getMapData(MapId id) {
        return maps.get(id);
    }

    public void overrideMapData(MapId id, MapItemSavedData data) {
        maps.put(id, data);
    }
}
