// Stand-in for Minecraft's BreedGoal: a vanilla behaviour left plain here; it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;

public class BreedGoal extends Goal {
    /**
     * Sets no flags, unlike Minecraft's.
     */
    public BreedGoal(Animal mob, double speed) { }

    @Override public boolean m_8036_() { return false; }
}
