/*
 * Calls PhotographerCat.tick with each cat at the end of every Cat tick, after the game's own tick
 * logic has run.
 */
package ru.galratia.meowmories.mixin;

import net.minecraft.world.entity.animal.feline.Cat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.galratia.meowmories.PhotographerCat;

/** Runs the photographer logic at the end of every cat tick. */
@Mixin(Cat.class)
public class PhotographerCatTickMixin {
    @Inject(method = "tick", at = @At("TAIL"))
    private void meowmories$photographerIdle(CallbackInfo ci) {
        // The double cast turns the mixin instance into the Cat it is applied to.
        PhotographerCat.tick((Cat) (Object) this);
    }
}
