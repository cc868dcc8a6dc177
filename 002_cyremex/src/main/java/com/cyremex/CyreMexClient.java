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
 * Client-only registrations on the mod bus; the nested ForgeClientEvents class listens on the game
 * bus instead, because tick events are not posted to the mod bus.
 */
@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CyreMexClient {
    private CyreMexClient() {
    }

    @SubscribeEvent
    public static void registerNamedRenderTypes(RegisterNamedRenderTypesEvent event) {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type needs a renderer or the client cannot draw it; the thrown explosive
        // reuses the stock item-sprite renderer.
        event.registerEntityRenderer(CyreMexMod.CHARGED_TNT.get(), ChargedTntRenderer::new);
        event.registerEntityRenderer(CyreMexMod.THROWN_EXPLOSIVE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(CyreMexMod.LAUNCHER_CONTROL.get(), LauncherControlRenderer::new);
        event.registerEntityRenderer(CyreMexMod.SCRAGBIRD.get(), ScragbirdRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer must be registered here so that ScragbirdRenderer can bake
        // ScragbirdModel.LAYER when it is built.
        event.registerLayerDefinition(ScragbirdModel.LAYER, ScragbirdModel::createBodyLayer);
    }

    @Mod.EventBusSubscriber(modid = "tnt_ultra", value = Dist.CLIENT)
    public static final class ForgeClientEvents {
        /**
         * Holds the fire state of the previous tick, so a held key sends one request rather than
         * one per tick.
         */
        private static boolean fireWasDown;

        private ForgeClientEvents() {
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // Client ticks fire twice, in START and END; acting on END alone keeps edge detection
            // to one sample per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            // Either of the two key mappings counts as fire.
            boolean fireDown = minecraft.f_91066_.f_92089_.m_90857_() || minecraft.f_91066_.f_92096_.m_90857_();
            // Fire only on the press edge while riding a launcher control.
            if (fireDown && !fireWasDown
                    && minecraft.f_91074_ != null
                    && minecraft.f_91074_.m_20202_() instanceof CyreMexMod.LauncherControlEntity control) {
                CyreMexMod.requestLauncherFire(control.m_19879_());
            }
            // Updated on every tick, even when not riding, so mounting while the key is held does
            // not fire at once.
            fireWasDown = fireDown;
        }
    }

    /**
     * Draws the charged TNT as a block model rather than a textured entity model, flashing white
     * and swelling as the fuse runs out.
     */
    private static final class ChargedTntRenderer extends EntityRenderer<CyreMexMod.ChargedTntEntity> {
        private final BlockRenderDispatcher blocks;

        ChargedTntRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.blocks = context.m_234597_();
            // Shadow radius of half a block, matching a one-block cube.
            this.f_114477_ = 0.5F;
        }

        @Override
        public void m_7392_(CyreMexMod.ChargedTntEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
            pose.m_85836_();
            DistantNukeVisual.scale(entity, pose);
            pose.m_85837_(0.0, 0.5, 0.0);
            // Fuse interpolated across the frame; the +1 keeps the swell continuous at the tick
            // boundary.
            float fuse = entity.m_32100_() - partialTick + 1.0F;
            // Swelling only covers the last 10 fuse ticks. With fuse 5, scale = 0.5, raised to the
            // fourth power = 0.0625, so grow = about 1.019; at fuse 0 grow reaches 1.3.
            if (fuse < 10.0F) {
                float scale = 1.0F - fuse / 10.0F;
                // Clamping keeps a negative fuse from pushing grow past 1.3.
                scale = Math.max(0.0F, Math.min(1.0F, scale));
                scale *= scale;
                scale *= scale;
                float grow = 1.0F + scale * 0.3F;
                pose.m_85841_(grow, grow, grow);
            }
            // Rotate, shift by half a block, rotate back: this centres the unit block model on the
            // entity origin.
            pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
            pose.m_85837_(-0.5, -0.5, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            // Alternates every 5 fuse ticks between a white flash overlay and the plain overlay.
            int overlay = entity.m_32100_() / 5 % 2 == 0
                    ? OverlayTexture.m_118093_(OverlayTexture.m_118088_(1.0F), OverlayTexture.m_118096_(false))
                    : OverlayTexture.f_118083_;
            blocks.m_110912_(entity.getDisplayState(), pose, buffers, packedLight, overlay);
            pose.m_85849_();
            // Super is called after the pop, so name tags and the like are drawn with the unscaled
            // pose.
            super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
        }

        @Override
        public ResourceLocation m_5478_(CyreMexMod.ChargedTntEntity entity) {
            // Block models sample the block atlas, so this texture is the atlas.
            return TextureAtlas.f_118259_;
        }
    }

    /**
     * Builds a launcher barrel from two scaled block cubes that turn with the entity's yaw and
     * pitch; it casts no shadow.
     */
    private static final class LauncherControlRenderer extends EntityRenderer<CyreMexMod.LauncherControlEntity> {
        private final BlockRenderDispatcher blocks;

        LauncherControlRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.blocks = context.m_234597_();
            this.f_114477_ = 0.0F;
        }

        @Override
        public void m_7392_(CyreMexMod.LauncherControlEntity entity, float yaw, float partialTick, PoseStack pose,
                           MultiBufferSource buffers, int packedLight) {
            // Yaw uses angle-aware interpolation so that wrapping past 180 does not spin it the
            // long way; pitch has no wrap and is interpolated linearly.
            float renderYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            float renderPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
            // The mortar has a lower pivot and a thinner barrel than the other mode.
            double pivotHeight = entity.isMortar() ? 0.78 : 0.88;
            float barrelWidth = entity.isMortar() ? 0.32F : 0.43F;

            pose.m_85836_();
            pose.m_85837_(0.0, pivotHeight, 0.0);
            // Yaw comes before pitch so that the barrel pitches about its own turned axis.
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - renderYaw));
            pose.m_252781_(Axis.f_252529_.m_252977_(-renderPitch));

            // The barrel runs from z -1.18 to +0.20 around the pivot, centred on x and y.
            renderCuboid(pose, buffers, packedLight, Blocks.f_152559_.m_49966_(),
                    -barrelWidth * 0.5F, -barrelWidth * 0.5F, -1.18F,
                    barrelWidth, barrelWidth, 1.38F);
            // A collar 1.4 times as wide sits at the far end, from z -1.34 to -1.09, just past the
            // barrel tip.
            renderCuboid(pose, buffers, packedLight, Blocks.f_152510_.m_49966_(),
                    -barrelWidth * 0.7F, -barrelWidth * 0.7F, -1.34F,
                    barrelWidth * 1.4F, barrelWidth * 1.4F, 0.25F);

            pose.m_85849_();
        }

        /**
         * Scales a unit block model into an axis-aligned box at (x,y,z) of the given size, in the
         * current pose.
         */
        private void renderCuboid(PoseStack pose, MultiBufferSource buffers, int packedLight,
                                  BlockState state,
                                  float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
            pose.m_85836_();
            pose.m_252880_(x, y, z);
            // Translate comes before scale, so the offset is in block units and is not itself
            // scaled.
            pose.m_85841_(sizeX, sizeY, sizeZ);
            blocks.m_110912_(state, pose, buffers, packedLight, OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        @Override
        public ResourceLocation m_5478_(CyreMexMod.LauncherControlEntity entity) {
            return TextureAtlas.f_118259_;
        }
    }

    private static final class ScragbirdRenderer extends MobRenderer<CyreMexMod.ScragbirdEntity, ScragbirdModel<CyreMexMod.ScragbirdEntity>> {
        private static final ResourceLocation TEXTURE = new ResourceLocation("tnt_ultra", "textures/entity/scragbird_3d_64.png");

        ScragbirdRenderer(EntityRendererProvider.Context context) {
            // 0.35 is the shadow radius.
            super(context, new ScragbirdModel<>(context.m_174023_(ScragbirdModel.LAYER)), 0.35F);
        }

        @Override
        public ResourceLocation m_5478_(CyreMexMod.ScragbirdEntity entity) {
            return TEXTURE;
        }
    }

    /**
     * Hand-built bird model; part names must match between createBodyLayer and the constructor
     * lookups.
     */
    private static final class ScragbirdModel<T extends CyreMexMod.ScragbirdEntity> extends EntityModel<T> {
        static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("tnt_ultra", "scragbird"), "main");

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

        ScragbirdModel(ModelPart root) {
            this.root = root;
            this.body = root.m_171324_("body");
            this.head = root.m_171324_("head");
            // The crest is a child of the head, so it follows head rotation.
            this.crest = head.m_171324_("crest");
            this.leftWing = root.m_171324_("left_wing");
            this.rightWing = root.m_171324_("right_wing");
            this.leftLeg = root.m_171324_("left_leg");
            this.rightLeg = root.m_171324_("right_leg");
            this.leftTail = root.m_171324_("left_tail");
            this.rightTail = root.m_171324_("right_tail");
            this.centerTail = root.m_171324_("center_tail");
        }

        /**
         * The UV offsets assume a 64x64 texture, which matches the size passed at the end.
         */
        static LayerDefinition createBodyLayer() {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.m_171576_();
            root.m_171599_("body",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 0)
                            .m_171481_(-3.5F, -5.5F, -3.0F, 7.0F, 7.0F, 7.5F),
                    PartPose.m_171419_(0.0F, 17.0F, 0.0F));

            PartDefinition head = root.m_171599_("head",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 0)
                            .m_171481_(-3.0F, -3.0F, -2.5F, 6.0F, 6.0F, 5.0F)
                            .m_171514_(40, 27)
                            .m_171481_(-3.45F, -2.2F, -2.2F, 0.9F, 3.2F, 3.1F)
                            .m_171514_(40, 27)
                            .m_171481_(2.55F, -2.2F, -2.2F, 0.9F, 3.2F, 3.1F)
                            .m_171514_(40, 0)
                            .m_171481_(-2.0F, -0.8F, -7.0F, 4.0F, 3.0F, 5.0F)
                            .m_171514_(48, 3)
                            .m_171481_(-1.5F, 1.7F, -6.2F, 3.0F, 2.5F, 3.0F),
                    PartPose.m_171419_(0.0F, 11.0F, -4.0F));
            head.m_171599_("crest",
                    CubeListBuilder.m_171558_()
                            .m_171514_(42, 36)
                            .m_171481_(-2.0F, -4.0F, -1.0F, 4.0F, 4.0F, 3.0F)
                            .m_171514_(48, 40)
                            .m_171481_(-1.5F, -6.5F, 0.0F, 3.0F, 3.0F, 3.0F)
                            .m_171514_(42, 44)
                            .m_171481_(-4.4F, -3.0F, -0.5F, 2.5F, 2.5F, 2.5F),
                    PartPose.f_171404_);

            root.m_171599_("left_wing",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 35)
                            .m_171481_(0.0F, -2.0F, -2.0F, 2.0F, 6.0F, 7.0F)
                            .m_171514_(15, 36)
                            .m_171481_(0.8F, 1.0F, 1.0F, 1.4F, 2.0F, 7.0F),
                    PartPose.m_171423_(3.3F, 13.0F, 0.0F, 0.08F, 0.0F, -0.18F));
            // Mirrored UVs so the right wing reuses the left wing texture region.
            root.m_171599_("right_wing",
                    CubeListBuilder.m_171558_()
                            .m_171514_(0, 35)
                            .m_171480_()
                            .m_171481_(-2.0F, -2.0F, -2.0F, 2.0F, 6.0F, 7.0F)
                            .m_171514_(15, 36)
                            .m_171481_(-2.2F, 1.0F, 1.0F, 1.4F, 2.0F, 7.0F),
                    PartPose.m_171423_(-3.3F, 13.3F, 0.2F, 0.08F, 0.0F, 0.28F));

            root.m_171599_("left_leg",
                    CubeListBuilder.m_171558_()
                            .m_171514_(48, 12)
                            .m_171481_(-0.8F, 0.0F, -0.7F, 1.6F, 5.0F, 1.6F)
                            .m_171514_(50, 17)
                            .m_171481_(-1.8F, 4.2F, -2.6F, 3.6F, 1.0F, 4.0F),
                    PartPose.m_171419_(2.1F, 19.0F, 1.0F));
            root.m_171599_("right_leg",
                    CubeListBuilder.m_171558_()
                            .m_171514_(48, 12)
                            .m_171481_(-0.8F, 0.0F, -0.7F, 1.6F, 5.0F, 1.6F)
                            .m_171514_(50, 17)
                            .m_171481_(-1.8F, 4.2F, -2.6F, 3.6F, 1.0F, 4.0F),
                    PartPose.m_171419_(-2.1F, 19.0F, 1.0F));

            root.m_171599_("center_tail",
                    CubeListBuilder.m_171558_()
                            .m_171514_(1, 49)
                            .m_171481_(-1.2F, -1.0F, 0.0F, 2.4F, 2.4F, 10.0F),
                    PartPose.m_171423_(0.0F, 16.0F, 3.0F, 0.18F, 0.0F, 0.0F));
            root.m_171599_("left_tail",
                    CubeListBuilder.m_171558_()
                            .m_171514_(16, 49)
                            .m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 9.0F),
                    PartPose.m_171423_(2.2F, 16.2F, 3.0F, 0.12F, 0.34F, 0.0F));
            root.m_171599_("right_tail",
                    CubeListBuilder.m_171558_()
                            .m_171514_(16, 49)
                            .m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 9.0F),
                    PartPose.m_171423_(-2.2F, 16.2F, 3.0F, 0.12F, -0.34F, 0.0F));

            // Must match the pixel size of the scragbird texture.
            return LayerDefinition.m_171565_(mesh, 64, 64);
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch) {
            // Two sine waves at unrelated rates give an irregular head twitch, at most about 0.08
            // rad.
            float chitter = Mth.m_14031_(ageInTicks * 2.7F) * 0.045F + Mth.m_14031_(ageInTicks * 0.37F) * 0.035F;
            // Degrees to radians.
            head.f_104204_ = netHeadYaw * 0.017453292F + chitter;
            head.f_104203_ = headPitch * 0.017453292F;
            head.f_104205_ = chitter * 0.8F;
            body.f_104205_ = 0.035F + Mth.m_14031_(ageInTicks * 0.22F) * 0.025F;
            crest.f_104205_ = -0.08F + Mth.m_14031_(ageInTicks * 0.12F) * 0.06F;

            // Wings flap only while the bird is off the ground; on the ground they rest at their
            // base roll.
            float glide = entity.m_20096_() ? 0.0F : Mth.m_14031_(ageInTicks * 1.8F) * 0.8F;
            // The wings roll in opposite directions; the right one is scaled by 0.88, so the flap
            // is slightly uneven.
            leftWing.f_104205_ = -0.18F - glide;
            rightWing.f_104205_ = 0.28F + glide * 0.88F;

            leftLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F) * 1.3F * limbSwingAmount;
            // The legs are half a cycle (pi) apart, so they alternate as in a walk.
            rightLeg.f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + 3.1415927F) * 1.3F * limbSwingAmount;
            leftLeg.f_104205_ = 0.06F;
            rightLeg.f_104205_ = -0.13F;

            float tailFan = Mth.m_14031_(ageInTicks * 0.2F) * 0.08F;
            // All tails share one sway offset added to their fixed spread of ±0.34 rad.
            leftTail.f_104204_ = 0.34F + tailFan;
            rightTail.f_104204_ = -0.34F + tailFan;
            centerTail.f_104204_ = tailFan;
        }

        @Override
        public void m_7695_(PoseStack pose, VertexConsumer buffer, int packedLight,
                                   int packedOverlay, float red, float green, float blue, float alpha) {
            // Rendering the root draws all child parts with the poses set in m_6973_.
            root.m_104306_(pose, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        }
    }
}
