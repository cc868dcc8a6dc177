// Stand-in for Minecraft's BlockEntityRendererProvider: makes a block entity renderer from the render context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private final BlockRenderDispatcher blocks;

        public Context(BlockRenderDispatcher blocks) { this.blocks = blocks; }

        public BlockRenderDispatcher m_173584_() { return blocks; }
    }
}
