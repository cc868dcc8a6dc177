// Stand-in for Minecraft's TemptGoal: a vanilla behaviour left plain here; it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.crafting.Ingredient;

public class TemptGoal extends Goal {
    /**
     * Sets no flags, unlike Minecraft's.
     */
    public TemptGoal(PathfinderMob mob, double speed, Ingredient items, boolean scared) { }

    @Override public boolean m_8036_() { return false; }
}
