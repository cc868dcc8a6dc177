package com.cyremex;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fml.common.Mod;

@Mod("tnt_ultra")
public final class CyreMexMod {
    private static final Map<ServerLevel, ArrayDeque<NukeSirenJob>> NUKE_SIREN_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<NuclearSphereJob>> NUCLEAR_SPHERE_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<BlackHoleJob>> BLACK_HOLE_JOBS = new WeakHashMap<>();

    private static final class TntRainJob {
        private final BlockPos center;
        @Nullable
        private final UUID ownerId;
        private int spawned;
        private int delay;

        private TntRainJob(BlockPos center, @Nullable UUID ownerId) {
            this.center = center.m_7949_();
            this.ownerId = ownerId;
        }

        private void process(ServerLevel level) {
            // The delay is post-decremented, so setting it to 1 below skips exactly one call
            // between drops: one TNT every second call, 15 in all.
            if (delay-- > 0) {
                return;
            }
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Taking the square root of a uniform value spreads drops evenly over the disc of
            // radius 24 instead of crowding them toward the center.
            double distance = Math.sqrt(level.f_46441_.m_188500_()) * 24.0;
            double x = center.m_123341_() + 0.5 + Math.cos(angle) * distance;
            double z = center.m_123343_() + 0.5 + Math.sin(angle) * distance;
            // The drop height is at least 28 above the center and 22 to 33 above the highest
            // motion-blocking block in that column, so TNT never spawns inside terrain.
            double y = Math.max(center.m_123342_() + 28, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z)) + 22 + level.f_46441_.m_188503_(12));
            Entity entity = ownerId == null ? null : level.m_8791_(ownerId);
            PrimedTnt tnt = new PrimedTnt(level, x, y, z, entity instanceof LivingEntity living ? living : null);
            tnt.m_32085_(45 + level.f_46441_.m_188503_(21));
            tnt.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.06, -0.28, (level.f_46441_.m_188500_() - 0.5) * 0.06);
            level.m_7967_(tnt);
            spawned++;
            delay = 1;
        }

        private boolean finished() {
            // The job ends after 15 spawns; the caller removes it from its queue once this returns
            // true.
            return spawned >= 15;
        }
    }

    private static void callNuclearStrike(ServerLevel level, BlockPos center, BlockState display, @Nullable LivingEntity owner) {
        // The bomb starts 120 above the target but stays at least 12 below the level's build
        // limit.
        int startY = Math.min(level.m_151558_() - 12, center.m_123342_() + 120);
        ChargedTntEntity bomb = new ChargedTntEntity(level, center.m_123341_() + 0.5, startY, center.m_123343_() + 0.5, owner, 0.0F, ChargeMode.NUCLEAR_FALLING, 64, display);
        bomb.m_32085_(300);
        bomb.setNuclearTarget(center.m_123342_() + 0.25);
        bomb.m_20242_(true);
        level.m_7967_(bomb);
        // The siren job tracks the bomb by UUID rather than by reference, so it only needs to look
        // the entity up each call.
        NUKE_SIREN_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new NukeSirenJob(center, bomb.m_20148_()));
    }

    private static void processNukeSirens(ServerLevel level) {
        ArrayDeque<NukeSirenJob> jobs = NUKE_SIREN_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // Only the head job runs per call, so queued jobs of one kind run one after another, never
        // in parallel.
        NukeSirenJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) {
            jobs.removeFirst();
        }
        // The level's entry is dropped once its queue is empty, so a later lookup returns null and
        // exits early.
        if (jobs.isEmpty()) {
            NUKE_SIREN_JOBS.remove(level);
        }
    }

    private static final class NukeSirenJob {
        private final BlockPos center;
        private final UUID bombId;
        private int age;

        private NukeSirenJob(BlockPos center, UUID bombId) {
            this.center = center.m_7949_();
            this.bombId = bombId;
        }

        private void process(ServerLevel level) {
            age++;
            // During the first 20 calls the bomb is not checked; after that, a missing bomb ends
            // the siren at once by jumping age to the 300 limit.
            if (age > 20 && level.m_8791_(bombId) == null) {
                age = 300;
            }
        }

        private boolean finished() {
            return age >= 300;
        }
    }

    private static void queueNuclearSphere(ServerLevel level, BlockPos center, int radius) {
        NUCLEAR_SPHERE_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new NuclearSphereJob(center, radius));
    }

    private static void processNuclearSpheres(ServerLevel level, int budget) {
        ArrayDeque<NuclearSphereJob> jobs = NUCLEAR_SPHERE_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        NuclearSphereJob job = jobs.peekFirst();
        job.process(level, budget);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            NUCLEAR_SPHERE_JOBS.remove(level);
        }
    }

    private static final class NuclearSphereJob {
        private final BlockPos center;
        private final int radius;
        /**
         * The x, y and z cursors hold the next offset to visit, so carving resumes where the last
         * call stopped. The order is z fastest, then y, then x.
         */
        private int x;
        private int y;
        private int z;

        private NuclearSphereJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.x = -radius;
            this.y = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            int checked = 0;
            // The budget caps blocks removed, while maxChecks caps offsets visited, at least 128.
            // Long runs of air or uncarvable blocks therefore cannot stall one call. With a budget
            // of 50, up to 200 offsets are checked.
            int maxChecks = Math.max(128, budget * 4);
            while (x <= radius && budget > 0 && checked++ < maxChecks) {
                int dx = x;
                int dy = y;
                int dz = z;
                // The cursor advances before any skip, so every continue below still moves on to
                // the next offset.
                z++;
                if (z > radius) {
                    z = -radius;
                    y++;
                    if (y > radius) {
                        y = -radius;
                        x++;
                    }
                }
                // Offsets outside the sphere of the given radius are skipped. For radius 10, (6,
                // 6, 6) gives 108 > 100 and is left alone.
                if (dx * dx + dy * dy + dz * dz > radius * radius) {
                    continue;
                }
                pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                // Positions not loaded are skipped for good; the cursor never returns to them.
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                if (!canCarve(level, pos, state, false)) {
                    continue;
                }
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                budget--;
            }
        }

        private boolean finished() {
            // The job is done once x passes radius, which happens only after the full cube has
            // been visited.
            return x > radius;
        }
    }

    private static void queueBlackHole(ServerLevel level, BlockPos center, @Nullable Entity owner) {
        BLACK_HOLE_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new BlackHoleJob(Vec3.m_82512_(center), owner == null ? null : owner.m_20148_()));
    }

    private static void processBlackHoles(ServerLevel level) {
        ArrayDeque<BlackHoleJob> jobs = BLACK_HOLE_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        BlackHoleJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            BLACK_HOLE_JOBS.remove(level);
        }
    }

    private static final class BlackHoleJob {
        private final Vec3 center;
        @Nullable
        private final UUID ownerId;
        private int age;

        private BlackHoleJob(Vec3 center, @Nullable UUID ownerId) {
            this.center = center;
            this.ownerId = ownerId;
        }

        private void process(ServerLevel level) {
            age++;
            Entity owner = ownerId == null ? null : level.m_8791_(ownerId);
            // Pull and particles run every fourth call. Sound plays on calls 1, 21, 41 and so on.
            if ((age & 3) == 0) {
                // Players and the owner are excluded from the pull. The box is a cube of
                // half-width 30 around the center.
                for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(30.0), entity -> entity.m_6084_() && entity != owner && !(entity instanceof Player))) {
                    Vec3 toward = center.m_82546_(living.m_146892_());
                    double distance = toward.m_82553_();
                    // Entities within 0.25 of the center are skipped, since normalizing a
                    // near-zero vector has no useful direction.
                    if (distance < 0.25) {
                        continue;
                    }
                    // Current velocity is damped to 20% and a pull toward the center is added. Its
                    // speed is 0.24 per block of distance, capped at 1.15, so the cap is reached
                    // from about 4.8 blocks out.
                    living.m_20256_(living.m_20184_().m_82490_(0.2).m_82549_(toward.m_82541_().m_82490_(Math.min(1.15, distance * 0.24))));
                    living.f_19812_ = true;
                    living.f_19864_ = true;
                    // Fall distance is reset so that being pulled does not add fall damage.
                    living.m_183634_();
                }
                level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_, 28, 5.0, 3.0, 5.0, 0.14);
                level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.5, 0.5, 0.5, 0.015);
            }
            if (age % 20 == 1) {
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12286_, SoundSource.BLOCKS, 2.0F, 0.35F);
            }
            // Collapse fires exactly once, on call 200, and finished() then ends the job.
            if (age == 200) {
                collapse(level, owner);
            }
        }

        private void collapse(ServerLevel level, @Nullable Entity owner) {
            // Unlike the pull, the collapse also hits players; only the owner is spared.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(16.0), entity -> entity.m_6084_() && entity != owner)) {
                double distance = Math.sqrt(target.m_20238_(center));
                // Damage falls off linearly from 48 toward 0 at distance 20, but never drops below
                // 16. At 10 blocks it is 24; from about 13.3 blocks on it stays at 16.
                target.m_6469_(level.m_269111_().m_269425_(), (float) Math.max(16.0, 48.0 * (1.0 - distance / 20.0)));
                Vec3 outward = target.m_20182_().m_82546_(center);
                // A target at the center has no outward direction, so it is thrown straight up.
                if (outward.m_82556_() < 0.01) {
                    outward = new Vec3(0.0, 1.0, 0.0);
                }
                // Velocity is replaced, not added to: 2.2 outward plus 0.65 upward.
                target.m_20256_(outward.m_82541_().m_82490_(2.2).m_82520_(0.0, 0.65, 0.0));
                target.f_19812_ = true;
                target.f_19864_ = true;
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 220, 8.0, 5.0, 8.0, 0.42);
            level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 80, 1.5, 1.5, 1.5, 0.1);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_215771_, SoundSource.BLOCKS, 3.0F, 0.35F);
            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11860_, SoundSource.BLOCKS, 2.0F, 0.25F);
        }

        private boolean finished() {
            return age >= 200;
        }
    }

    static final class CannonBlock extends HorizontalDirectionalBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        /**
         * Elevation takes only the values 0 to 2; new blocks start at 1.
         */
        static final IntegerProperty ELEVATION = IntegerProperty.m_61631_("elevation", 0, 2);
        static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
        private static final VoxelShape SHAPE = Block.m_49796_(1.0, 0.0, 1.0, 15.0, 14.0, 15.0);

        CannonBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(4.5F, 12.0F)
                    .m_60918_(SoundType.f_56743_));
            m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(ELEVATION, 1).m_61124_(POWERED, false));
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING, context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(new Property[]{FACING, ELEVATION, POWERED});
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack ammo = player.m_21120_(hand);
            // Sneaking with an empty hand unloads ammo. This check must come before the empty-hand
            // control branch below, or sneaking would take control instead.
            if (ammo.m_41619_() && player.m_6144_()) {
                if (!level.f_46443_) {
                    ensureLauncherControl((ServerLevel) level, pos, false).unloadAmmo(player);
                }
                // The result is success on the client and consume on the server, so the hand
                // swings only once.
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // An empty hand takes control of the launcher. Any other item that is not cannon TNT
            // only shows a message.
            if (LauncherControlEntity.cannonTnt(ammo) == null) {
                if (ammo.m_41619_()) {
                    return takeLauncherControl(level, pos, player, false);
                }
                if (!level.f_46443_) {
                    player.m_5661_(Component.m_237115_("message.tnt_ultra.cannon_ammo"), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            if (!level.f_46443_) {
                ensureLauncherControl((ServerLevel) level, pos, false).loadAmmo(player, hand);
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
            boolean signal = level.m_276867_(pos);
            boolean powered = state.m_61143_(POWERED);
            // The method acts only on a change of redstone signal, so firing happens once per
            // rising edge.
            if (signal == powered) {
                return;
            }
            // Flag 2 sends the change to clients without updating neighbours.
            level.m_7731_(pos, state.m_61124_(POWERED, signal), 2);
            if (signal && !level.f_46443_) {
                ensureLauncherControl((ServerLevel) level, pos, false).fireStationary();
            }
        }
    }
}
