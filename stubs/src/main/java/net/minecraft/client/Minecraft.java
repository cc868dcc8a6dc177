// Stand-in for Minecraft's client: it runs in the server's process, plays as the server's player,
// fires the client setup events once and the client tick events each tick; a key press lasts one
// tick. After each tick it renders one frame of what is near the player.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterNamedRenderTypesEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public class Minecraft {
    /** What one frame drew: the block draw requests. */
    public record Frame(List<BlockRenderDispatcher.Draw> blocks) { }

    public static final double RENDER_DISTANCE = 64.0D;
    public static final int FULL_BRIGHT = 0xF000F0;
    private static final Minecraft INSTANCE = new Minecraft();
    private static final BlockRenderDispatcher BLOCKS = new BlockRenderDispatcher();
    private static final ItemRenderer ITEMS = new ItemRenderer();
    private static final Map<ModelLayerLocation, LayerDefinition> LAYERS = new LinkedHashMap<>();
    private static final Map<ModelLayerLocation, ModelPart> BAKED = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_PROVIDERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_PROVIDERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRenderer<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
    private static Frame lastFrame = new Frame(List.of());

    public final Options f_91066_ = new Options();
    @Nullable public Player f_91074_;

    public static Minecraft m_91087_() { return INSTANCE; }

    /** The client setup events of the mod bus: layer definitions, renderers, render types; then the renderers are made. */
    public static void setup(IEventBus modBus) {
        Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(ENTITY_PROVIDERS, BLOCK_ENTITY_PROVIDERS));
        modBus.post(new RegisterNamedRenderTypesEvent());
        layers.forEach((location, definition) -> {
            LAYERS.put(location, definition.get());
            BAKED.put(location, LAYERS.get(location).bakeRoot());
        });
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(BLOCKS, ITEMS, LAYERS);
        ENTITY_PROVIDERS.forEach((type, provider) -> ENTITY_RENDERERS.put(type, provider.create(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(BLOCKS);
        BLOCK_ENTITY_PROVIDERS.forEach((type, provider) -> BLOCK_ENTITY_RENDERERS.put(type, provider.create(blockContext)));
    }

    public static Map<ModelLayerLocation, ModelPart> bakedLayers() { return BAKED; }
    public static Map<EntityType<?>, EntityRenderer<?>> entityRenderers() { return ENTITY_RENDERERS; }
    public static Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers() { return BLOCK_ENTITY_RENDERERS; }
    public static Frame lastFrame() { return lastFrame; }

    /** Presses a key ("jump" or "attack") for the next client tick. */
    public void press(String key) {
        switch (key) {
            case "jump" -> f_91066_.f_92089_.setDown(true);
            case "attack" -> f_91066_.f_92096_.setDown(true);
            default -> throw new IllegalArgumentException("unknown key " + key);
        }
    }

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        renderFrame();
        // Unlike the game, where a key stays down until the player lets go, both keys are released
        // here once the frame has been rendered.
        f_91066_.f_92089_.setDown(false);
        f_91066_.f_92096_.setDown(false);
    }

    /** Draws every entity within 64 blocks of the player and the block entities near it, camera at the player's feet. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderFrame() {
        Player player = f_91074_;
        if (player == null || player.m_9236_() == null) return;
        Level level = player.m_9236_();
        BLOCKS.draws.clear();
        MultiBufferSource buffers = MultiBufferSource.DISCARDING;
        for (Entity entity : level.entityList()) {
            EntityRenderer renderer = ENTITY_RENDERERS.get(entity.getType());
            // The cut-off here is a fixed 64-block radius, while the game's depends on the entity
            // distance option and on each entity's size.
            if (renderer == null || entity.m_20280_(player) > RENDER_DISTANCE * RENDER_DISTANCE) continue;
            PoseStack pose = new PoseStack();
            pose.m_85837_(entity.m_20185_() - player.m_20185_(), entity.m_20186_() - player.m_20186_(), entity.m_20189_() - player.m_20189_());
            // Every entity gets partial tick 0 and full-bright light here, while the game passes
            // the fraction of the tick elapsed and the light at the entity's position.
            renderer.m_7392_(entity, entity.m_146908_(), 0.0F, pose, buffers, FULL_BRIGHT);
            balanced(renderer, pose);
        }
        for (BlockEntity blockEntity : blockEntitiesNear(level, player.m_20183_())) {
            BlockEntityRenderer renderer = BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
            if (renderer == null) continue;
            BlockPos pos = blockEntity.m_58899_();
            PoseStack pose = new PoseStack();
            pose.m_85837_(pos.m_123341_() - player.m_20185_(), pos.m_123342_() - player.m_20186_(), pos.m_123343_() - player.m_20189_());
            // Block entities also get full-bright light here instead of the light at their
            // position.
            renderer.m_6922_(blockEntity, 0.0F, pose, buffers, FULL_BRIGHT, OverlayTexture.f_118083_);
            balanced(renderer, pose);
        }
        lastFrame = new Frame(List.copyOf(BLOCKS.draws));
    }

    /** A renderer must pop every pose it pushes, or the frame fails as the game's does. */
    private static void balanced(Object renderer, PoseStack pose) {
        if (pose.depth() != 0) throw new IllegalStateException(renderer.getClass().getName() + " left " + pose.depth() + " pose(s) pushed");
    }

    private static List<BlockEntity> blockEntitiesNear(Level level, BlockPos center) {
        List<BlockEntity> found = new ArrayList<>();
        for (BlockEntity blockEntity : level.blockEntityList()) {
            if (blockEntity.m_58899_().m_123331_(center) <= RENDER_DISTANCE * RENDER_DISTANCE) found.add(blockEntity);
        }
        return found;
    }
}
