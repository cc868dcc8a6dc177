/*
 * Doubles fixed tick windows in the target by swapping long literals. 12000 becomes 24000 in
 * activateDynamite and tick, and 1200, 3600 and 6000 become 2400, 7200 and 12000 in activateTnt.
 * Each @ModifyConstant replaces every occurrence of its literal in the named method, not only the
 * first.
 */
package com.cyremex.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(targets = "com.cyremex.NewExplosives", remap = false)
public abstract class RewindWindowMixin {
    /**
     * At 20 ticks per second, 24000 ticks is twenty minutes, which matches the handler name.
     */
    @ModifyConstant(method = "activateDynamite", constant = @Constant(longValue = 12000L), remap = false)
    private static long cyreMex$twentyMinuteDynamite(long value) {
        return 24000L;
    }

    @ModifyConstant(method = "activateTnt", constant = @Constant(longValue = 1200L), remap = false)
    private static long cyreMex$twoMinuteTnt(long value) {
        return 2400L;
    }

    @ModifyConstant(method = "activateTnt", constant = @Constant(longValue = 3600L), remap = false)
    private static long cyreMex$sixMinuteTnt(long value) {
        return 7200L;
    }

    @ModifyConstant(method = "activateTnt", constant = @Constant(longValue = 6000L), remap = false)
    private static long cyreMex$tenMinuteTnt(long value) {
        return 12000L;
    }

    @ModifyConstant(method = "tick", constant = @Constant(longValue = 12000L), remap = false)
    private static long cyreMex$twentyMinuteHistory(long value) {
        return 24000L;
    }
}
