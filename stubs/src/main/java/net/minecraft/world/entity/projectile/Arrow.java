// Stand-in for Minecraft's Arrow: hurts what it hits by its speed, and is gone on any hit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Arrow extends ThrowableProjectile {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, LivingEntity shooter) { super(EntityType.ARROW, shooter, level); }

    @Override protected float gravity() { return 0.05F; }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        result.getEntity().m_6469_(m_269291_().arrow(this, m_19749_()), (float) Math.ceil(m_20184_().m_82553_() * 2.0D));
    }

    /**
     * Removed on any hit in this stub; Minecraft's arrows stick in blocks and can be picked up.
     */
    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        m_146870_();
    }
}
