// Stand-in for Minecraft's ListTag.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Mixed element types are accepted; the game's list refuses them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override public byte getId() { return 9; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.m_6426_());
        return copy;
    }

    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag tag ? tag.value() : "";
    }

    @Override public String toString() { return super.toString(); }
}
