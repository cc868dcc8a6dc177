// Stand-in for Minecraft's FireChargeItem: lights fire in the cell against the face used.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only sets fire; Minecraft also lights campfires and candles.
        if (!FlintAndSteelItem.lightFire(context)) return InteractionResult.FAIL;
        context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }
}
