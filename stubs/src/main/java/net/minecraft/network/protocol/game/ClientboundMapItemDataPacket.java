// Stand-in for Minecraft's ClientboundMapItemDataPacket: map colours sent to the client level.
package net.minecraft.network.protocol.game;

import java.util.Collection;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Minecraft wraps the decorations and colorPatch in Optional; here they are plain fields.
 */
public record ClientboundMapItemDataPacket(MapId mapId, byte scale, boolean locked, Collection<?> decorations,
        MapItemSavedData.MapPatch colorPatch) implements Packet<ClientPacketListener> {
    @Override
    public void handle(ClientPacketListener listener) {
        listener.handleMapItemData(this);
    }
}
