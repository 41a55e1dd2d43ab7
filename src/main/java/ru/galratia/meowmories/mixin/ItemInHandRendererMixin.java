/*
 * Hooks the first-person drawing of a held item so the viewfinder can offset a camera for its
 * recoil, inside the pose that renderArmWithItem pushes for that arm.
 */
package ru.galratia.meowmories.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.galratia.meowmories.client.CameraViewfinder;

/** Moves a camera in hand through the shot's recoil, right after its pose is pushed. */
@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    /**
     * Shifted after pushPose, so any transform that applyRecoil adds lands in the newly pushed
     * pose rather than the caller's. The handler's parameters follow the target method's
     * parameters in order, then CallbackInfo, as Mixin requires.
     */
    @Inject(method = "renderArmWithItem", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;pushPose()V", shift = At.Shift.AFTER))
    private void meowmories$recoil(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
            float attack, ItemStack stack, float inverseArmHeight, PoseStack poseStack, SubmitNodeCollector collector,
            int lightCoords, CallbackInfo ci) {
        CameraViewfinder.applyRecoil(poseStack, stack, hand);
    }
}
