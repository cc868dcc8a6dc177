// Stand-in for Minecraft's BlockEntity: data a block keeps at its position.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    public Level f_58857_;
    protected final BlockPos f_58858_;
    private final BlockState placedState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.placedState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    @Nullable public Level m_58904_() { return f_58857_; }
    public BlockPos m_58899_() { return f_58858_; }
    /**
     * Asks the level once one is set, where Minecraft returns the state the entity stores.
     */
    public BlockState m_58900_() { return f_58857_ == null ? placedState : f_58857_.m_8055_(f_58858_); }
    /**
     * Does nothing, unlike Minecraft, which flags the chunk as unsaved.
     */
    public void m_6596_() { }

    protected void m_183515_(CompoundTag tag) { }

    /** What a save writes of the block entity: its own data. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public void m_142466_(CompoundTag tag) { }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    @Nullable public Packet<ClientGamePacketListener> m_58483_() { return null; }
}
