// Stand-in for Minecraft's CakeBlock: a hungry player takes a bite (seven in all).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class CakeBlock extends Block {
    public static final IntegerProperty BITES = IntegerProperty.m_61631_("bites", 0, 6);

    public CakeBlock(BlockBehaviour.Properties properties) { super(properties.notSolid()); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(BITES); }

    /**
     * No candle can be put on the cake here and no statistic is counted, both of which the game
     * does.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.m_36391_(false)) return InteractionResult.PASS;
        player.m_36324_().eat(2, 0.1F);
        int bites = state.m_61143_(BITES);
        if (bites < 6) level.m_7731_(pos, state.m_61124_(BITES, bites + 1), 3);
        else level.m_7471_(pos, false);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
