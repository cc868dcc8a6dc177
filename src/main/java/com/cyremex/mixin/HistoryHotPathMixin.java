/*
 * Filters what the target's recordGeneralChange stores. The head injection cancels the call unless
 * the new state satisfies m_60795_ or its block is a FireBlock, so no other block write is
 * recorded. ServerLevelHistoryMixin calls this method for block placements on server levels.
 */
package com.cyremex.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.cyremex.NewExplosives", remap = false)
public abstract class HistoryHotPathMixin {
    // Only record changes that turn a block into air or fire.
    @Inject(method = "recordGeneralChange", at = @At("HEAD"), cancellable = true, remap = false)
    private static void cyreMex$skipNonDestructiveWrites(ServerLevel level, BlockPos pos, BlockState state, CallbackInfo ci) {
        // Returning lets the original body run, and reaching the cancel below drops the write.
        if (state.m_60795_() || state.m_60734_() instanceof FireBlock) return;
        ci.cancel();
    }
}
