package com.cyremex.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "com.cyremex.DecoyDynamiteBehavior", remap = false)
public abstract class DecoyScanOptimizationMixin {
    /**
     * Every long constant 20L in tick is replaced, not just one use.
     */
    @ModifyConstant(method = "tick", constant = @Constant(longValue = 20L), remap = false)
    private static long cyreMex$slowerAttractionRefresh(long value) {
        // Doubles the refresh interval, from every 20 ticks to every 40.
        return 40;
    }
}
