// Stand-in for Minecraft's Explosion: a sphere of the blast's power. Blocks inside it (unless the
// interaction is NONE, or MOB with mob griefing off) are told they were exploded while still in
// place and then cleared; entities within twice the power are hurt and pushed by how near they are.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final Vec3 center;
    private final float power;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, double x, double y, double z, float power, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.power = power;
        this.fire = fire;
        this.interaction = interaction;
    }

    @Nullable public Entity m_253049_() { return source; }

    /** The living entity behind the blast: the source itself, or whoever lit or threw it. */
    @Nullable
    public LivingEntity m_252906_() {
        if (source instanceof LivingEntity living) return living;
        if (source instanceof TraceableEntity traced && traced.m_19749_() instanceof LivingEntity owner) return owner;
        return null;
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    void explode() {
        if (level.f_46443_ || MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(level, this))) return;
        boolean breaks = interaction != Level.ExplosionInteraction.NONE
                && (interaction != Level.ExplosionInteraction.MOB || ForgeEventFactory.getMobGriefingEvent(level, source));
        int radius = (int) Math.ceil(power);
        BlockPos middle = BlockPos.m_274446_(center);
        if (breaks) {
            for (int dx = -radius; dx <= radius; dx++) for (int dy = -radius; dy <= radius; dy++) for (int dz = -radius; dz <= radius; dz++) {
                BlockPos pos = middle.m_7918_(dx, dy, dz);
                // Distance alone decides here; Minecraft casts rays that block blast resistance
                // wears down.
                if (Vec3.m_82512_(pos).distanceToSqr(center) > power * power || !level.m_46805_(pos)) continue;
                BlockState state = level.m_8055_(pos);
                if (!state.m_60795_() && state.m_60819_().m_76178_() && state.m_60800_(level, pos) >= 0.0F) toBlow.add(pos);
            }
        }
        double reach = power * 2.0D;
        List<Entity> hit = level.m_45976_(Entity.class, new AABB(center, center).m_82400_(reach));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this));
        for (Entity entity : hit) {
            double distance = Math.sqrt(entity.m_20238_(center)) / reach;
            if (distance > 1.0D || entity.m_213877_()) continue;
            double impact = 1.0D - distance;
            // Cover between blast and entity does not lessen damage, nor is it rounded down,
            // unlike Minecraft.
            entity.m_6469_(level.m_269111_().explosion(this, source, m_252906_()), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
            Vec3 push = entity.m_20182_().m_82546_(center).m_82541_().m_82490_(impact);
            // Not dampened by protection enchantments, unlike Minecraft.
            entity.m_20256_(entity.m_20184_().m_82549_(push));
        }
        for (BlockPos pos : toBlow) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            // Forge clears the block before this call, and no items drop here.
            state.m_60734_().m_7592_(level, pos, this);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
        if (fire) {
            for (BlockPos pos : toBlow) {
                // Fire needs only to survive here; Minecraft asks for air above a solid block.
                if (level.f_46441_.m_188503_(3) == 0 && level.m_8055_(pos).m_60795_() && Blocks.f_50083_.m_49966_().m_60710_(level, pos)) {
                    level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }
    }
}
