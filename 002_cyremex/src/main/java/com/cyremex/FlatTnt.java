package com.cyremex;

import java.util.ArrayDeque;
import java.util.Map;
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
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FlatTnt {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");

    public static Block BLOCK;
    public static Block COMPACT_BLOCK;
    public static Item ITEM;
    public static Item COMPACT_ITEM;
    /**
     * Weak keys let an unloaded level and its pending jobs be collected.
     */
    private static final Map<ServerLevel, ArrayDeque<Job>> JOBS = new WeakHashMap<>();

    static {
        // Regular flat TNT clears radius 40 and the compact one 20.
        BLOCKS.register("tnt_flat", () -> BLOCK = new FlatBlock(40,
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0F)));
        ITEMS.register("tnt_flat", () -> ITEM = new BlockItem(BLOCK, new Item.Properties()));
        BLOCKS.register("tnt_flat_compact", () -> COMPACT_BLOCK = new FlatBlock(20,
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0F)));
        ITEMS.register("tnt_flat_compact", () -> COMPACT_ITEM = new BlockItem(COMPACT_BLOCK, new Item.Properties()));
    }

    static void bootstrap(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    static void creative(BuildCreativeModeTabContentsEvent event) {
        if (ITEM != null && event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:")) {
            event.accept(() -> ITEM);
            event.accept(() -> COMPACT_ITEM);
        }
    }

    static final class FlatBlock extends TntBlock {
        final int radius;

        FlatBlock(int radius, BlockBehaviour.Properties props) {
            super(props);
            this.radius = radius;
        }

        private void prime(Level level, BlockPos pos, LivingEntity igniter) {
            if (level.f_46443_) return;
            // Spawned at the block centre; the radius is stored in the entity so the tick handler
            // can read it.
            PrimedTnt tnt = VisualPrimedTnt.create(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, igniter, level.m_8055_(pos));
            tnt.getPersistentData().m_128379_("CyreMexFlatTnt", true);
            tnt.getPersistentData().m_128405_("CyreMexFlatRadius", radius);
            level.m_7967_(tnt);
            level.m_6263_(null, tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity entity) {
            prime(level, pos, entity);
        }

        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
            // Primes when the block is replaced by another block while powered.
            if (!replacement.m_60713_(this) && level.m_276867_(pos)) {
                prime(level, pos, null);
                // The block is removed so it does not prime a second time.
                level.m_7471_(pos, false);
            }
        }

        public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
            if (level.m_276867_(pos)) {
                prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            // The causing entity of the explosion is passed as the igniter.
            prime(level, pos, explosion.m_252906_());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                prime(level, pos, player);
                level.m_7471_(pos, false);
                // Reports success on the client and consume on the server.
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }

    @Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        public static void creative(BuildCreativeModeTabContentsEvent event) {
            FlatTnt.creative(event);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof PrimedTnt tnt)) continue;
            // Flat TNT never explodes; at fuse 2 or less it becomes a clearing job and the entity
            // is removed.
            if (tnt.getPersistentData().m_128471_("CyreMexFlatTnt") && tnt.m_32100_() <= 2) {
                int radius = tnt.getPersistentData().m_128451_("CyreMexFlatRadius");
                JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>())
                        .add(new Job(tnt.m_20183_(), radius > 0 ? radius : 40, level.m_151558_()));
                tnt.m_146870_();
            }
        }
        ArrayDeque<Job> jobs = JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        Job job = jobs.peek();
        // Only the oldest job runs, 2000 block steps per tick; later jobs wait their turn.
        job.process(level, 2000);
        if (job.done()) jobs.remove();
        // The empty queue is dropped so the map holds no idle levels.
        if (jobs.isEmpty()) JOBS.remove(level);
    }

    // Clears a disc of blocks from the start height up to the build limit, a limited number of blocks per tick.
    static final class Job {
        final BlockPos center;
        final int radius;
        final int maxY;
        int x;
        int z;
        int y;

        Job(BlockPos center, int radius, int maxY) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.maxY = maxY;
            this.x = -radius;
            this.z = -radius;
            this.y = center.m_123342_();
        }

        void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Columns outside the circle still use one unit of budget each.
            while (x <= radius && budget-- > 0) {
                if (x * x + z * z > radius * radius) {
                    nextColumn();
                    continue;
                }
                pos.m_122178_(center.m_123341_() + x, y, center.m_123343_() + z);
                if (level.m_46805_(pos)) {
                    BlockState state = level.m_8055_(pos);
                    // Negative hardness marks unbreakable blocks, which are kept.
                    if (!state.m_60795_() && state.m_60800_(level, pos) >= 0.0F) {
                        // Flags 18 update clients but not neighbours, so no block updates cascade.
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                    }
                }
                // Each column runs from the centre height up to just below the build limit, e.g.
                // 64 up to 319 when maxY is 320.
                if (++y >= maxY) nextColumn();
            }
        }

        void nextColumn() {
            y = center.m_123342_();
            // Scans z before x; the job is done once x passes radius.
            if (++z > radius) {
                z = -radius;
                x++;
            }
        }

        boolean done() {
            return x > radius;
        }
    }
}
