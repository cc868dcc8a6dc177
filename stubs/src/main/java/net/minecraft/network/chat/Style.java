// Stand-in for Minecraft's Style: a colour and a font.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public record Style(ChatFormatting color, ResourceLocation font) {
    public static final Style EMPTY = new Style(null, null);

    public Style m_131150_(ResourceLocation font) { return new Style(color, font); }
    public Style withColor(ChatFormatting color) { return new Style(color, font); }
}
