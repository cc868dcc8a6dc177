// Stand-in for Minecraft's NBT Tag: the common type of the tag classes, with their type ids.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag m_6426_();
}
