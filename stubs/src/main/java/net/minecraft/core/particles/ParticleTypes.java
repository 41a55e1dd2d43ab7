// Stand-in for Minecraft's ParticleTypes: the particle the project spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions END_ROD = new ParticleOptions("minecraft:end_rod");

    private ParticleTypes() {
    }
}
