/*
 * Registers a client-only renderer for the camouflage block entity type when renderers are
 * registered. The renderer draws the entity's mimic state instead of the block itself. With no
 * level it makes a single plain draw call, and inside a level it draws the mimic once for each
 * render layer that state uses, at the entity's position.
 */
package com.cyremex;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tnt_ultra", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class CamoTntRenderer {
    private CamoTntRenderer() {
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(NewExplosives.CAMO_BLOCK_ENTITY.get(), Renderer::new);
    }

    static final class Renderer implements BlockEntityRenderer<CamoTntBlockEntity> {
        private final BlockRenderDispatcher blocks;

        Renderer(BlockEntityRendererProvider.Context context) {
            // The block render dispatcher is taken from the context once and reused on every
            // frame.
            this.blocks = context.m_173584_();
        }

        @Override
        public void m_6922_(CamoTntBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light,
                int overlay) {
            Level level = entity.m_58904_();
            // Without a level there is no position or neighbours to draw against, so the plain
            // m_110912_ call with the given light and overlay is used.
            if (level == null) {
                this.blocks.m_110912_(entity.mimic(), pose, buffers, light, overlay);
                return;
            }
            // A state can belong to several layers, for example solid and translucent parts, so
            // each layer gets its own buffer and pass.
            for (RenderType type : ItemBlockRenderTypes.getRenderLayers(entity.mimic())) {
                // Seeding the random from the packed block position keeps models with random
                // variants looking the same at that spot on every frame.
                this.blocks.renderBatched(entity.mimic(), entity.m_58899_(), level, pose, buffers.m_6299_(type), false,
                        RandomSource.m_216335_(entity.m_58899_().m_121878_()), ModelData.EMPTY, type);
            }
        }
    }
}
