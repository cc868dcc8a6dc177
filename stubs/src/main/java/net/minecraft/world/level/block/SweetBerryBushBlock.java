// Stand-in for Minecraft's SweetBerryBushBlock: a passable bush with an age.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SweetBerryBushBlock extends Block {
    public static final IntegerProperty f_57244_ = IntegerProperty.m_61631_("age", 0, 3);

    /**
     * Unlike Minecraft, this bush never slows or hurts entities, grows, or gives berries.
     */
    public SweetBerryBushBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57244_); }
}
