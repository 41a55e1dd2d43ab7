// Stand-in for Minecraft's ServerPlayer: the player on the server, with its connection,
// advancements, overlay messages and menus.
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import standin.Game;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private int containerCounter;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public void sendOverlayMessage(Component message) {
        Game.record("overlay " + message.getString());
    }

    /** Creates the server menu, then the client's menu and screen through the menu type. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu)
            closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null)
            return OptionalInt.empty();
        containerMenu = menu;
        // Opens the client's menu directly, where Minecraft sends an open-screen packet over the
        // connection.
        Game.openClientMenu(this, menu, provider);
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
        Game.toClient(listener -> listener.closeScreen());
    }
}
