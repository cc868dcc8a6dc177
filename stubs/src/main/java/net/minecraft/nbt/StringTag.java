// Stand-in for Minecraft's StringTag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag m_129297_(String value) { return new StringTag(value); }
    @Override public byte getId() { return 8; }
    @Override public Tag m_6426_() { return this; }
    public String getAsString() { return value; }
    /**
     * Backslashes stay unescaped, unlike the game's.
     */
    @Override public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
}
