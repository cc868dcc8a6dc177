// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

/**
 * Unlike Minecraft, no flowing water or lava here.
 */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", () -> Blocks.f_50016_.m_49966_());
    public static final Fluid f_76193_ = new Fluid("water", () -> Blocks.f_49990_.m_49966_());
    public static final Fluid f_76195_ = new Fluid("lava", () -> Blocks.LAVA.m_49966_());

    private Fluids() { }
}
