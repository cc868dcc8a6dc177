// Stand-in for Minecraft's FireBlock: needs solid ground, sets TNT beside it and entities in it alight.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class FireBlock extends Block {
    public FireBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return level.m_8055_(pos.m_7495_()).m_60734_().properties().solid; }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (level.f_46443_) return;
        for (Direction side : Direction.values()) {
            BlockPos next = pos.relative(side);
            BlockState neighbour = level.m_8055_(next);
            if (neighbour.m_60734_() instanceof TntBlock tnt) {
                tnt.onCaughtFire(neighbour, level, next, side.m_122424_(), null);
                level.m_7471_(next, false);
            }
        }
    }

    /** An entity standing in the fire catches fire for eight seconds (burning once a second). */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Minecraft's fire also hurts the entity inside; this stub only sets it alight.
        if (!level.f_46443_ && !entity.isOnFire()) entity.m_20254_(8);
    }
}
