/*
 * Throttles the target's static clampCooldown by cancelling it at its head unless the entity's
 * f_19797_ counter is a multiple of 20, so the clamp body only runs when that counter is a
 * multiple of 20.
 */
package com.cyremex.mixin;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.cyremex.TntMobBehavior", remap = false)
public abstract class CompanionTickOptimizationMixin {
    // Only let the cooldown clamp run once every 20 ticks of the entity's age.
    @Inject(method = "clampCooldown", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cyreMex$throttleCooldownClamp(Entity entity, CallbackInfo ci) {
        // A counter of 40 or 60 lets the clamp run, while 41 cancels it. A skipped call does
        // nothing at all.
        if ((entity.f_19797_ % 20) != 0) {
            ci.cancel();
        }
    }
}
