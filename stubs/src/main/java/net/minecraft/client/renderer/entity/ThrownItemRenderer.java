// Stand-in for Minecraft's ThrownItemRenderer: draws a thrown projectile as its item stack.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;

public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private final ItemRenderer items;

    public ThrownItemRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.items = context.itemRenderer();
    }

    @Override
    public void m_7392_(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        // Unlike the game's renderer: no scale, no camera-facing turn, no skip for newly thrown
        // entities.
        if (entity instanceof ThrowableItemProjectile thrown) {
            pose.m_85836_();
            items.render(thrown.m_7846_(), pose, buffers, light);
            pose.m_85849_();
        }
        super.m_7392_(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(T entity) { return TextureAtlas.f_118259_; }
}
