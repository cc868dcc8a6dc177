// Stand-in for Minecraft's LookControl: turns the mob's head and body toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity entity, float maxYaw, float maxPitch) { m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), maxYaw, maxPitch); }

    /**
     * Turns at once, unlike Minecraft's limited turning.
     */
    public void m_24950_(double x, double y, double z, float maxYaw, float maxPitch) {
        double dx = x - mob.m_20185_(), dz = z - mob.m_20189_();
        if (dx * dx + dz * dz < 1.0E-4D) return;
        float yaw = (float) (Math.atan2(-dx, dz) * 180.0D / Math.PI);
        mob.m_5616_(yaw);
    }
}
