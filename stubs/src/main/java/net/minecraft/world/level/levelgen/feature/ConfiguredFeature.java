// Stand-in for Minecraft's ConfiguredFeature: here only trees, placed as a plain trunk of logs
// under a ball of leaves.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ConfiguredFeature<FC, F> {
    private final Block log;
    private final Block leaves;

    public ConfiguredFeature(Block log, Block leaves) {
        this.log = log;
        this.leaves = leaves;
    }

    /**
     * Unlike Minecraft, where placement runs a feature with its configuration, this always grows a
     * trunk of four to six logs under a leaf ball.
     */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        BlockState soil = level.m_8055_(origin.m_7495_());
        if (!soil.m_60713_(Blocks.DIRT) && !soil.m_60713_(Blocks.GRASS_BLOCK)) return false;
        int height = 4 + random.m_188503_(3);
        for (int y = 0; y < height + 2; y++) {
            if (!level.m_8055_(origin.m_7918_(0, y, 0)).m_247087_()) return false;
        }
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++) for (int dz = -2; dz <= 2; dz++) {
            BlockPos pos = origin.m_7918_(dx, height + dy, dz);
            if (dx * dx + dy * dy + dz * dz <= 6 && level.m_8055_(pos).m_60795_()) level.m_7731_(pos, leaves.m_49966_(), 2);
        }
        for (int y = 0; y < height; y++) level.m_7731_(origin.m_7918_(0, y, 0), log.m_49966_(), 2);
        return true;
    }
}
