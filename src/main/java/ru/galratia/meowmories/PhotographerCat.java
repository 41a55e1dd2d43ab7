/*
 * Marks tamed cats as photographers and runs an idle pose-and-shoot routine for them, driven by
 * per-cat game-time stamps stored in entity attachments, where -1 means no stamp. On each
 * server-side call, tick cancels a pose when the cat stops being calm. Otherwise it waits until
 * NEXT_POSE, holds a pose for POSE_TICKS, and fires one shutter sound and particle at CLICK_TICK.
 * reactToPhoto briefly turns the owner's nearby photographer cats toward the player, interrupting
 * any pose. tryGiveCamera sets the persistent flag when a sneaking owner uses a camera on a cat.
 */
package ru.galratia.meowmories;

import com.mojang.serialization.Codec;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class PhotographerCat {
    private PhotographerCat() {
    }

    /**
     * All three values are in game ticks, and CLICK_TICK is half of POSE_TICKS, so the shot lands
     * mid-pose.
     */
    public static final int POSE_TICKS = 44;
    public static final int CLICK_TICK = 22;
    public static final int REACTION_TICKS = 32;

    /**
     * Only the photographer flag gets a codec and survives saving; the three clock stamps are
     * synced to clients but not persisted, and NEXT_POSE is neither synced nor persisted.
     */
    private static final AttachmentType<Boolean> PHOTOGRAPHER = AttachmentRegistry.builder()
            .persistent(Codec.BOOL).syncWith(ByteBufCodecs.BOOL, AttachmentSyncPredicate.all())
            .buildAndRegister(Meowmories.id("photographer_status"));
    private static final AttachmentType<Long> LAST_SHOT = clock("cat_last_shot");
    private static final AttachmentType<Long> POSE_START = clock("cat_pose_start");
    private static final AttachmentType<Long> REACTION_START = clock("cat_reaction_start");
    private static final AttachmentType<Long> NEXT_POSE = AttachmentRegistry.builder()
            .buildAndRegister(Meowmories.id("cat_next_pose"));

    public static void initialize() {
    }

    /**
     * Registers a client-synced, non-persistent game-time attachment under the given id.
     */
    private static AttachmentType<Long> clock(String name) {
        return AttachmentRegistry.builder().syncWith(ByteBufCodecs.VAR_LONG, AttachmentSyncPredicate.all())
                .buildAndRegister(Meowmories.id(name));
    }

    // A missing timestamp reads as -1.
    private static long time(Cat cat, AttachmentType<Long> type) {
        Long value = cat.getAttached(type);
        return value == null ? -1 : value;
    }

    private static void time(Cat cat, AttachmentType<Long> type, long value) {
        cat.setAttached(type, value);
    }

    public static long lastShot(Cat cat) {
        return time(cat, LAST_SHOT);
    }

    public static long poseStart(Cat cat) {
        return time(cat, POSE_START);
    }

    public static long reactionStart(Cat cat) {
        return time(cat, REACTION_START);
    }

    /**
     * The movement limit of 0.002 on squared horizontal speed allows about 0.045 blocks per tick.
     */
    public static boolean isCalm(Cat cat) {
        return cat.isAlive() && cat.onGround() && !cat.isInWater() && !cat.isInLava()
                && !cat.isLying() && !cat.isLyingOnTopOfSleepingPlayer() && cat.hurtTime == 0
                && cat.getTarget() == null && cat.getDeltaMovement().horizontalDistanceSqr() < 0.002;
    }

    public static void tick(Cat cat) {
        if (!(cat.level() instanceof ServerLevel level) || !isPhotographer(cat)) {
            return;
        }
        long now = level.getGameTime();
        long poseStart = poseStart(cat);
        // An interrupted pose pushes the next attempt 160 to 319 ticks out; if no pose was
        // running, NEXT_POSE is left as it was.
        if (!isCalm(cat)) {
            if (poseStart >= 0) {
                time(cat, POSE_START, -1);
                time(cat, NEXT_POSE, now + 160 + cat.getRandom().nextInt(160));
            }
            return;
        }
        long reaction = reactionStart(cat);
        LivingEntity owner = cat.getOwner();
        // 144 is 12 blocks squared.
        boolean ownerVisible = owner != null && owner.isAlive() && cat.distanceToSqr(owner) < 144
                && cat.hasLineOfSight(owner);
        // For 32 ticks after a reaction starts, the cat only watches its owner and the pose logic
        // is skipped; a stamp of -1 fails the first test.
        if (reaction >= 0 && now - reaction < REACTION_TICKS) {
            if (ownerVisible) {
                cat.getLookControl().setLookAt(owner, 25f, 18f);
            }
            return;
        }
        if (poseStart >= 0) {
            long age = now - poseStart;
            // A finished pose schedules the next one 400 to 799 ticks later.
            if (age >= POSE_TICKS) {
                time(cat, POSE_START, -1);
                time(cat, NEXT_POSE, now + 400 + cat.getRandom().nextInt(400));
                return;
            }
            if (ownerVisible) {
                cat.getLookControl().setLookAt(owner, 12f, 10f);
            }
            // Take a single shot halfway through the pose.
            if (age >= CLICK_TICK && lastShot(cat) < poseStart) {
                // The check above fires once per pose: lastShot starts below poseStart, and after
                // this write it is at least poseStart. For example, with poseStart 1000, the shot
                // happens at tick 1022 and later ticks skip it.
                time(cat, LAST_SHOT, now);
                level.playSound(null, cat.blockPosition(), ModSounds.COMPACT_SHUTTER,
                        SoundSource.NEUTRAL, 0.24f, 1.18f);
                // The particle sits 0.28 blocks ahead of the head, using (-sin yaw, cos yaw) as
                // the facing vector; at yaw 0 that is +0.28 on Z.
                double yaw = Math.toRadians(cat.getYHeadRot());
                level.sendParticles(ParticleTypes.END_ROD, cat.getX() - Math.sin(yaw) * 0.28,
                        cat.getEyeY() - 0.1, cat.getZ() + Math.cos(yaw) * 0.28, 1, 0.015, 0.015, 0.015, 0.001);
            }
            return;
        }
        // The first calm call with no schedule only sets NEXT_POSE 180 to 579 ticks ahead; the
        // pose begins on a later call once that time is reached.
        long next = time(cat, NEXT_POSE);
        if (next < 0) {
            time(cat, NEXT_POSE, now + 180 + cat.getRandom().nextInt(400));
        } else if (now >= next) {
            time(cat, POSE_START, now);
        }
    }

    public static void reactToPhoto(ServerPlayer player) {
        long now = player.level().getGameTime();
        // The inflated box is a rough cut, and the 144 squared-distance test narrows it to a
        // 12-block sphere.
        for (Cat cat : player.level().getEntitiesOfClass(Cat.class, player.getBoundingBox().inflate(12),
                candidate -> candidate.isOwnedBy(player) && isPhotographer(candidate)
                        && isCalm(candidate) && candidate.distanceToSqr(player) <= 144
                        && candidate.hasLineOfSight(player))) {
            long reaction = reactionStart(cat);
            // A cat that began reacting under 80 ticks ago is skipped, so repeated photos cannot
            // keep restarting its 32-tick look window.
            if (reaction >= 0 && now - reaction < 80) {
                continue;
            }
            time(cat, REACTION_START, now);
            if (poseStart(cat) >= 0) {
                time(cat, POSE_START, -1);
            }
            // The reaction cancels any running pose and pushes the next one 100 to 299 ticks out.
            time(cat, NEXT_POSE, now + 100 + cat.getRandom().nextInt(200));
            cat.getLookControl().setLookAt(player, 25f, 18f);
        }
    }

    /**
     * Either the attachment or a cat variant whose key id is "photographer" counts as a
     * photographer.
     */
    public static boolean isPhotographer(Cat cat) {
        return Boolean.TRUE.equals(cat.getAttached(PHOTOGRAPHER))
                || cat.getVariant().unwrapKey().map(key -> key.identifier().equals(Meowmories.id("photographer")))
                .orElse(false);
    }

    /**
     * Returns PASS unless a non-spectator sneaks with a camera on a cat, so other handlers can
     * act. The client side returns SUCCESS without changing anything, and only the server checks
     * ownership.
     */
    public static InteractionResult tryGiveCamera(Player player, InteractionHand hand, Entity entityToInteractOn) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSpectator() || !player.isShiftKeyDown() || !(stack.getItem() instanceof CameraItem)
                || !(entityToInteractOn instanceof Cat cat)) {
            return InteractionResult.PASS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        if (!cat.isAlive() || !cat.isTame() || !cat.isOwnedBy(player)) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.meowmories.cat_not_owned"));
            return InteractionResult.SUCCESS;
        }
        if (isPhotographer(cat)) {
            serverPlayer.sendOverlayMessage(Component.translatable("message.meowmories.already_photographer"));
            return InteractionResult.SUCCESS;
        }
        cat.setAttached(PHOTOGRAPHER, true);
        // Creative players keep the camera; setChanged below marks the inventory changed in both
        // cases.
        if (!player.isCreative()) {
            stack.shrink(1);
        }
        player.getInventory().setChanged();
        ModAdvancements.award(serverPlayer, "root");
        ModAdvancements.award(serverPlayer, "pm_photo");
        serverPlayer.sendOverlayMessage(Component.translatable("message.meowmories.photographer_created"));
        return InteractionResult.SUCCESS;
    }
}
