// Stand-in for Minecraft's SoundType: the sounds of a block material.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType WOOD = new SoundType("wood");
}
