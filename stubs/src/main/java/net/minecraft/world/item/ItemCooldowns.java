// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public final class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public boolean isOnCooldown(ItemStack stack) {
        return ends.getOrDefault(stack.getItem(), 0) > tick;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        // Keyed by item; the game uses cooldown groups.
        ends.put(stack.getItem(), tick + ticks);
    }

    public void tick() {
        tick++;
    }

    /** Host wiring: the client's cooldowns follow the server's. */
    public void copyFrom(ItemCooldowns other) {
        ends.clear();
        ends.putAll(other.ends);
        tick = other.tick;
    }
}
