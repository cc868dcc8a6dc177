/*
 * Cancels the decoy controller's static tick handler at its head whenever the ServerLevel's
 * m_46467_ value is odd, so its body runs at most every other tick. Events whose level is not a
 * ServerLevel pass through untouched.
 */
package com.cyremex.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.cyremex.DecoyDynamiteBehavior", remap = false)
public abstract class DecoyTickThrottleMixin {
    // Skip every odd game tick on server levels.
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cyreMex$halveDecoyControllerTicks(TickEvent.LevelTickEvent event, CallbackInfo ci) {
        if (!(event.level instanceof ServerLevel serverLevel)) return;
        // This is a low-bit test: 7 & 1 = 1 cancels the call, and 8 & 1 = 0 lets it run.
        if ((serverLevel.m_46467_() & 1L) != 0L) ci.cancel();
    }
}
