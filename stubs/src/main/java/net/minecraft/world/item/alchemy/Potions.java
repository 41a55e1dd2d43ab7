// Stand-in for Minecraft's Potions: the potion kinds the project and its tests name.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Potions {
    public static final Holder<Potion> WATER = register("water");
    public static final Holder<Potion> AWKWARD = register("awkward");

    private Potions() {
    }

    /**
     * Unregistered here; Minecraft registers each potion.
     */
    private static Holder<Potion> register(String name) {
        return Holder.direct(new ResourceKey<>(Identifier.withDefaultNamespace("potion"), Identifier.withDefaultNamespace(name)), new Potion(name));
    }
}
