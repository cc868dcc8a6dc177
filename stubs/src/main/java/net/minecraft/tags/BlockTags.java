// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod reads.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13047_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "leaves"));
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "logs"));

    private BlockTags() { }
}
