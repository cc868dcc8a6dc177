// Stand-in for Minecraft's FluidState: the fluid in a cell (source only).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean m_76178_() { return fluid == Fluids.EMPTY; }
    public Fluid getType() { return fluid; }
    public BlockState m_76188_() { return fluid.block(); }
}
