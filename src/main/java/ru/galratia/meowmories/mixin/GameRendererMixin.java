/*
 * Injects into GameRenderer so the viewfinder can change the field of view and run code at the
 * start and at the end of each rendered frame.
 */
package ru.galratia.meowmories.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.galratia.meowmories.client.CameraViewfinder;

/** Zooms the field of view and brackets each frame for the viewfinder's capture. */
@Mixin(GameRenderer.class)
public class GameRendererMixin {
    @Inject(method = "getFov", at = @At("RETURN"), cancellable = true)
    private void meowmories$zoom(CallbackInfoReturnable<Float> cir) {
        // Runs at every return of getFov, so the viewfinder receives the final vanilla value and
        // its result replaces it.
        cir.setReturnValue(CameraViewfinder.adjustFov(cir.getReturnValueF()));
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void meowmories$beforeFrame(CallbackInfo ci) {
        CameraViewfinder.beforeFrame();
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void meowmories$afterRender(CallbackInfo ci) {
        // TAIL runs after the rest of render, once the frame has been drawn.
        CameraViewfinder.afterRender();
    }
}
