// Stand-in for Minecraft's PathNavigation: walks straight toward a spot or an entity, on the
// ground, at the mob's speed times the requested factor.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Walks in a straight line, ignoring blocks and height, and both start methods always return true;
 * Minecraft's navigation follows a computed path and reports when no path is found.
 */
public class PathNavigation {
    private final Mob mob;
    @Nullable private Vec3 target;
    @Nullable private Entity following;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.following = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        this.following = entity;
        this.target = entity.m_20182_();
        this.speed = speed;
        return true;
    }

    public void m_26573_() { target = null; following = null; }

    public void tick() {
        if (following != null) target = following.m_20182_();
        if (target == null) return;
        Vec3 offset = new Vec3(target.f_82479_ - mob.m_20185_(), 0.0D, target.f_82481_ - mob.m_20189_());
        double distance = offset.m_82553_();
        if (distance < 0.5D) {
            if (following == null) target = null;
            mob.m_20334_(0.0D, mob.m_20184_().f_82480_, 0.0D);
            return;
        }
        double step = Math.min(distance, speed * mob.m_21051_(Attributes.f_22279_).getValue());
        Vec3 velocity = offset.m_82541_().m_82490_(step);
        mob.m_20334_(velocity.f_82479_, mob.m_20184_().f_82480_, velocity.f_82481_);
        mob.m_146922_((float) (Math.atan2(-offset.f_82479_, offset.f_82481_) * 180.0D / Math.PI));
    }
}
