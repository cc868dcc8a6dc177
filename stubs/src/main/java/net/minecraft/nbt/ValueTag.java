// Stand-in for Minecraft's numeric tags (IntTag, LongTag, FloatTag, DoubleTag, ByteTag) and
// IntArrayTag, folded into one holder of the value with its type id.
package net.minecraft.nbt;

public record ValueTag(byte type, Object value) implements Tag {
    @Override public byte getId() { return type; }
    @Override public Tag m_6426_() { return value instanceof int[] ints ? new ValueTag(type, ints.clone()) : this; }
    @Override public String toString() {
        // Minecraft prints [I;1,2] with no spaces.
        if (value instanceof int[] ints) return "[I;" + java.util.Arrays.toString(ints).replaceAll("[\\[\\]]", "") + "]";
        return switch (type) { case 1 -> value + "b"; case 4 -> value + "L"; case 5 -> value + "f"; case 6 -> value + "d"; default -> String.valueOf(value); };
    }
}
