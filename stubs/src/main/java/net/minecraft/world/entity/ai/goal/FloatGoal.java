// Stand-in for Minecraft's FloatGoal: a vanilla behaviour left plain here; it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    /**
     * Sets no flags, unlike Minecraft's.
     */
    public FloatGoal(Mob mob) { }

    @Override public boolean m_8036_() { return false; }
}
