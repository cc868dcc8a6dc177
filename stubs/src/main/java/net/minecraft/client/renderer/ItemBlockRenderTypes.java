// Stand-in for Minecraft's ItemBlockRenderTypes: every block draws in the solid layer.
package net.minecraft.client.renderer;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public final class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() { }

    /**
     * Every state gets only the solid layer here; Minecraft gives some blocks cutout or
     * translucent layers.
     */
    public static List<RenderType> getRenderLayers(BlockState state) { return List.of(RenderType.solid()); }
}
