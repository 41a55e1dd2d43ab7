// Stand-in for Minecraft's MenuType: identifies a kind of menu; the client creates its side of
// the menu through it.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
