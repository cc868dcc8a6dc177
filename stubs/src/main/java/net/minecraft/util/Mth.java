// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() { }

    /**
     * Exact sine; Minecraft reads it from a table, so values can differ slightly.
     */
    public static float m_14031_(float value) { return (float) Math.sin(value); }
    public static float m_14089_(float value) { return (float) Math.cos(value); }
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static int m_14107_(double value) { return (int) Math.floor(value); }
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }

    /** Interpolates between two angles in degrees the short way round. */
    public static float m_14189_(float delta, float start, float end) {
        float diff = ((end - start) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return start + delta * diff;
    }
}
