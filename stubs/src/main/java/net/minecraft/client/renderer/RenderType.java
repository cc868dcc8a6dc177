// Stand-in for Minecraft's RenderType: a named layer, with the texture it draws from if any.
package net.minecraft.client.renderer;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, @Nullable ResourceLocation texture) {
    private static final RenderType SOLID = new RenderType("solid", null);

    public static RenderType solid() { return SOLID; }
    public static RenderType entityCutout(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }
}
