// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the shared render context.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final BlockRenderDispatcher blocks;
        private final ItemRenderer items;
        private final Map<ModelLayerLocation, LayerDefinition> layers;

        public Context(BlockRenderDispatcher blocks, ItemRenderer items, Map<ModelLayerLocation, LayerDefinition> layers) {
            this.blocks = blocks;
            this.items = items;
            this.layers = layers;
        }

        public BlockRenderDispatcher m_234597_() { return blocks; }
        public ItemRenderer itemRenderer() { return items; }

        /** A fresh model tree from the registered layer definition. */
        public ModelPart m_174023_(ModelLayerLocation location) {
            LayerDefinition layer = layers.get(location);
            if (layer == null) throw new IllegalArgumentException("no layer definition for " + location);
            return layer.bakeRoot();
        }
    }
}
