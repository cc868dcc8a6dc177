// Stand-in for Minecraft's BlockPlaceContext: the cell a block goes into, the clicked one when it
// can be replaced, otherwise the one against the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.getPlayer(), context.getHand(), context.m_43722_(), context.hit());
        BlockPos clicked = context.hit().getBlockPos();
        this.pos = context.m_43725_().m_8055_(clicked).m_247087_() ? clicked : clicked.relative(context.hit().getDirection());
    }

    @Override public BlockPos m_8083_() { return pos; }

    public boolean canPlace() { return m_43725_().m_46805_(pos) && m_43725_().m_8055_(pos).m_247087_(); }
}
