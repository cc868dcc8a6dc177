// Stand-in for Minecraft's LevelReader: heights, light and biomes on top of block reads.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int m_6924_(Heightmap.Types type, int x, int z);

    int m_46803_(BlockPos pos);

    Holder<Biome> m_204166_(BlockPos pos);
}
