// Stand-in for Minecraft's BlockItem: places its block against the face used (or in a replaceable
// cell), announcing it with Forge's place event.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        Item.BY_BLOCK.put(block, this);
    }

    public Block m_40614_() { return block; }

    @Override public String m_5524_() { return block.m_7705_(); }

    @Override
    public InteractionResult useOn(UseOnContext context) { return m_40576_(new BlockPlaceContext(context)); }

    public InteractionResult m_40576_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!context.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.m_5573_(context);
        if (state == null || !state.m_60710_(level, pos)) return InteractionResult.FAIL;
        BlockState replaced = level.m_8055_(pos);
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player))) {
            level.m_7731_(pos, replaced, 11);
            return InteractionResult.FAIL;
        }
        // Plays one fixed sound in this stub, not the placed block's own sound type, and never
        // calls the block's placed-by hook as Minecraft does.
        level.m_5594_(player, pos, SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 0.8F);
        if (player == null || !player.m_7500_()) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
