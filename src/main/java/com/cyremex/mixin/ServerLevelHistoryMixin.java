/*
 * Hooks the head of two Level methods so that, on server levels only, block changes are reported
 * to NewExplosives before they happen. m_6933_ passes the incoming state to recordGeneralChange,
 * and m_7471_ reads the state still at the position and passes it to recordFireCandidate. Neither
 * injection cancels, so the original methods always run afterward.
 */
package com.cyremex.mixin;

import com.cyremex.NewExplosives;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Level.class, remap = false)
public abstract class ServerLevelHistoryMixin {
    @Inject(method = "m_6933_", at = @At("HEAD"), remap = false)
    private void cyreMex$recordReplacement(BlockPos pos, BlockState state, int flags, int recursionLimit,
                                            CallbackInfoReturnable<Boolean> cir) {
        // The cast to Object is required because the mixin class is unrelated to ServerLevel, and
        // a direct instanceof would not compile.
        if ((Object) this instanceof ServerLevel level) {
            NewExplosives.recordGeneralChange(level, pos, state);
        }
    }

    @Inject(method = "m_7471_", at = @At("HEAD"), remap = false)
    private void cyreMex$recordRemoval(BlockPos pos, boolean dropBlock, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof ServerLevel level) {
            // This read happens before the original body runs, so it returns the state being
            // removed, not the result.
            BlockState previous = level.m_8055_(pos);
            NewExplosives.recordFireCandidate(level, pos, previous);
        }
    }
}
