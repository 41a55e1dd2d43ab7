// Stand-in for Minecraft's TooltipFlag: the kind of tooltip (only normal ones here).
package net.minecraft.world.item;

public enum TooltipFlag {
    NORMAL
}
