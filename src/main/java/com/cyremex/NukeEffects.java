package com.cyremex;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Siren and detonation effects for the nuke.
 *
 * The siren is played once per bomb (guarded by a persistent flag), and on
 * detonate a ClientboundStopSoundPacket is sent to every player in the level to stop it.
 */
public final class NukeEffects {
    /**
     * Must match the sound id the siren plays under, or the stop packet sent on detonation leaves
     * the siren playing.
     */
    private static final ResourceLocation SIREN = new ResourceLocation("tnt_ultra", "nuke_siren");

    private NukeEffects() {}

    /** Start the siren once, guarded by a persistent flag on the bomb. */
    public static void startSiren(ServerLevel level, Entity bomb) {
        if (bomb.getPersistentData().m_128471_("CyreMexRealSiren")) return;
        bomb.getPersistentData().m_128379_("CyreMexRealSiren", true);
        level.m_6263_(null, bomb.m_20185_(), bomb.m_20186_(), bomb.m_20189_(),
            CyreMexSounds.NUKE_SIREN, SoundSource.BLOCKS, 8.0F, 1.0F);
    }

    public static void detonate(ServerLevel level, Entity bomb) {
        BlockPos center = bomb.m_20183_();

        // ── Stop the siren for every player in this level ──
        for (ServerPlayer player : level.m_6907_()) {
            player.f_8906_.m_9829_(new ClientboundStopSoundPacket(SIREN, SoundSource.BLOCKS));
        }

        // ── Clear a sphere of breakable blocks around the bomb ───────
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // For each dx and dy, dz is bounded so that dx²+dy²+dz² ≤ 64². Only positions inside the
        // sphere are visited.
        int R = 64, R2 = R * R;
        for (int dx = -R; dx <= R; dx++) {
            for (int dy = -R; dy <= R; dy++) {
                int rem = R2 - dx * dx - dy * dy;
                if (rem < 0) continue;
                int zMax = (int) Math.floor(Math.sqrt(rem));
                for (int dz = -zMax; dz <= zMax; dz++) {
                    pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    // Unloaded chunks are skipped, so they are not loaded while clearing.
                    if (!level.m_46805_(pos)) continue;
                    BlockState existing = level.m_8055_(pos);
                    // Air and unbreakable blocks, which have negative hardness, are kept. Each
                    // cleared block is recorded before removal.
                    if (!existing.m_60795_() && existing.m_60800_(level, pos) >= 0.0F) {
                        NewExplosives.recordDestroyed(level, pos, existing);
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
            }
        }

        // ── Particles and sound ────────────────────────────────
        level.m_8767_(ParticleTypes.f_123747_, bomb.m_20185_(), bomb.m_20186_(), bomb.m_20189_(),
            90, 30.0, 30.0, 30.0, 0.18);
        level.m_8767_(ParticleTypes.f_123755_, bomb.m_20185_(), bomb.m_20186_(), bomb.m_20189_(),
            320, 46.0, 46.0, 46.0, 0.32);
        level.m_5594_(null, center, SoundEvents.f_11913_,
            SoundSource.BLOCKS, 10.0F, 0.25F);

        // ── Blast damage + knockback to living entities ─────────────
        Vec3 origin = bomb.m_20182_();
        // The damage box is a cube, and the distance check trims it to a 72-block sphere.
        double hitR = 72.0;
        AABB box = new AABB(origin, origin).m_82400_(hitR);
        for (LivingEntity target : level.m_45976_(LivingEntity.class, box)) {
            double d = Math.sqrt(target.m_20238_(origin));
            if (d > hitR) continue;
            // Damage falls from 220 at the centre to a minimum of 10. At 36 blocks it is 110.
            float dmg = (float) Math.max(10.0, 220.0 * (1.0 - d / hitR));
            target.m_6469_(level.m_269111_().m_269425_(), dmg);
            Vec3 push = target.m_20182_().m_82546_(origin);
            if (push.m_82556_() < 0.01) push = new Vec3(0.0, 1.0, 0.0);
            // Knockback scales over 80, not 72, so it stays positive out to the edge, 0.45 at 72,
            // with an extra 0.8 upward. A zero-length offset is first replaced by straight up so
            // normalising it is defined.
            target.m_20256_(push.m_82541_().m_82490_(4.5 * (1.0 - d / 80.0)).m_82520_(0.0, 0.8, 0.0));
            // Marks velocity as changed so the new motion is sent to clients.
            target.f_19812_ = true;
        }
    }
}
