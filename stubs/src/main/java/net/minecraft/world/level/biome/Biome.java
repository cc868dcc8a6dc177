// Stand-in for Minecraft's Biome: only its key matters here.
package net.minecraft.world.level.biome;

public final class Biome {
    public static final Biome PLAINS = new Biome();
}
