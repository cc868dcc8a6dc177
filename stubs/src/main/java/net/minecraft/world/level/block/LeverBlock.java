// Stand-in for Minecraft's LeverBlock: standing on a solid block, used to switch its power.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Minecraft's lever also hangs on walls and ceilings and clicks when pulled; this one only faces
 * horizontally and needs a block below whose properties are marked solid.
 */
public class LeverBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty f_54622_ = BooleanProperty.m_61465_("powered");

    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_54622_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_, f_54622_); }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_().m_61124_(f_54117_, context.m_8125_()); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_) level.m_7731_(pos, state.m_61124_(f_54622_, !state.m_61143_(f_54622_)), 3);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return level.m_8055_(pos.m_7495_()).m_60734_().properties().solid; }

    @Override public int signal(BlockState state) { return state.m_61143_(f_54622_) ? 15 : 0; }
}
