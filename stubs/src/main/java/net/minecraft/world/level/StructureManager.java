// Stand-in for Minecraft's StructureManager: the flat stand-in world has no structures.
package net.minecraft.world.level;

import java.util.Map;

import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    public Map<Structure, LongSet> m_220522_(BlockPos pos) { return Map.of(); }
    /**
     * Gives null where the game returns an invalid start.
     */
    public StructureStart m_220494_(BlockPos pos, Structure structure) { return null; }
    public boolean m_220497_(BlockPos pos, StructureStart start) { return false; }
}
