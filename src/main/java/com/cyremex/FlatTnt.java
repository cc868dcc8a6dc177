/*
 * Adds two TNT-like blocks that, once lit, clear a circle of blocks from the lighting height up to
 * a fixed top instead of exploding. Lighting a block spawns a tagged primed entity that carries
 * the block's radius. The joined handler records that entity's UUID per level. The end-of-tick
 * handler watches each tracked entity until its fuse value reaches 2 or less, then queues a Job
 * for it. Each level tick advances only the oldest queued Job by a fixed budget, so large areas
 * are cleared over many ticks.
 */
package com.cyremex;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlatTnt {
    /**
     * These fields are set as a side effect of the registry suppliers below, so they stay null
     * until registration runs, which creative checks for.
     */
    public static Block BLOCK;
    public static Block COMPACT_BLOCK;
    public static Item ITEM;
    public static Item COMPACT_ITEM;

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");

    static {
        // The item suppliers read BLOCK and COMPACT_BLOCK, so they work only after the block
        // suppliers have run. The two blocks differ only in radius, 40 and 20.
        BLOCKS.register("tnt_flat", () ->
                BLOCK = new FlatBlock(40, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0f)));
        ITEMS.register("tnt_flat", () ->
                ITEM = new BlockItem(BLOCK, new Item.Properties()));
        BLOCKS.register("tnt_flat_compact", () ->
                COMPACT_BLOCK = new FlatBlock(20, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0f)));
        ITEMS.register("tnt_flat_compact", () ->
                COMPACT_ITEM = new BlockItem(COMPACT_BLOCK, new Item.Properties()));
    }

    /**
     * This is the per-level queue of pending clearing jobs, handled front first; the weak keys do
     * not keep a level alive on their own.
     */
    private static final Map<ServerLevel, ArrayDeque<Job>> JOBS = new WeakHashMap<>();
    /**
     * This holds the UUIDs of tagged primed entities per level; joined fills it and tick drains
     * it.
     */
    private static final Map<ServerLevel, Set<UUID>> ACTIVE_TNT = new WeakHashMap<>();

    /**
     * This must be called with the mod event bus so that the deferred entries, and with them the
     * static fields, get filled.
     */
    static void bootstrap(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    /**
     * Both items are added only to tabs whose id starts with the mod namespace, and nothing is
     * added while ITEM has not been created yet.
     */
    static void creative(BuildCreativeModeTabContentsEvent event) {
        if (ITEM != null && event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:")) {
            event.accept(() -> ITEM);
            event.accept(() -> COMPACT_ITEM);
        }
    }

    @Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        public static void creative(BuildCreativeModeTabContentsEvent event) {
            FlatTnt.creative(event);
        }
    }

    /**
     * This TNT variant sends every way of lighting it through prime, so the resulting entity
     * always carries this block's radius.
     */
    static final class FlatBlock extends TntBlock {
        final int radius;

        FlatBlock(int radius, BlockBehaviour.Properties properties) {
            super(properties);
            this.radius = radius;
        }

        /**
         * On the client this does nothing. On the server it spawns the primed entity at the
         * block's horizontal center and tags it with a marker and the radius, which joined and
         * tick read later.
         */
        private void prime(Level level, BlockPos pos, LivingEntity entity) {
            if (level.f_46443_) {
                return;
            }

            PrimedTnt dummy = VisualPrimedTnt.create(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, entity, level.m_8055_(pos));
            dummy.getPersistentData().m_128379_("CyreMexFlatTnt", true);
            dummy.getPersistentData().m_128405_("CyreMexFlatRadius", this.radius);
            level.m_7967_(dummy);
            level.m_6263_(null, dummy.m_20185_(), dummy.m_20186_(), dummy.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0f, 1.0f);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction direction, LivingEntity entity) {
            this.prime(level, pos, entity);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
            // The block primes only when it was not already this block before and the position
            // check passes; it is then removed, so only the entity remains.
            if (!oldState.m_60713_(this) && level.m_276867_(pos)) {
                this.prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean moved) {
            // Any neighbour update repeats the position check, so a block that was placed first
            // and powered later still primes.
            if (level.m_276867_(pos)) {
                this.prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            // The explosion's value is passed as the igniting entity; unlike the other paths, this
            // one does not remove the block.
            this.prime(level, pos, explosion.m_252906_());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // Flint and steel or a fire charge primes the block, removes it and spends the
            // igniter; any other held item falls back to the parent's handling.
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                this.prime(level, pos, player);
                level.m_7471_(pos, false);
                CyreMexMod.spendIgniter(stack, player, hand);
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Only server-side primed entities with the marker tag are tracked, so plain TNT never
        // reaches tick.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof PrimedTnt tnt)
                || !tnt.getPersistentData().m_128471_("CyreMexFlatTnt")) {
            return;
        }
        ACTIVE_TNT.computeIfAbsent(level, ignored -> new HashSet<>()).add(tnt.m_20148_());
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ACTIVE_TNT.remove(level);
        JOBS.remove(level);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // This runs once per tick, in the END phase, and only for server levels.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        Set<UUID> tracked = ACTIVE_TNT.get(level);
        if (tracked != null) {
            Iterator<UUID> iterator = tracked.iterator();
            while (iterator.hasNext()) {
                Entity entity = level.m_8791_(iterator.next());
                // A UUID that no longer resolves to a primed entity is dropped from tracking.
                if (!(entity instanceof PrimedTnt tnt)) {
                    iterator.remove();
                    continue;
                }
                // Just before the fuse runs out, the primed entity is replaced by a flattening job
                if (tnt.m_32100_() <= 2) {
                    iterator.remove();
                    // A missing or zero radius falls back to 40. Because the UUID was already
                    // removed above, each entity queues at most one job.
                    int entityRadius = tnt.getPersistentData().m_128451_("CyreMexFlatRadius");
                    JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new Job(tnt.m_20183_(), entityRadius > 0 ? entityRadius : 40, level.m_151558_()));
                    tnt.m_146870_();
                }
            }
            if (tracked.isEmpty()) {
                ACTIVE_TNT.remove(level);
            }
        }

        ArrayDeque<Job> queue = JOBS.get(level);
        if (queue == null || queue.isEmpty()) {
            return;
        }

        // Only the oldest job advances, by 512 positions per tick, and later jobs wait. For
        // example, radius 40 walks 81 by 81 = 6561 columns; with the center at y 64 and a maxY of
        // 320, each column inside the circle takes 256 positions, about half a tick's budget.
        Job job = queue.peek();
        job.process(level, 512);
        if (job.done()) {
            queue.remove();
        }
        if (queue.isEmpty()) {
            JOBS.remove(level);
        }
    }

    /**
     * Clears every column inside a circle of radius {@code r} around the center, from the center's
     * height up to the build limit, processing a bounded number of positions per call.
     */
    static final class Job {
        final BlockPos c;
        final int r;
        final int maxY;
        /**
         * These cursors persist between calls. x and z walk the square from -r to r with z
         * changing fastest, and y climbs each column from the center height up to maxY, exclusive.
         */
        int x;
        int z;
        int y;

        Job(BlockPos center, int radius, int maxY) {
            this.c = center.m_7949_();
            this.r = radius;
            this.maxY = maxY;
            this.x = -radius;
            this.z = -radius;
            this.y = center.m_123342_();
        }

        void process(ServerLevel level, int limit) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // limit is also decremented for columns skipped outside the circle, so each corner
            // column costs one unit. For example, with r = 2, x = 2 and z = 2 give 8 > 4, so that
            // column is skipped.
            while (x <= r && limit-- > 0) {
                if (x * x + z * z > r * r) {
                    nextColumn();
                    continue;
                }
                pos.m_122178_(c.m_123341_() + x, y, c.m_123343_() + z);
                // Positions that fail this level check are left alone but still advance y.
                if (level.m_46805_(pos)) {
                    BlockState state = level.m_8055_(pos);
                    // Non-empty states are replaced only when this value is zero or more; states
                    // returning a negative value are kept.
                    if (!state.m_60795_() && state.m_60800_(level, pos) >= 0.0f) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
                y++;
                if (y >= maxY) {
                    nextColumn();
                }
            }
        }

        /**
         * y is reset to the center height and z steps on; past r, z wraps to -r and x advances,
         * and once x passes r, done reports true.
         */
        void nextColumn() {
            y = c.m_123342_();
            if (++z > r) {
                z = -r;
                x++;
            }
        }

        boolean done() {
            return x > r;
        }
    }
}
