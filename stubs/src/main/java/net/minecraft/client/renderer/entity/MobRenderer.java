// Stand-in for Minecraft's MobRenderer: poses the model from the mob, then draws it with the renderer's texture.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Mob;

public abstract class MobRenderer<T extends Mob, M extends EntityModel<T>> extends EntityRenderer<T> {
    protected final M model;

    public MobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.f_114477_ = shadowRadius;
    }

    public M model() { return model; }

    @Override
    public void m_7392_(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        float age = entity.f_19797_ + partial;
        float speed = (float) Math.min(1.0D, Math.hypot(entity.m_20184_().f_82479_, entity.m_20184_().f_82481_) * 4.0D);
        model.m_6973_(entity, age, speed, age, entity.yHeadRot - entity.yBodyRot, entity.m_146909_());
        pose.m_85836_();
        // Model units are pixels with y growing downward and the ground at 24: turn to the body's
        // facing, flip, and lift by 24/16.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.yBodyRot));
        pose.m_85841_(-1.0F, -1.0F, 1.0F);
        pose.m_85837_(0.0D, -1.5D, 0.0D);
        // The overlay is always the unhurt value here; Minecraft's living renderer tints a hurt
        // mob red.
        model.m_7695_(pose, buffers.m_6299_(RenderType.entityCutout(m_5478_(entity))), light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }
}
