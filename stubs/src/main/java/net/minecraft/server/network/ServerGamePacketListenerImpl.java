// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, over which vanilla
// packets go to the client.
package net.minecraft.server.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import standin.Game;

public final class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<ClientPacketListener> packet) {
        Game.toClient(listener -> packet.handle(listener));
    }
}
