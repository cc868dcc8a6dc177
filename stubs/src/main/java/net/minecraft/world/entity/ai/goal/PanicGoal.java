// Stand-in for Minecraft's PanicGoal: a vanilla behaviour left plain here; it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class PanicGoal extends Goal {
    /**
     * Sets no flags, unlike Minecraft's.
     */
    public PanicGoal(PathfinderMob mob, double speed) { }

    @Override public boolean m_8036_() { return false; }
}
