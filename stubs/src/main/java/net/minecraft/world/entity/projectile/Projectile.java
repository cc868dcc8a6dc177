// Stand-in for Minecraft's Projectile: an owned thrown thing; shooting sets its motion, and a hit
// is passed to onHitEntity or onHitBlock.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity implements TraceableEntity {
    @Nullable private UUID ownerId;
    @Nullable private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override protected void m_8097_() { }

    public void m_5602_(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    @Override
    @Nullable
    public Entity m_19749_() {
        if (owner == null && ownerId != null && m_9236_() instanceof ServerLevel level) owner = level.m_8791_(ownerId);
        return owner;
    }

    /**
     * The spread is uniform on each axis in this stub and the pitch is never set; Minecraft's
     * shoot uses a non-uniform random spread and also sets the pitch.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).m_82541_().m_82520_(
                f_19796_.m_188500_() * 0.0075D * inaccuracy - 0.00375D * inaccuracy,
                f_19796_.m_188500_() * 0.0075D * inaccuracy - 0.00375D * inaccuracy,
                f_19796_.m_188500_() * 0.0075D * inaccuracy - 0.00375D * inaccuracy).m_82490_(velocity);
        m_20256_(direction);
        m_146922_((float) (Math.atan2(direction.f_82479_, direction.f_82481_) * 180.0D / Math.PI));
    }

    public void m_37251_(Entity shooter, float pitch, float yaw, float roll, float velocity, float inaccuracy) {
        Vec3 direction = Vec3.m_82498_(pitch + roll, yaw);
        shoot(direction.f_82479_, direction.f_82480_, direction.f_82481_, velocity, inaccuracy);
        Vec3 carried = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(carried.f_82479_, shooter.m_20096_() ? 0.0D : carried.f_82480_, carried.f_82481_));
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entity) onHitEntity(entity);
        else if (result instanceof BlockHitResult block && block.m_6662_() == HitResult.Type.BLOCK) onHitBlock(block);
    }

    protected void onHitEntity(EntityHitResult result) { }
    protected void onHitBlock(BlockHitResult result) { }

    @Override
    protected void m_7380_(CompoundTag tag) { if (ownerId != null) tag.m_128362_("Owner", ownerId); }

    @Override
    protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerId = tag.m_128342_("Owner"); }
}
