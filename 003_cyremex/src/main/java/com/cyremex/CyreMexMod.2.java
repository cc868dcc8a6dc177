package com.cyremex;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;

// Per-level job queues for the timed effects (mining, lightning, sponge, fluid fill, remote
// detonation, blizzard, chickens, chicken explosions and tunnels) and the jobs that run them
// piece by piece.
@Mod("tnt_ultra")
public final class CyreMexMod {
    /**
     * Each map is keyed weakly by level, so an unloaded level's queue does not keep that level
     * reachable. Every queue is FIFO, and only its head job advances on each tick.
     */
    private static final Map<ServerLevel, ArrayDeque<MiningJob>> MINING_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<LightningJob>> LIGHTNING_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<SpongeJob>> SPONGE_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<BlizzardJob>> BLIZZARD_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<TunnelJob>> TUNNEL_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<BlizzardWindJob>> BLIZZARD_WIND_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<ChickenJob>> CHICKEN_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<BlockPos>> CHICKEN_EXPLOSIONS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<FluidFillJob>> FLUID_FILL_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<RemoteDetonationJob>> REMOTE_DETONATION_JOBS = new WeakHashMap<>();

    private static void queueMining(ServerLevel level, BlockPos center) {
        MINING_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new MiningJob(center));
    }

    /**
     * Only the head job gets the budget, so queued jobs run one after another, never side by side.
     * An emptied deque is dropped from the map so that later calls return early on the null check.
     */
    private static void processMining(ServerLevel level, int budget) {
        ArrayDeque<MiningJob> jobs = MINING_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        MiningJob job = jobs.peekFirst();
        job.process(level, budget);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            MINING_JOBS.remove(level);
        }
    }

    private static void queueLightning(ServerLevel level, BlockPos center, int radius) {
        LIGHTNING_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new LightningJob(level, center, radius));
    }

    private static void processLightning(ServerLevel level) {
        ArrayDeque<LightningJob> jobs = LIGHTNING_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        LightningJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            LIGHTNING_JOBS.remove(level);
        }
    }

    private static void queueSponge(ServerLevel level, BlockPos center, int radius) {
        SPONGE_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new SpongeJob(center, radius));
    }

    private static void processSponge(ServerLevel level, int budget) {
        ArrayDeque<SpongeJob> jobs = SPONGE_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        SpongeJob job = jobs.peekFirst();
        job.process(level, budget);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            SPONGE_JOBS.remove(level);
        }
    }

    private static final class SpongeJob {
        private final BlockPos center;
        private final int radius;
        private int x;
        private int y;
        private int z;

        private SpongeJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.x = -radius;
            this.y = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The post-decrement makes every visited cell cost one unit of budget, including cells
            // that are skipped. The cursor resumes where it stopped on the next call.
            while (this.x <= this.radius && budget-- > 0) {
                pos.m_122178_(this.center.m_123341_() + this.x, this.center.m_123342_() + this.y, this.center.m_123343_() + this.z);
                // The cursor is advanced before the skip checks below. That way a `continue` still
                // moves the scan forward instead of retrying the same cell forever.
                this.z++;
                if (this.z > this.radius) {
                    this.z = -this.radius;
                    this.y++;
                    if (this.y > this.radius) {
                        this.y = -this.radius;
                        this.x++;
                    }
                }

                // Skipped cells have either failed the first level check or matched the
                // fluid-state test.
                if (!level.m_46805_(pos) || level.m_6425_(pos).m_76178_()) {
                    continue;
                }
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
        }

        /**
         * The scan runs x, then y, then z, each over -radius..radius. It is done once x passes
         * radius, after (2r+1)^3 cells, for example 125 cells for radius 2.
         */
        private boolean finished() {
            return this.x > this.radius;
        }
    }

    private static void queueFluidFill(ServerLevel level, BlockPos center, int radius, Fluid fluid) {
        FLUID_FILL_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new FluidFillJob(center, radius, fluid));
    }

    private static void processFluidFill(ServerLevel level, int budget) {
        ArrayDeque<FluidFillJob> jobs = FLUID_FILL_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        FluidFillJob job = jobs.peekFirst();
        job.process(level, budget);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            FLUID_FILL_JOBS.remove(level);
        }
    }

    private static final class FluidFillJob {
        private final BlockPos center;
        private final int radius;
        private final Fluid fluid;
        private int x;
        private int y;
        private int z;

        private FluidFillJob(BlockPos center, int radius, Fluid fluid) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.fluid = fluid;
            this.x = -radius;
            this.y = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Same cursor scheme as the sponge scan, but y stops at 0. Radius 2 gives 5 x 3 x 5 =
            // 75 cells.
            while (this.x <= this.radius && budget-- > 0) {
                pos.m_122178_(this.center.m_123341_() + this.x, this.center.m_123342_() + this.y, this.center.m_123343_() + this.z);
                this.z++;
                if (this.z > this.radius) {
                    this.z = -this.radius;
                    this.y++;
                    // only the lower half of the cube is filled
                    if (this.y > 0) {
                        this.y = -this.radius;
                        this.x++;
                    }
                }

                // Only cells that pass the state test are filled. Everything else is left as it
                // is, even though it still used up budget.
                if (!level.m_46805_(pos) || !level.m_8055_(pos).m_247087_()) {
                    continue;
                }
                level.m_7731_(pos, this.fluid.m_76145_().m_76188_(), 18);
            }
        }

        /**
         * The job is finished only when the whole lower half has been scanned, whatever number of
         * cells were actually filled.
         */
        private boolean finished() {
            return this.x > this.radius;
        }
    }

    /**
     * An empty collection queues nothing, so no job that is already finished is ever added.
     */
    private static void queueRemoteDetonation(ServerLevel level, Collection<Long> positions, @Nullable UUID ownerId) {
        if (positions.isEmpty()) {
            return;
        }
        REMOTE_DETONATION_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new RemoteDetonationJob(positions, ownerId));
    }

    private static void processRemoteDetonations(ServerLevel level) {
        ArrayDeque<RemoteDetonationJob> jobs = REMOTE_DETONATION_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        RemoteDetonationJob job = jobs.peekFirst();
        // At most two positions are handled per tick, whatever budget the other jobs get.
        job.process(level, 2);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            REMOTE_DETONATION_JOBS.remove(level);
        }
    }

    private static final class RemoteDetonationJob {
        private final ArrayDeque<Long> positions;
        @Nullable
        private final UUID ownerId;

        private RemoteDetonationJob(Collection<Long> positions, @Nullable UUID ownerId) {
            // The positions are copied into the job's own deque and consumed from it, so the
            // caller's collection is never drained.
            this.positions = new ArrayDeque<>(positions);
            this.ownerId = ownerId;
        }

        private void process(ServerLevel level, int budget) {
            // The owner is looked up again on every call and may be null when the id is unknown to
            // this level. In that case ignition goes ahead with a null owner.
            Entity owner = this.ownerId == null ? null : level.m_8791_(this.ownerId);
            LivingEntity livingOwner = owner instanceof LivingEntity living ? living : null;
            while (budget-- > 0 && !this.positions.isEmpty()) {
                // Each position is removed before it is checked, so a position that is skipped or
                // not TNT is dropped and never retried.
                BlockPos pos = BlockPos.m_122022_(this.positions.removeFirst());
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                // Only blocks that are still TNT when their turn comes are ignited. Anything else
                // at the position is left untouched.
                if (state.m_60734_() instanceof TntBlock tnt) {
                    tnt.onCaughtFire(state, level, pos, null, livingOwner);
                    level.m_7471_(pos, false);
                }
            }
        }

        private boolean finished() {
            return this.positions.isEmpty();
        }
    }

    private static void queueBlizzard(ServerLevel level, BlockPos center, int radius) {
        BLIZZARD_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new BlizzardJob(center, radius));
        // Two jobs are queued per blizzard: the block scan and a separate timed wind job with its
        // own queue.
        BLIZZARD_WIND_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new BlizzardWindJob(center, radius));

        // The immediate effects hit every living entity in the box, players included. The wind
        // job's later pulses skip players.
        for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(center).m_82400_(radius))) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
            living.m_146917_(Math.max(living.m_146888_(), 180));
        }
        level.m_8767_(ParticleTypes.f_175821_, center.m_123341_() + 0.5D, center.m_123342_() + 2.0D, center.m_123343_() + 0.5D, 80, radius * 0.55D, 4.0D, radius * 0.55D, 0.035D);
    }

    private static void processBlizzard(ServerLevel level, int budget) {
        ArrayDeque<BlizzardJob> jobs = BLIZZARD_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        BlizzardJob job = jobs.peekFirst();
        job.process(level, budget);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            BLIZZARD_JOBS.remove(level);
        }
    }

    private static final class BlizzardJob {
        private final BlockPos center;
        private final int radius;
        private int x;
        private int z;

        private BlizzardJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.x = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            // This is a 2D cursor over the square; y comes from the heightmap of each column.
            while (this.x <= this.radius && budget-- > 0) {
                int dx = this.x;
                int dz = this.z;
                this.z++;
                if (this.z > this.radius) {
                    this.z = -this.radius;
                    this.x++;
                }

                // Columns outside the circle are skipped but still cost budget. For radius 3,
                // (3,0) is kept and (3,1) is dropped because 9+1 > 9.
                if (dx * dx + dz * dz > this.radius * this.radius) {
                    continue;
                }
                int worldX = this.center.m_123341_() + dx;
                int worldZ = this.center.m_123343_() + dz;
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
                // The surface is the block just under the heightmap top, and `above` is the cell
                // on top of it.
                BlockPos surface = new BlockPos(worldX, top - 1, worldZ);
                BlockPos above = surface.m_7494_();
                BlockState state = level.m_8055_(surface);
                int flags = 18;
                if (state.m_60713_(Blocks.f_49990_)) {
                    level.m_7731_(surface, Blocks.f_50126_.m_49966_(), flags);
                } else if (level.m_8055_(above).m_60795_() && Blocks.f_50125_.m_49966_().m_60710_(level, above)) {
                    level.m_7731_(above, level.f_46441_.m_188501_() < 0.36F ? Blocks.f_50127_.m_49966_() : Blocks.f_50125_.m_49966_(), flags);
                }
                // `state` still holds the surface block as read before the change above, so this
                // test never sees the block placed in this iteration.
                if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) {
                    level.m_7731_(surface, Blocks.f_50016_.m_49966_(), flags);
                }
            }
        }

        private boolean finished() {
            return this.x > this.radius;
        }
    }

    private static void processBlizzardWind(ServerLevel level) {
        ArrayDeque<BlizzardWindJob> jobs = BLIZZARD_WIND_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        BlizzardWindJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            BLIZZARD_WIND_JOBS.remove(level);
        }
    }

    private static final class BlizzardWindJob {
        private final BlockPos center;
        private final int radius;
        private int age;

        private BlizzardWindJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
        }

        /**
         * The age counts calls, one per tick while this job is at the head of its queue.
         */
        private void process(ServerLevel level) {
            this.age++;
            // There is a particle burst every 8 ticks, so 9 bursts over the 72-tick life, at ages
            // 8 through 72.
            if (this.age % 8 == 0) {
                level.m_8767_(ParticleTypes.f_175821_, this.center.m_123341_() + 0.5D, this.center.m_123342_() + 2.0D, this.center.m_123343_() + 0.5D, 16, this.radius * 0.58D, 3.5D, this.radius * 0.58D, 0.075D);
            }
            // Damage pulses fire at ages 1, 16, 32, 48 and 64, which is five per blizzard.
            if (this.age == 1 || this.age % 16 == 0) {
                for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(this.center).m_82400_(this.radius), entity -> entity.m_6084_() && !(entity instanceof Player) && entity.m_142079_())) {
                    living.m_6469_(level.m_269111_().m_269109_(), 2.0F);
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 28, 1));
                    living.m_146917_(Math.max(living.m_146888_(), 180));
                }
            }
        }

        private boolean finished() {
            // The job ends after exactly 72 calls.
            return this.age >= 72;
        }
    }

    private static void queueChickens(ServerLevel level, BlockPos center, int radius, boolean explosive) {
        CHICKEN_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new ChickenJob(center, radius, explosive));
    }

    private static void processChickens(ServerLevel level) {
        ArrayDeque<ChickenJob> jobs = CHICKEN_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        ChickenJob job = jobs.peekFirst();
        // At most two chickens are spawned per tick.
        job.process(level, 2);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            CHICKEN_JOBS.remove(level);
        }
    }

    private static final class ChickenJob {
        private final BlockPos center;
        private final int radius;
        private final boolean explosive;
        private int spawned;
        private int attempts;

        private ChickenJob(BlockPos center, int radius, boolean explosive) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.explosive = explosive;
        }

        private void process(ServerLevel level, int budget) {
            int tries = 0;
            // The cap of 60 tries per call bounds the work when spawn spots keep failing. Budget
            // only goes down on a real spawn, so one call may use all 60 tries for a single
            // chicken.
            while (this.spawned < 100 && budget > 0 && tries++ < 60) {
                // The attempt count persists across calls, unlike the per-call try count, so the
                // fallback threshold of 1200 is shared by the whole job.
                this.attempts++;
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                // Taking the square root of the uniform value spreads the points evenly over the
                // disc's area rather than crowding them near the center.
                double distance = Math.sqrt(level.f_46441_.m_188500_()) * this.radius;
                int x = this.center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
                int z = this.center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                boolean safe = level.m_6425_(pos).m_76178_() && level.m_6425_(pos.m_7495_()).m_76178_()
                        && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
                // A failed spot is retried until 1200 attempts have built up. From then on, every
                // failed spot falls through to the fallback below.
                if (!safe && this.attempts < 1200) {
                    continue;
                }
                // after too many failed attempts fall back to the center column
                if (!safe) {
                    x = this.center.m_123341_();
                    z = this.center.m_123343_();
                    y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                    pos = new BlockPos(x, y, z);
                }
                Chicken chicken = EntityType.f_20555_.m_20615_(level);
                // A failed creation uses up a try but not budget, and it does not count toward the
                // 100.
                if (chicken == null) {
                    continue;
                }
                chicken.m_7678_(x + 0.5D, y + 0.1D, z + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
                chicken.m_6593_(Component.m_237113_("chicken"));
                chicken.m_21530_();
                chicken.m_21557_(true);
                // The tag written here is what the join handler checks for.
                chicken.getPersistentData().m_128379_("CyreMexChicken", true);
                if (this.explosive) {
                    // Only explosive jobs set this second tag, and the death handler reacts only
                    // to it.
                    chicken.getPersistentData().m_128379_("CyreMexExplosiveChicken", true);
                }
                level.m_7967_(chicken);
                this.spawned++;
                budget--;
            }
        }

        private boolean finished() {
            return this.spawned >= 100;
        }
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        // Deaths from damage sources in the checked tag are ignored. This keeps that kind of death
        // from queueing another explosion.
        if (event.getEntity() instanceof Chicken chicken && chicken.m_9236_() instanceof ServerLevel level
                && chicken.getPersistentData().m_128471_("CyreMexExplosiveChicken")
                && !event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            // The tag is removed before the position is queued, so a repeated death event for the
            // same chicken cannot queue a second explosion.
            chicken.getPersistentData().m_128473_("CyreMexExplosiveChicken");
            CHICKEN_EXPLOSIONS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(chicken.m_20183_());
        }
    }

    private static void onEntityJoin(EntityJoinLevelEvent event) {
        // This handler only runs on the server side of the level.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Chicken chicken) {
            // The `&&` binds tighter than the `||`, so the name check requires both a custom name
            // and the text "chicken". Any chicken named that way is marked as one of these, even
            // if this code never spawned it.
            boolean ours = chicken.getPersistentData().m_128471_("CyreMexChicken")
                    || chicken.getPersistentData().m_128471_("CyreMexExplosiveChicken")
                    || chicken.m_8077_() && "chicken".equals(chicken.m_7770_().getString());
            if (ours) {
                chicken.getPersistentData().m_128379_("CyreMexChicken", true);
                chicken.m_21557_(true);
            }
        }
    }

    private static void processChickenExplosions(ServerLevel level) {
        ArrayDeque<BlockPos> explosions = CHICKEN_EXPLOSIONS.get(level);
        if (explosions == null) {
            return;
        }
        // Exactly one explosion is processed per tick, so a burst of deaths is spread over that
        // many ticks.
        for (int i = 0; i < 1 && !explosions.isEmpty(); i++) {
            BlockPos pos = explosions.removeFirst();
            // A null source with interaction NONE is passed, as the arguments show. The power 3.5
            // is fixed for every chicken.
            level.m_254849_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 3.5F, Level.ExplosionInteraction.NONE);
        }
        if (explosions.isEmpty()) {
            CHICKEN_EXPLOSIONS.remove(level);
        }
    }

    private static void queueTunnel(ServerLevel level, BlockPos center, Direction facing, boolean cross) {
        TUNNEL_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new TunnelJob(center, facing, cross));
    }

    private static void processTunnels(ServerLevel level, int budget) {
        ArrayDeque<TunnelJob> jobs = TUNNEL_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        TunnelJob job = jobs.peekFirst();
        job.process(level, budget);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            TUNNEL_JOBS.remove(level);
        }
    }

    private static final class TunnelJob {
        private final long[] positions;
        private int index;

        /**
         * The set merges positions where arms overlap. With a cross, all four arms share the 5x5
         * cross-section at distance 0, which is carved only once.
         */
        private TunnelJob(BlockPos center, Direction facing, boolean cross) {
            LongOpenHashSet carved = new LongOpenHashSet();
            addArm(carved, center, facing, 80);
            if (cross) {
                addArm(carved, center, facing.m_122424_(), 56);
                addArm(carved, center, facing.m_122427_(), 56);
                addArm(carved, center, facing.m_122428_(), 56);
            }
            // The array order is the hash set's iteration order, not the distance along the arm,
            // so carving does not move steadily outward.
            this.positions = carved.toLongArray();
        }

        /**
         * Each arm is length+1 slices, each 5 wide and 5 high, starting at the center's y and
         * going up. For length 80 that is 81 x 25 = 2025 positions before de-duplication.
         */
        private static void addArm(LongOpenHashSet carved, BlockPos center, Direction direction, int length) {
            for (int distance = 0; distance <= length; distance++) {
                for (int side = -2; side <= 2; side++) {
                    for (int up = 0; up <= 4; up++) {
                        // The side offset uses the direction rotated a quarter turn, (z, -x). For
                        // east (x step 1), side moves along z and x = center + distance.
                        int x = center.m_123341_() + direction.m_122429_() * distance + direction.m_122431_() * side;
                        int z = center.m_123343_() + direction.m_122431_() * distance - direction.m_122429_() * side;
                        carved.add(BlockPos.m_121882_(x, center.m_123342_() + up, z));
                    }
                }
            }
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            while (this.index < this.positions.length && budget-- > 0) {
                pos.m_122188_(this.positions[this.index++]);
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                // Cells are re-checked when their turn comes, so blocks placed after the job was
                // queued are checked against the world as it is then.
                if (canCarve(level, pos, state, false)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }

        /**
         * The job is finished after every stored position has been visited once, whether or not it
         * was carved.
         */
        private boolean finished() {
            return this.index >= this.positions.length;
        }
    }

}
