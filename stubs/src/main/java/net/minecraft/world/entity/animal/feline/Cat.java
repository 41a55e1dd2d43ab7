// Stand-in for Minecraft's Cat: a cat with a coat, taming, a target and a look control. It
// declares tick() itself, so the project's mixin can inject into it.
package net.minecraft.world.entity.animal.feline;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Cat extends LivingEntity {
    private final LookControl lookControl = new LookControl(this);
    private Holder<CatVariant> variant = variant("minecraft:tabby");
    private LivingEntity owner;
    private LivingEntity target;
    private boolean lying;

    public Cat(Level level) {
        super(level, 0.6F, 0.7F);
    }

    public static Holder<CatVariant> variant(String id) {
        Identifier key = Identifier.parse(id);
        return Holder.direct(ResourceKey.create(Registries.CAT_VARIANT, key), new CatVariant(key.getPath()));
    }

    @Override
    public void tick() {
        // Only the entity tick runs here, whereas the game's cat also updates its lying-down
        // behaviour in tick.
        super.tick();
    }

    public Holder<CatVariant> getVariant() {
        return variant;
    }

    public void setVariant(Holder<CatVariant> variant) {
        this.variant = variant;
    }

    public void tame(Player player) {
        owner = player;
    }

    public boolean isTame() {
        return owner != null;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity == owner || owner != null && entity.getUUID().equals(owner.getUUID());
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public boolean isLying() {
        return lying;
    }

    public void setLying(boolean lying) {
        this.lying = lying;
    }

    public boolean isLyingOnTopOfSleepingPlayer() {
        // Always false in this stub, unlike the game, where a cat lying on a sleeping player's bed
        // can make it true.
        return false;
    }
}
