/*
 * Cancels the smoke manager's static tick at its head unless both low bits of the ServerLevel's
 * m_46467_ value are clear, so its body runs one tick in four. Levels that are not server levels
 * are not affected.
 */
package com.cyremex.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.cyremex.SmokeCloudBehavior", remap = false)
public abstract class SmokeCloudTickMixin {
    // Run only on every fourth game tick on server levels.
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cyreMex$throttleSmokeManager(TickEvent.LevelTickEvent event, CallbackInfo ci) {
        if (!(event.level instanceof ServerLevel serverLevel)) return;
        // Masking with 3 equals the value mod 4 for non-negative values, so 8 runs and 9 through
        // 11 cancel.
        if ((serverLevel.m_46467_() & 3L) != 0L) ci.cancel();
    }
}
