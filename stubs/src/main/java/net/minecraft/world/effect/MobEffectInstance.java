// Stand-in for Minecraft's MobEffectInstance: an effect by id with its duration.
package net.minecraft.world.effect;

public record MobEffectInstance(String effect, int duration) {
}
