// Stand-in for Minecraft's PotionContents: a bottle's potion and any custom effects.
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;

public record PotionContents(Optional<Holder<Potion>> potion, List<MobEffectInstance> customEffects) {
    public static final PotionContents EMPTY = new PotionContents(Optional.empty(), List.of());
    /** Kept as the value itself: potion contents are immutable. */
    public static final Codec<PotionContents> CODEC = Codec.of(contents -> contents, data -> (PotionContents) data);

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion), List.of());
    }

    public boolean is(Holder<Potion> other) {
        return potion.isPresent() && potion.get().equals(other);
    }
}
