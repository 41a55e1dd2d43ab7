// Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer play payloads are encoded into.
package net.minecraft.network;

/**
 * Holds no registry access here, unlike the game's buffer.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
