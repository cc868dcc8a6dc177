// Stand-in for Minecraft's Warden: anger is left plain; its attack target is the mob's target.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    /**
     * Does nothing; Minecraft's raises anger.
     */
    public void m_219387_(Entity entity, int amount, boolean playSound) { }
    public void m_219459_(LivingEntity target) { m_6710_(target); }
}
