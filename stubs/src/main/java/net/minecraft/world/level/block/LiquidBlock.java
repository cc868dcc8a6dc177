// Stand-in for Minecraft's LiquidBlock: a source of water or lava.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final Supplier<Fluid> fluid;

    public LiquidBlock(Supplier<Fluid> fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /**
     * Always gives the source state; Minecraft's version also tracks flowing levels.
     */
    @Override public FluidState getFluidState(BlockState state) { return fluid.get().m_76145_(); }
}
