// Stand-in for Minecraft's ItemInHandRenderer: places each hand's item and submits its special
// model (as item frames do too); the last pose of each hand is kept.
package net.minecraft.client.renderer;

import java.util.EnumMap;
import java.util.Map;

import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import standin.Game;

public class ItemInHandRenderer {
    public final Map<InteractionHand, Matrix4f> lastPoses = new EnumMap<>(InteractionHand.class);

    public void renderHandsWithItems(AbstractClientPlayer player, PoseStack poseStack, SubmitNodeCollector collector) {
        for (InteractionHand hand : InteractionHand.values())
            renderArmWithItem(player, 1.0F, player.getXRot(), hand, 0.0F, player.getItemInHand(hand), 0.0F, poseStack, collector, 15728880);
    }

    private void renderArmWithItem(AbstractClientPlayer player, float frameInterp, float xRot, InteractionHand hand,
            float attack, ItemStack stack, float inverseArmHeight, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords) {
        poseStack.pushPose();
        // Fixed offsets: attack, equip height and frame interpolation are ignored, unlike the
        // game, which animates swing and equip.
        poseStack.translate(hand == InteractionHand.MAIN_HAND ? 0.56F : -0.56F, -0.52F, -0.72F);
        submitItem(stack, poseStack, collector, lightCoords);
        lastPoses.put(hand, new Matrix4f(poseStack.last().pose()));
        poseStack.popPose();
    }

    /** Submits the stack's special model, if it has one, at the pose. */
    @SuppressWarnings("unchecked")
    public void submitItem(ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords) {
        SpecialModelRenderer<Object> renderer = (SpecialModelRenderer<Object>) Game.specialModel(stack);
        if (renderer != null)
            renderer.submit(renderer.extractArgument(stack), poseStack, collector, lightCoords, 0, false, 0);
    }
}
