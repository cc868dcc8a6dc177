// Stand-in for Minecraft's ItemRenderer: draws nothing, records each stack it is asked to draw.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;

public class ItemRenderer {
    public final List<ItemStack> draws = new ArrayList<>();

    public void render(ItemStack stack, PoseStack pose, MultiBufferSource buffers, int light) { draws.add(stack); }
}
