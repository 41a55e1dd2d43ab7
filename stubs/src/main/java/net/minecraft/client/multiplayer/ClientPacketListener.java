// Stand-in for Minecraft's ClientPacketListener: the client end of the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundMapItemDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Only the colour patch is applied here, whereas Minecraft also applies the packet's
     * decorations and locked flag.
     */
    public void handleMapItemData(ClientboundMapItemDataPacket packet) {
        ClientLevel level = minecraft.level;
        MapItemSavedData data = level.getMapData(packet.mapId());
        if (data == null) {
            data = MapItemSavedData.createFresh(0, 0, packet.scale(), false, false, Level.OVERWORLD);
            level.overrideMapData(packet.mapId(), data);
        }
        if (packet.colorPatch() != null)
            packet.colorPatch().applyToMap(data);
    }

    public void closeScreen() {
        minecraft.setScreen(null);
        if (minecraft.player != null)
            minecraft.player.containerMenu = minecraft.player.inventoryMenu;
    }
}
