// Stand-in for Minecraft's CatVariant: a cat coat.
package net.minecraft.world.entity.animal.feline;

/**
 * Only a name; the game's variant holds texture and spawn data.
 */
public record CatVariant(String name) {
}
