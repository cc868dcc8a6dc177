// Stand-in for Minecraft's PressurePlateBlock: an entity inside the plate presses it, which powers
// its neighbours.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PressurePlateBlock extends Block {
    public static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
    private static final VoxelShape SHAPE = Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 1.0D, 15.0D);
    private final Sensitivity sensitivity;

    /**
     * The block set type argument is ignored here.
     */
    public PressurePlateBlock(Sensitivity sensitivity, BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties.notSolid());
        this.sensitivity = sensitivity;
        m_49959_(f_49792_.m_61090_().m_61124_(POWERED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(POWERED); }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Nothing here ever turns POWERED off, so a plate stays pressed after the entity leaves,
        // unlike Minecraft.
        if (level.f_46443_ || state.m_61143_(POWERED)) return;
        if (sensitivity == Sensitivity.MOBS && !(entity instanceof LivingEntity)) return;
        level.m_7731_(pos, state.m_61124_(POWERED, true), 3);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override
    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return level.m_8055_(pos.m_7495_()).m_60734_().properties().solid; }

    @Override public int signal(BlockState state) { return state.m_61143_(POWERED) ? 15 : 0; }

    public enum Sensitivity { EVERYTHING, MOBS }
}
