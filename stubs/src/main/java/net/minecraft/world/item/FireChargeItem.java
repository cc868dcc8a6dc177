// Stand-in for Minecraft's FireChargeItem: lights fire in the cell against the face used.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().relative(context.getClickedFace());
        if (!level.m_8055_(pos).m_60795_() || !Blocks.f_50083_.m_49966_().m_60710_(level, pos)) return InteractionResult.FAIL;
        level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 11);
        context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
