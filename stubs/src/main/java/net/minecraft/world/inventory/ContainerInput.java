// Stand-in for Minecraft's ContainerInput: the kinds of click on a menu slot.
package net.minecraft.world.inventory;

public enum ContainerInput {
    /**
     * There is no CLONE or THROW, which the game has.
     */
    PICKUP, QUICK_MOVE, SWAP, QUICK_CRAFT, PICKUP_ALL
}
