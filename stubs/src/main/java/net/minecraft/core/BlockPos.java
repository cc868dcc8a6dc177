// Stand-in for Minecraft's BlockPos: integer block coordinates, packable into one long.
package net.minecraft.core;

public class BlockPos implements Comparable<BlockPos> {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; }
    public int m_123342_() { return y; }
    public int m_123343_() { return z; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos m_7494_() { return m_7918_(0, 1, 0); }
    public BlockPos m_7495_() { return m_7918_(0, -1, 0); }
    public BlockPos relative(Direction d) { return m_7918_(d.m_122429_(), d.getStepY(), d.m_122431_()); }
    public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    public BlockPos immutable() { return m_7949_(); }

    public double m_123331_(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distSqr(BlockPos other) { return m_123331_(other); }

    public long m_121878_() { return m_121882_(x, y, z); }

    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public static BlockPos containing(double x, double y, double z) { return m_274561_(x, y, z); }

    public static BlockPos m_274446_(net.minecraft.world.phys.Vec3 vec) { return m_274561_(vec.f_82479_, vec.f_82480_, vec.f_82481_); }

    @Override public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }
    /**
     * Hashes the packed long; the game's Vec3i computes (y + z * 31) * 31 + x.
     */
    @Override public int hashCode() { return Long.hashCode(m_121878_()); }
    /**
     * Orders by packed long, so by x, then z, then y; the game compares y, then z, then x.
     */
    @Override public int compareTo(BlockPos other) { return Long.compare(m_121878_(), other.m_121878_()); }
    /**
     * The game prints BlockPos{x=1, y=2, z=3} rather than "1 2 3".
     */
    @Override public String toString() { return x + " " + y + " " + z; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos m_122188_(long packed) {
            BlockPos pos = BlockPos.m_122022_(packed);
            return m_122178_(pos.x, pos.y, pos.z);
        }
    }
}
