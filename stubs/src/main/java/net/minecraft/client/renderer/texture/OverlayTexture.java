// Stand-in for Minecraft's OverlayTexture: packs the white-flash amount (u) and the hurt tint row (v) into one int.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int f_118083_ = m_118093_(0, 10);

    private OverlayTexture() { }

    public static int m_118093_(int u, int v) { return u | v << 16; }
    public static int m_118088_(float whiteness) { return (int) (whiteness * 15.0F); }
    public static int m_118096_(boolean hurt) { return hurt ? 3 : 10; }
}
