// Stand-in for Minecraft's MapColor.
package net.minecraft.world.level.material;

/**
 * Only an id; no color value.
 */
public record MapColor(int id) {
    public static final MapColor f_283927_ = new MapColor(4);
    public static final MapColor f_283832_ = new MapColor(11);
    public static final MapColor f_283906_ = new MapColor(6);
}
