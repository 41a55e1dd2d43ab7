// Stand-in for Minecraft's Tag: the common type of NBT values that can be put into a compound.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
