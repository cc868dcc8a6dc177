// Stand-in for Minecraft's ThrowableProjectile: flies in a falling line; the first block or entity
// in its way is a hit, announced by Forge's ProjectileImpactEvent and, unless that is canceled,
// handed to onHit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    protected float gravity() { return 0.03F; }

    @Override
    public void m_8119_() {
        baseTick();
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        HitResult hit = findHit(from, to);
        if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
            m_6532_(hit);
        }
        if (m_213877_()) return;
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Uses no slower drag in water in this stub, unlike Minecraft's 0.8 in water.
        m_20256_(m_20184_().m_82490_(0.99D));
        if (!isNoGravity()) m_20256_(m_20184_().m_82520_(0.0D, -gravity(), 0.0D));
    }

    private HitResult findHit(Vec3 from, Vec3 to) {
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();
        AABB path = new AABB(from, end).m_82400_(0.3D);
        Entity owner = m_19749_();
        Entity nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity entity : m_9236_().m_45976_(Entity.class, path)) {
            // Only living entities count in this stub, and the owner is skipped only for the first
            // 5 ticks; Minecraft also lets other pickable entities be hit, and skips the owner
            // until the projectile has left its box.
            if (entity == this || entity == owner && f_19797_ < 5 || !(entity instanceof LivingEntity) || !entity.m_6084_()) continue;
            double distance = entity.m_20238_(from);
            if (distance < best) { best = distance; nearest = entity; }
        }
        return nearest != null ? new EntityHitResult(nearest) : block;
    }
}
