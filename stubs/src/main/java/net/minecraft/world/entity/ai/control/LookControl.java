// Stand-in for Minecraft's LookControl: turns a mob's head toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class LookControl {
    private final LivingEntity mob;

    public LookControl(LivingEntity mob) {
        this.mob = mob;
    }

    /** Turns the head at once toward the entity (the speeds are ignored). */
    public void setLookAt(Entity target, float yawSpeed, float pitchSpeed) {
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        // Sets yaw only; the game also turns pitch.
        mob.setYHeadRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
}
