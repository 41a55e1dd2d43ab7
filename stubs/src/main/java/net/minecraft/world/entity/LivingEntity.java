// Stand-in for Minecraft's LivingEntity: head rotation, hurt time and line of sight.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int hurtTime;
    private float yHeadRot;

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0)
            hurtTime--;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    /** True when no placed block stands between the two eyes. */
    public boolean hasLineOfSight(Entity other) {
        // No range limit here; Minecraft gives false past 128 blocks.
        return other.level() == level() && level().clip(getEyePosition(), other.getEyePosition()).getBlockPos() == null;
    }
}
