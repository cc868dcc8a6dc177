/*
 * Sets up client-side rendering and input for the mod. On the mod event bus it gives each of four
 * entity types a renderer and registers the layer definition that the bird model is baked from. A
 * nested subscriber on the Forge bus checks two key mappings each client tick and sends a fire
 * request when the player's vehicle is a launcher control entity. The launcher and charged TNT
 * renderers draw block models through a BlockRenderDispatcher taken from the renderer context,
 * pushing the pose stack before they scale or turn it and popping it afterwards. The bird renderer
 * pairs a model whose parts are looked up by the names createBodyLayer gives them with a texture
 * chosen for each entity.
 */
package com.cyremex;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterNamedRenderTypesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed only on the client dist, so the renderer and model classes it references are not
 * loaded on a dedicated server; the same mod id string prefixes the resource locations below.
 */
@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class CyreMexClient {
    private CyreMexClient() {
    }

    @SubscribeEvent
    public static void registerNamedRenderTypes(
            RegisterNamedRenderTypesEvent event) {
    }

    /**
     * Each entity type is read from its registry object when this event fires, so those types must
     * already be registered by then; the thrown explosive reuses the vanilla item-sprite renderer
     * instead of a class from this file.
     */
    @SubscribeEvent
    public static void registerRenderers(
            EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CyreMexMod.CHARGED_TNT.get(),
                ChargedTntRenderer::new);
        event.registerEntityRenderer(CyreMexMod.THROWN_EXPLOSIVE.get(),
                ThrownItemRenderer::new);
        event.registerEntityRenderer(CyreMexMod.LAUNCHER_CONTROL.get(),
                LauncherControlRenderer::new);
        event.registerEntityRenderer(CyreMexMod.SCRAGBIRD.get(),
                ScragbirdRenderer::new);
    }

    /**
     * ScragbirdRenderer bakes its model from the same LAYER key through the renderer context, so
     * the key registered here and the one it looks up must be the same object.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(
            EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ScragbirdModel.LAYER,
                ScragbirdModel::createBodyLayer);
    }

    /**
     * No bus is named, so this class listens on the Forge event bus, where tick events are posted,
     * rather than on the mod bus used above.
     */
    @Mod.EventBusSubscriber(modid = "tnt_ultra", value = Dist.CLIENT)
    public static final class ForgeClientEvents {
        /**
         * Key state from the previous END tick, kept in a static field so that one press can be
         * told apart from a held key.
         */
        private static boolean fireWasDown;

        private ForgeClientEvents() {
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // The client tick fires in two phases; handling only END keeps the press check to once
            // per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            // Either of the two key mappings counts as a press.
            boolean down = minecraft.f_91066_.f_92089_.m_90857_() ||
                    minecraft.f_91066_.f_92096_.m_90857_();
            // Fire once per press while riding a launcher
            if (down && !fireWasDown && minecraft.f_91074_ != null &&
                    minecraft.f_91074_.m_20202_() instanceof
                            CyreMexMod.LauncherControlEntity control) {
                // The request carries the control entity's m_19879_() value, not the entity
                // object.
                CyreMexMod.requestLauncherFire(control.m_19879_());
            }
            // Updated on every tick, even when nothing was sent: if the key reads false, true,
            // true, false, true on five ticks, requests go out only on the second and fifth. A key
            // already held when the player mounts sends nothing until it is released and pressed
            // again.
            fireWasDown = down;
        }
    }

    /**
     * Draws a launcher as two stretched block models on a pivot that follows the entity's aim.
     */
    private static final class LauncherControlRenderer extends
            EntityRenderer<CyreMexMod.LauncherControlEntity> {
        private final BlockRenderDispatcher blocks;

        LauncherControlRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.blocks = context.m_234597_();
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(CyreMexMod.LauncherControlEntity entity,
                float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            // Yaw and pitch each blend the previous tick's value with the current one by partial,
            // using two different Mth helpers for the two angles.
            float aimYaw = Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_());
            float aimPitch = Mth.m_14179_(partial, entity.f_19860_, entity.m_146909_());
            // A mortar gets a lower pivot and a thinner barrel: 0.78 and 0.32 against 0.88 and
            // 0.43.
            double pivotY = entity.isMortar() ? 0.78D : 0.88D;
            float width = entity.isMortar() ? 0.32F : 0.43F;

            pose.m_85836_();
            pose.m_85837_(0.0D, pivotY, 0.0D);
            // The lift comes before the turns, so the barrel swings about the pivot rather than
            // the entity's feet, and yaw comes before pitch, so pitch tilts the barrel that has
            // already turned.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - aimYaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(-aimPitch));
            // The barrel is centred on the pivot across its width and runs from -1.18 to 0.20
            // along its length; the second cuboid is 1.4 times wider (0.602 against 0.43) and runs
            // from -1.34 to -1.09, so the two overlap between -1.18 and -1.09.
            renderCuboid(pose, buffers, light, Blocks.f_152559_.m_49966_(), -width / 2.0F,
                    -width / 2.0F, -1.18F, width, width, 1.38F);
            renderCuboid(pose, buffers, light, Blocks.f_152510_.m_49966_(), -width * 0.7F,
                    -width * 0.7F, -1.34F, width * 1.4F, width * 1.4F, 0.25F);
            pose.m_85849_();
        }

        /**
         * Translates and then scales, so the block model's unit cube lands on the box from x,y,z
         * to x+sx, y+sy, z+sz; the push and pop leave the caller's pose as it was.
         */
        private void renderCuboid(PoseStack pose, MultiBufferSource buffers,
                int light, BlockState state, float x, float y, float z,
                float sx, float sy, float sz) {
            pose.m_85836_();
            pose.m_252880_(x, y, z);
            pose.m_85841_(sx, sy, sz);
            this.blocks.m_110912_(state, pose, buffers, light,
                    OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        /**
         * Returns the block atlas because every part is drawn from block models.
         */
        @Override
        public ResourceLocation m_5478_(
                CyreMexMod.LauncherControlEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * Bird renderer; 0.35 is the shadow radius passed to MobRenderer.
     */
    private static final class ScragbirdRenderer extends
            MobRenderer<CyreMexMod.ScragbirdEntity, ScragbirdModel<CyreMexMod.ScragbirdEntity>> {
        private static final ResourceLocation TEXTURE =
                new ResourceLocation("tnt_ultra",
                        "textures/entity/scragbird_3d_64.png");

        ScragbirdRenderer(EntityRendererProvider.Context context) {
            super(context, new ScragbirdModel<>(
                    context.m_174023_(ScragbirdModel.LAYER)), 0.35F);
        }

        @Override
        public ResourceLocation m_5478_(CyreMexMod.ScragbirdEntity entity) {
            // The texture is chosen for each entity by ScragbirdVariantTexture.
            return ScragbirdVariantTexture.texture(entity);
        }
    }

    private static final class ScragbirdModel<T extends CyreMexMod.ScragbirdEntity>
            extends EntityModel<T> {
        static final ModelLayerLocation LAYER = new ModelLayerLocation(
                new ResourceLocation("tnt_ultra", "scragbird"), "main");

        private final ModelPart root;
        private final ModelPart body;
        private final ModelPart head;
        private final ModelPart crest;
        private final ModelPart leftWing;
        private final ModelPart rightWing;
        private final ModelPart leftLeg;
        private final ModelPart rightLeg;
        private final ModelPart leftTail;
        private final ModelPart rightTail;
        private final ModelPart centerTail;

        /**
         * Every name looked up here must match a part created in createBodyLayer; crest is looked
         * up under head because it is built as head's child, so it follows the head's rotation.
         */
        ScragbirdModel(ModelPart modelRoot) {
            this.root = modelRoot;
            this.body = this.root.m_171324_("body");
            this.head = this.root.m_171324_("head");
            this.crest = this.head.m_171324_("crest");
            this.leftWing = this.root.m_171324_("left_wing");
            this.rightWing = this.root.m_171324_("right_wing");
            this.leftLeg = this.root.m_171324_("left_leg");
            this.rightLeg = this.root.m_171324_("right_leg");
            this.leftTail = this.root.m_171324_("left_tail");
            this.rightTail = this.root.m_171324_("right_tail");
            this.centerTail = this.root.m_171324_("center_tail");
        }

        /**
         * Builds the bird's part tree with each part's cubes and resting pose; the integer pair
         * before each cube is its texture offset within the 64 by 64 size given at the end.
         */
        static LayerDefinition createBodyLayer() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.m_171576_();

            root.m_171599_("body",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-3.5F, -5.5F, -3.0F,
                                    7.0F, 7.0F, 7.5F),
                    PartPose.m_171419_(0.0F, 17.0F, 0.0F));

            // Besides the main 6 by 6 by 5 cube, two 0.9-wide boxes sit at x -3.45 to -2.55 and
            // 2.55 to 3.45, one on each side, and two boxes reach forward to z -7.0 and -6.2.
            PartDefinition head = root.m_171599_("head",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -2.5F,
                                    6.0F, 6.0F, 5.0F)
                            .m_171514_(40, 27).m_171481_(-3.45F, -2.2F, -2.2F,
                                    0.9F, 3.2F, 3.1F)
                            .m_171514_(32, 27).m_171481_(2.55F, -2.2F, -2.2F,
                                    0.9F, 3.2F, 3.1F)
                            .m_171514_(40, 0).m_171481_(-2.0F, -0.8F, -7.0F,
                                    4.0F, 3.0F, 5.0F)
                            .m_171514_(48, 3).m_171481_(-1.5F, 1.7F, -6.2F,
                                    3.0F, 2.5F, 3.0F),
                    PartPose.m_171419_(0.0F, 11.0F, -4.0F));
            // The crest's pose is the constant with no offset, so its cubes are placed relative to
            // the head's pivot.
            head.m_171599_("crest",
                    CubeListBuilder.m_171558_()
                            .m_171514_(42, 36).m_171481_(-2.0F, -4.0F, -1.0F,
                                    4.0F, 4.0F, 3.0F)
                            .m_171514_(48, 40).m_171481_(-1.5F, -6.5F, 0.0F,
                                    3.0F, 3.0F, 3.0F)
                            .m_171514_(42, 44).m_171481_(-4.4F, -3.0F, -0.5F,
                                    2.5F, 2.5F, 2.5F),
                    PartPose.f_171404_);

            // The wings' resting turns of -0.18 and 0.28 are also the base values m_6973_ writes
            // each frame, so the animation keeps this uneven rest.
            root.m_171599_("left_wing",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 35).m_171481_(0.0F, -2.0F, -2.0F,
                                    2.0F, 6.0F, 7.0F)
                            .m_171514_(15, 36).m_171481_(0.8F, 1.0F, 1.0F,
                                    1.4F, 2.0F, 7.0F),
                    PartPose.m_171423_(3.3F, 13.0F, 0.0F, 0.08F, 0.0F, -0.18F));
            root.m_171599_("right_wing",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 35).m_171480_().m_171481_(-2.0F,
                                    -2.0F, -2.0F, 2.0F, 6.0F, 7.0F)
                            .m_171514_(15, 36).m_171481_(-2.2F, 1.0F, 1.0F,
                                    1.4F, 2.0F, 7.0F),
                    PartPose.m_171423_(-3.3F, 13.3F, 0.2F, 0.08F, 0.0F, 0.28F));

            // Both legs use identical cubes and differ only in the pivot x of 2.1 and -2.1; the
            // foot slab starts at 4.2, just below the 5-unit shank.
            root.m_171599_("left_leg",
                    CubeListBuilder.m_171558_()
                            .m_171514_(48, 12).m_171481_(-0.8F, 0.0F, -0.7F,
                                    1.6F, 5.0F, 1.6F)
                            .m_171514_(50, 17).m_171481_(-1.8F, 4.2F, -2.6F,
                                    3.6F, 1.0F, 4.0F),
                    PartPose.m_171419_(2.1F, 19.0F, 1.0F));
            root.m_171599_("right_leg",
                    CubeListBuilder.m_171558_()
                            .m_171514_(48, 12).m_171481_(-0.8F, 0.0F, -0.7F,
                                    1.6F, 5.0F, 1.6F)
                            .m_171514_(50, 17).m_171481_(-1.8F, 4.2F, -2.6F,
                                    3.6F, 1.0F, 4.0F),
                    PartPose.m_171419_(-2.1F, 19.0F, 1.0F));

            // The side tails' resting turns of 0.34 and -0.34 match the base values m_6973_ adds
            // its tail wave to.
            root.m_171599_("center_tail",
                    CubeListBuilder.m_171558_()
                            .m_171514_(1, 49).m_171481_(-1.2F, -1.0F, 0.0F,
                                    2.4F, 2.4F, 10.0F),
                    PartPose.m_171423_(0.0F, 16.0F, 3.0F, 0.18F, 0.0F, 0.0F));
            root.m_171599_("left_tail",
                    CubeListBuilder.m_171558_()
                            .m_171514_(16, 49).m_171481_(-1.0F, -1.0F, 0.0F,
                                    2.0F, 2.0F, 9.0F),
                    PartPose.m_171423_(2.2F, 16.2F, 3.0F, 0.12F, 0.34F, 0.0F));
            root.m_171599_("right_tail",
                    CubeListBuilder.m_171558_()
                            .m_171514_(16, 49).m_171481_(-1.0F, -1.0F, 0.0F,
                                    2.0F, 2.0F, 9.0F),
                    PartPose.m_171423_(-2.2F, 16.2F, 3.0F, 0.12F, -0.34F, 0.0F));

            return LayerDefinition.m_171565_(mesh, 64, 64);
        }

        /**
         * Runs before each draw and overwrites part angles, so any value not set here keeps
         * whatever it was given last. Twitch adds two sines of amplitude 0.045 and 0.035, so it
         * never exceeds 0.08 in size.
         */
        @Override
        public void m_6973_(T entity, float limbSwing, float limbAmount,
                float ageInTicks, float headYaw, float headPitch) {
            float twitch = Mth.m_14031_(ageInTicks * 2.7F) * 0.045F +
                    Mth.m_14031_(ageInTicks * 0.37F) * 0.035F;
            // The look angles arrive in degrees and are converted to radians: 30 degrees becomes
            // about 0.524, plus twitch.
            this.head.f_104204_ = headYaw * 0.017453292F + twitch;
            this.head.f_104203_ = headPitch * 0.017453292F;
            this.head.f_104205_ = twitch * 0.8F;

            this.body.f_104205_ = 0.035F +
                    Mth.m_14031_(ageInTicks * 0.22F) * 0.025F;
            this.crest.f_104205_ = -0.08F +
                    Mth.m_14031_(ageInTicks * 0.12F) * 0.06F;
            // When entity.m_20096_() is true the wings rest; otherwise flap swings up to 0.8. At
            // flap 0.8 the left wing reaches -0.98 and the right 0.984, moving in opposite
            // directions from their rest values.
            float flap = entity.m_20096_() ? 0.0F :
                    Mth.m_14031_(ageInTicks * 1.8F) * 0.8F;
            this.leftWing.f_104205_ = -0.18F - flap;
            this.rightWing.f_104205_ = 0.28F + flap * 0.88F;

            // The pi offset puts the legs in opposite phase, and limbAmount scales the swing: at
            // limbSwing 0 and limbAmount 0.5 the left leg gets 0.65 and the right -0.65, while
            // limbAmount 0 keeps both still.
            this.leftLeg.f_104203_ =
                    Mth.m_14089_(limbSwing * 0.6662F) * 1.3F * limbAmount;
            this.rightLeg.f_104203_ =
                    Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.3F * limbAmount;
            // Fixed splay, written again each frame.
            this.leftLeg.f_104205_ = 0.06F;
            this.rightLeg.f_104205_ = -0.13F;

            // One wave of at most 0.08 is added to all three tails, so they sway together while
            // the side tails keep their 0.34 spread.
            float tailWave = Mth.m_14031_(ageInTicks * 0.2F) * 0.08F;
            this.leftTail.f_104204_ = 0.34F + tailWave;
            this.rightTail.f_104204_ = -0.34F + tailWave;
            this.centerTail.f_104204_ = tailWave;
        }

        /**
         * Draws from the root, which carries every child part with the angles m_6973_ set.
         */
        public void m_7695_(PoseStack pose, VertexConsumer consumer,
                int light, int overlay, float red, float green, float blue,
                float alpha) {
            this.root.m_104306_(pose, consumer, light, overlay,
                    red, green, blue, alpha);
        }
    }

    /**
     * Draws a charged TNT entity as a block model that swells and flashes.
     */
    private static final class ChargedTntRenderer extends
            EntityRenderer<CyreMexMod.ChargedTntEntity> {
        private final BlockRenderDispatcher blocks;

        ChargedTntRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.blocks = context.m_234597_();
            this.f_114477_ = 0.5F;
        }

        @Override
        public void m_7392_(CyreMexMod.ChargedTntEntity entity,
                float yaw, float partial, PoseStack pose,
                MultiBufferSource buffers, int light) {
            pose.m_85836_();
            // DistantNukeVisual scales the pose first, so the lift, swell and block below all
            // inherit it.
            DistantNukeVisual.scale(entity, pose);
            pose.m_85837_(0.0D, 0.5D, 0.0D);

            // Swell during the last ten ticks of the fuse
            float remaining = entity.m_32100_() - partial + 1.0F;
            if (remaining < 10.0F) {
                float swell = 1.0F - remaining / 10.0F;
                // When remaining falls to zero or below, swell would reach 1 or more; the clamp
                // caps the scale at 1.3.
                swell = Math.max(0.0F, Math.min(1.0F, swell));
                // Squaring twice gives swell to the fourth power, so growth is slow at first and
                // quick at the end. For example, 0.55 becomes about 0.092, and the scale is
                // about 1.03.
                swell *= swell;
                swell *= swell;
                float scale = 1.0F + swell * 0.3F;
                pose.m_85841_(scale, scale, scale);
            }

            // The two turns are equal and opposite about the same axis, so only the half-block
            // shift remains, expressed in the turned frame; the swell therefore grows about the
            // point half a block above the entity's origin, not about the block model's corner.
            pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
            pose.m_85837_(-0.5D, -0.5D, 0.5D);
            pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));

            // Flash white every five ticks
            int overlay = entity.m_32100_() / 5 % 2 == 0 ?
                    OverlayTexture.m_118093_(
                            OverlayTexture.m_118088_(1.0F),
                            OverlayTexture.m_118096_(false)) :
                    OverlayTexture.f_118083_;
            // The block drawn comes from entity.getDisplayState(), so it can differ between
            // entities.
            this.blocks.m_110912_(entity.getDisplayState(), pose, buffers,
                    light, overlay);

            // Popping before calling the base renderer lets it work in the entity's own pose,
            // without the scale or turns applied above.
            pose.m_85849_();
            super.m_7392_(entity, yaw, partial, pose, buffers, light);
        }

        @Override
        public ResourceLocation m_5478_(CyreMexMod.ChargedTntEntity entity) {
            // Returns the block atlas because the entity is drawn as a block model.
            return TextureAtlas.f_118259_;
        }
    }
}
