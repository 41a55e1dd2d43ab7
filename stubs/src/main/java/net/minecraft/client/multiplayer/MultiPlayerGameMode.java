// Stand-in for Minecraft's MultiPlayerGameMode: sends menu clicks and buttons to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import standin.Game;

public final class MultiPlayerGameMode {
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Game.toServer(player -> {
            if (player.containerMenu.containerId == containerId && player.containerMenu.clickMenuButton(player, buttonId))
                player.containerMenu.broadcastChanges();
        });
    }

    /**
     * Only the server menu runs the click; Minecraft also runs it on the client menu.
     */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ContainerInput input, Player clientPlayer) {
        Game.toServer(player -> {
            if (player.containerMenu.containerId == containerId) {
                player.containerMenu.clicked(slotId, button, input, player);
                player.containerMenu.broadcastChanges();
            }
        });
    }
}
