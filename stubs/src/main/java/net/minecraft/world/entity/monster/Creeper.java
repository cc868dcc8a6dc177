// Stand-in for Minecraft's Creeper: keeps whether it is charged ("powered") in its saved data.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    /**
     * Not synced data, unlike Minecraft's.
     */
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public boolean isPowered() { return powered; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("powered", powered);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        powered = tag.m_128471_("powered");
    }
}
