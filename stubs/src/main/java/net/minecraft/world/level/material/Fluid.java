// Stand-in for Minecraft's Fluid: empty, water or lava, each with its source block.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockState;

public class Fluid {
    private final String name;
    private final Supplier<BlockState> block;
    private final FluidState state = new FluidState(this);

    public Fluid(String name, Supplier<BlockState> block) {
        this.name = name;
        this.block = block;
    }

    public FluidState m_76145_() { return state; }
    BlockState block() { return block.get(); }
    public String name() { return name; }
}
