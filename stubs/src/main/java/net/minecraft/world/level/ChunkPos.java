// Stand-in for Minecraft's ChunkPos.
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
}
