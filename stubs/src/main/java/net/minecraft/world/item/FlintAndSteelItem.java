// Stand-in for Minecraft's FlintAndSteelItem: lights fire in the cell against the face used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!lightFire(context)) return InteractionResult.FAIL;
        if (context.getPlayer() != null) context.m_43722_().m_41622_(1, context.getPlayer(), p -> p.m_21190_(context.getHand()));
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    /** Sets fire in the free cell against the face used, where fire can stand. */
    static boolean lightFire(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().relative(context.getClickedFace());
        // Plain fire only; Minecraft also picks soul fire and lights campfires and candles.
        if (!level.m_8055_(pos).m_60795_() || !Blocks.f_50083_.m_49966_().m_60710_(level, pos)) return false;
        level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 11);
        return true;
    }
}
