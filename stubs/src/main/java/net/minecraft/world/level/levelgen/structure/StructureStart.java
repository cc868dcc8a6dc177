// Stand-in for Minecraft's StructureStart.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    /**
     * Always false; Minecraft's is true when the start has pieces.
     */
    public boolean m_73603_() { return false; }
}
