// Stand-in for Minecraft's RandomSource: java.util.Random under the names the mod calls.
package net.minecraft.util;

import java.util.Random;

/**
 * Minecraft's RandomSource is an interface, not a class as here.
 */
public class RandomSource {
    private final Random random;

    public RandomSource(long seed) { this.random = new Random(seed); }

    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); }
    public static RandomSource create() { return new RandomSource(new Random().nextLong()); }

    public double m_188500_() { return random.nextDouble(); }
    public float m_188501_() { return random.nextFloat(); }
    public int m_188503_(int bound) { return random.nextInt(bound); }
    public boolean nextBoolean() { return random.nextBoolean(); }
}
