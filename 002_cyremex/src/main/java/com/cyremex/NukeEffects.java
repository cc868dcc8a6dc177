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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NukeEffects {
    private static final ResourceLocation SIREN = new ResourceLocation("tnt_ultra", "nuke_siren");
    private NukeEffects() {}

    public static void startSiren(ServerLevel level, Entity nuke) {
        // The flag makes the siren play at most once per nuke entity, however often this is
        // called.
        if (nuke.getPersistentData().m_128471_("CyreMexRealSiren")) return;
        nuke.getPersistentData().m_128379_("CyreMexRealSiren", true);
        level.m_6263_(null, nuke.m_20185_(), nuke.m_20186_(), nuke.m_20189_(), CyreMexSounds.NUKE_SIREN, SoundSource.BLOCKS, 8.0F, 1.0F);
    }

    public static void detonate(ServerLevel level, Entity nuke) {
        BlockPos pos = nuke.m_20183_();
        // The siren sound is stopped for every player in this level before the blast.
        for (ServerPlayer player : level.m_6907_()) player.f_8906_.m_9829_(new ClientboundStopSoundPacket(SIREN, SoundSource.BLOCKS));
        BlockPos.MutableBlockPos rubble = new BlockPos.MutableBlockPos();
        int r = 64;
        for (int x = -r; x <= r; x++) for (int y = -r; y <= r; y++) for (int z = -r; z <= r; z++) {
            // Blocks are cleared in a sphere of radius 64, about 1.1 million positions. Unloaded
            // positions are skipped.
            if (x*x + y*y + z*z > r*r) continue;
            rubble.m_122178_(pos.m_123341_() + x, pos.m_123342_() + y, pos.m_123343_() + z);
            if (!level.m_46805_(rubble)) continue;
            BlockState state = level.m_8055_(rubble);
            // Air is skipped, and so is any block whose destroy speed is negative, since vanilla
            // uses that value for unbreakable blocks.
            if (!state.m_60795_() && state.m_60800_(level, rubble) >= 0.0F) level.m_7731_(rubble, Blocks.f_50016_.m_49966_(), 18);
        }
        level.m_254849_(nuke, nuke.m_20185_(), nuke.m_20186_(), nuke.m_20189_(), 28.0F, Level.ExplosionInteraction.TNT);
        double[][] axes = {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1},{.707,.707,0},{-.707,.707,0},
                {.707,-.707,0},{-.707,-.707,0},{.707,0,.707},{-.707,0,.707},{.707,0,-.707},{-.707,0,-.707},
                {0,.707,.707},{0,-.707,.707},{0,.707,-.707},{0,-.707,-.707}};
        // After the central blast of power 28, there are 18 smaller blasts 22 blocks out: 6 along
        // the axes and 12 along diagonals. The .707 value keeps those diagonals at unit length.
        for (double[] a : axes) level.m_254849_(nuke, nuke.m_20185_() + a[0]*22.0, nuke.m_20186_() + a[1]*22.0,
                nuke.m_20189_() + a[2]*22.0, 13.0F, Level.ExplosionInteraction.TNT);
        level.m_8767_(ParticleTypes.f_123747_, nuke.m_20185_(), nuke.m_20186_(), nuke.m_20189_(), 180, 30.0, 30.0, 30.0, .18);
        level.m_8767_(ParticleTypes.f_123755_, nuke.m_20185_(), nuke.m_20186_(), nuke.m_20189_(), 900, 46.0, 46.0, 46.0, .32);
        level.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 10.0F, 0.25F);

        Vec3 origin = nuke.m_20182_();
        for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(origin, origin).m_82400_(72.0))) {
            double distance = Math.sqrt(living.m_20238_(origin));
            // The query box is a cube, so this check trims it to a true 72-block sphere.
            if (distance > 72.0) continue;
            // Damage falls linearly from 220 at the centre, for example 110 at 36 blocks, with a
            // floor of 10.
            living.m_6469_(level.m_269111_().m_269425_(), (float) Math.max(10.0, 220.0 * (1.0 - distance / 72.0)));
            Vec3 push = living.m_20182_().m_82546_(origin);
            if (push.m_82556_() < 0.01) push = new Vec3(0, 1, 0);
            // Knockback scales by 80 rather than 72, so it stays positive at the edge: 4.5·(1 -
            // 72/80) = 0.45, plus 0.8 upward.
            living.m_20256_(push.m_82541_().m_82490_(4.5 * (1.0 - distance / 80.0)).m_82520_(0, .8, 0));
            living.f_19812_ = true;
        }
    }
}
