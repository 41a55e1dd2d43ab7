// Stand-in for Minecraft's LocalPlayer: the client's player; closing a menu tells the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import standin.Game;

public final class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        Game.toServer(player -> {
            player.containerMenu.removed(player);
            player.containerMenu = player.inventoryMenu;
        });
    }
}
