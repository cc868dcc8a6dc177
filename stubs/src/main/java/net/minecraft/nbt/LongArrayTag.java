// Stand-in for Minecraft's LongArrayTag.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] values) implements Tag {
    @Override public byte getId() { return 12; }
    @Override public Tag m_6426_() { return new LongArrayTag(values.clone()); }
    /**
     * Elements lack the game's L suffix.
     */
    @Override public String toString() { return "[L;" + Arrays.toString(values).replaceAll("[\\[\\]]", "") + "]"; }
}
