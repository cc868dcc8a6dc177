// Stand-in for Minecraft's LightningBolt: on its first tick it hurts and sets alight what stands
// within three blocks and lights the ground; it is gone after a few ticks.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    @Override
    public void m_8119_() {
        baseTick();
        if (f_19797_ == 1 && !m_9236_().f_46443_) {
            BlockPos pos = m_20183_();
            // Fire is placed here with no check of the fire-tick game rule, unlike Minecraft,
            // which checks it first.
            if (m_9236_().m_8055_(pos).m_60795_() && Blocks.f_50083_.m_49966_().m_60710_(m_9236_(), pos)) {
                m_9236_().m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
            }
            for (Entity entity : m_9236_().m_45976_(Entity.class, new AABB(pos).m_82400_(3.0D))) {
                if (entity == this) continue;
                entity.m_6469_(m_269291_().lightningBolt(), 5.0F);
                entity.m_20254_(8);
            }
        }
        if (f_19797_ >= 3) m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7380_(CompoundTag tag) { }
    @Override protected void m_7378_(CompoundTag tag) { }
}
