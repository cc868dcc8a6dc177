// Stand-in for Minecraft's LookAtPlayerGoal: a vanilla behaviour left plain here; it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    /**
     * Sets no flags, unlike Minecraft's.
     */
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float range) { }

    @Override public boolean m_8036_() { return false; }
}
