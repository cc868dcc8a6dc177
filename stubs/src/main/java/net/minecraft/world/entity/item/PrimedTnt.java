// Stand-in for Minecraft's PrimedTnt: falls, counts its fuse down and explodes with power 4.
package net.minecraft.world.entity.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity implements TraceableEntity {
    private static final EntityDataAccessor<Integer> DATA_FUSE_ID = SynchedEntityData.m_135353_(PrimedTnt.class, EntityDataSerializers.f_135028_);
    @Nullable private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, @Nullable LivingEntity owner) {
        this(EntityType.TNT, level);
        m_6034_(x, y, z);
        double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
        m_20334_(-Math.sin(angle) * 0.02D, 0.2D, -Math.cos(angle) * 0.02D);
        m_32085_(80);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        this.owner = owner;
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(DATA_FUSE_ID, 80); }

    public void m_32085_(int fuse) { f_19804_.m_135381_(DATA_FUSE_ID, fuse); }
    public int m_32100_() { return f_19804_.m_135370_(DATA_FUSE_ID); }

    @Override @Nullable public LivingEntity m_19749_() { return owner; }
    /**
     * Minecraft's PrimedTnt has no such setter and takes its owner only through the constructor.
     */
    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner; }

    @Override
    public void m_8119_() {
        baseTick();
        fall(0.04D, 0.98D);
        int fuse = m_32100_() - 1;
        m_32085_(fuse);
        if (fuse <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) m_32103_();
        }
    }

    protected void m_32103_() {
        m_9236_().m_254849_(this, m_20185_(), m_20227_(0.0625D), m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
    }

    /**
     * Saved as an int in this stub; Minecraft writes the fuse as a short.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Fuse", m_32100_()); }
    @Override protected void m_7378_(CompoundTag tag) { m_32085_(tag.m_128451_("Fuse")); }
}
