/*
 * Keeps the block state that a camouflaged TNT block shows in place of its own look, starting as
 * stone. setMimic replaces the state, marks the entity changed and asks the level to resend the
 * block. The state is written as a single number under MimicState and turned back into a state on
 * load. The update tag is built by that same writer, and the update packet carries it to clients.
 */
package com.cyremex;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class CamoTntBlockEntity extends BlockEntity {
    private BlockState mimic = stone();

    public CamoTntBlockEntity(BlockPos pos, BlockState state) {
        super(NewExplosives.CAMO_BLOCK_ENTITY.get(), pos, state);
    }

    public BlockState mimic() {
        return this.mimic;
    }

    public void setMimic(BlockState state) {
        // A state that passes the m_60795_ test is swapped for stone, so the block never mimics
        // such a state.
        this.mimic = state.m_60795_() ? stone() : state;
        this.m_6596_();
        if (this.f_58857_ != null) {
            // Old and new state are both the current block state; the call exists only to send the
            // update notification, with flag 3.
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("MimicState", Block.m_49956_(this.mimic));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        BlockState saved = Block.m_49803_(tag.m_128451_("MimicState"));
        // Load applies the same stone substitution as setMimic, so saved data cannot bring back a
        // state setMimic would refuse.
        this.mimic = saved.m_60795_() ? stone() : saved;
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // Reusing the save writer means clients get the same MimicState entry that goes to disk.
        this.m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    private static BlockState stone() {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "stone"));
        // If no block is registered under minecraft:stone, the default state of Blocks.f_50016_ is
        // used instead.
        return block == null ? Blocks.f_50016_.m_49966_() : block.m_49966_();
    }
}
