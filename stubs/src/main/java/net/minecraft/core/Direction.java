// Stand-in for Minecraft's Direction: the six block faces with their steps.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int x;
    private final int y;
    private final int z;
    private final int horizontal;

    Direction(int x, int y, int z, int horizontal) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.horizontal = horizontal;
    }

    public int m_122429_() { return x; }
    public int getStepY() { return y; }
    public int m_122431_() { return z; }

    /** The opposite face. */
    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** A quarter turn clockwise seen from above. */
    public Direction m_122427_() {
        return switch (this) {
            // UP and DOWN come back unchanged here; Minecraft throws IllegalStateException for
            // them.
            case NORTH -> EAST; case EAST -> SOUTH; case SOUTH -> WEST; case WEST -> NORTH; default -> this;
        };
    }

    /** A quarter turn counter-clockwise seen from above. */
    public Direction m_122428_() { return m_122427_().m_122424_(); }

    /** The yaw that faces this way: south 0, west 90, north 180, east 270. */
    public float m_122435_() { return (horizontal & 3) * 90.0F; }

    /** The horizontal direction a yaw faces. */
    public static Direction m_122364_(double yaw) {
        int index = (int) Math.floor(yaw / 90.0D + 0.5D) & 3;
        return switch (index) { case 0 -> SOUTH; case 1 -> WEST; case 2 -> NORTH; default -> EAST; };
    }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String toString() { return getName(); }
}
