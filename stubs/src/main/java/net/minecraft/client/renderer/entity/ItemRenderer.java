// Stand-in for Minecraft's ItemRenderer: draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

public class ItemRenderer {
    public void render(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) { }
}
