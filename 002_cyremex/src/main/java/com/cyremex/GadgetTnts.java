package com.cyremex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GadgetTnts {

    /**
     * Blocks and items go in separate registers. Both are hooked to the mod bus in bootstrap, and
     * the block register comes first.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");
    /**
     * This map is filled only when each item supplier runs, so it lists registered items in the
     * order of the add calls below.
     */
    private static final LinkedHashMap<String, Item> LIVE_ITEMS = new LinkedHashMap<>();

    static {
        add("tnt_water_5x", "water5");
        add("tnt_water_20x", "water20");
        add("tnt_lava_5x", "lava5");
        add("tnt_lava_20x", "lava20");
        add("tnt_splash", "splash");
        add("tnt_push", "push");
        add("tnt_tornado", "tornado");
    }

    /**
     * The one-slot array lets the item supplier reach the block the block supplier built. The item
     * supplier must run after the block supplier, or it wraps a null block.
     */
    private static void add(String id, String payload) {
        Block[] holder = new Block[1];
        BLOCKS.register(id, () -> holder[0] = new PayloadBlock(payload,
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0F)));
        ITEMS.register(id, () -> {
            BlockItem item = new BlockItem(holder[0], new Item.Properties());
            LIVE_ITEMS.put(id, item);
            return item;
        });
    }

    static void bootstrap(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }

    static void creative(BuildCreativeModeTabContentsEvent event) {
        // Only added to this mod's own creative tabs.
        if (!event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:")) return;
        // Each tab event gets items in add order. The loop is empty until item registration has
        // run.
        for (Item item : LIVE_ITEMS.values()) event.accept(() -> item);
    }

    static final class PayloadBlock extends TntBlock {
        final String payload;
        PayloadBlock(String payload, BlockBehaviour.Properties properties) {
            super(properties);
            this.payload = payload;
        }

        void prime(Level level, BlockPos pos, LivingEntity lighter) {
            // Priming happens only on the server side, where the entity is spawned.
            if (level.f_46443_) return;
            // The primed entity is spawned centred on the block column. It carries the payload
            // name in persistent data, and tick reads that name back.
            PrimedTnt visual = VisualPrimedTnt.create(level,
                    pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, lighter, level.m_8055_(pos));
            visual.getPersistentData().m_128359_("CyreMexPayload", payload);
            level.m_7967_(visual);
            level.m_6263_(null, visual.m_20185_(), visual.m_20186_(), visual.m_20189_(),
                    SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity lighter) {
            prime(level, pos, lighter);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState sourceState, boolean moving) {
            // This skips the case where the source state is this same block.
            if (!sourceState.m_60713_(this) && level.m_276867_(pos)) {
                prime(level, pos, null);
                // The block is removed after priming, so the spawned entity holds the only copy of
                // the payload.
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block sourceBlock, BlockPos sourcePos, boolean moving) {
            if (level.m_276867_(pos)) {
                prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            prime(level, pos, explosion.m_252906_());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                         InteractionHand hand, BlockHitResult hit) {
            ItemStack stack = player.m_21120_(hand);
            // Only flint and steel or fire charges light the block. Any other item falls through
            // to the inherited behaviour.
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                prime(level, pos, player);
                level.m_7471_(pos, false);
                // Creative players keep their item. Everyone else uses up one.
                if (!player.m_7500_()) stack.m_41774_(1);
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // This handles only the server level, and only once per tick at the END phase.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        for (Entity entity : level.m_8583_()) {
            // Any primed TNT with a fuse of 2 or less and a payload tag is run here and then
            // discarded. A TNT without the tag gives an empty string and is left alone.
            if (entity instanceof PrimedTnt tnt && tnt.m_32100_() <= 2) {
                String kind = tnt.getPersistentData().m_128461_("CyreMexPayload");
                if (!kind.isEmpty()) {
                    activate(level, tnt, kind);
                    tnt.m_146870_();
                }
            }
        }
        // Fluid jobs run first in, first out. Only the head job advances, by up to 1800 blocks per
        // tick, so a later job waits until the earlier one is done.
        ArrayDeque<FluidJob> jobs = FLUIDS.get(level);
        if (jobs != null && !jobs.isEmpty()) {
            jobs.peek().process(level, 1800);
            if (jobs.peek().done()) jobs.remove();
            // Empty queues are dropped, so the map only holds levels with pending work.
            if (jobs.isEmpty()) FLUIDS.remove(level);
        }
        List<Vortex> vortices = VORTICES.get(level);
        if (vortices != null) {
            // Every vortex ticks before the age check, so the age 400 tick, which flings
            // everything caught, still runs before removal.
            vortices.removeIf(v -> { v.tick(level); return v.age >= 400; });
            if (vortices.isEmpty()) VORTICES.remove(level);
        }
    }

    private static void activate(ServerLevel level, Entity anchor, String kind) {
        BlockPos origin = anchor.m_20183_();
        if (kind.startsWith("water")) {
            // Water gets radius 36 for the 20x kind and 18 otherwise. Lava uses 28 and 14.
            int radius = kind.equals("water20") ? 36 : 18;
            FLUIDS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new FluidJob(origin, radius, Fluids.f_76193_));
        } else if (kind.startsWith("lava")) {
            int radius = kind.equals("lava20") ? 28 : 14;
            FLUIDS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new FluidJob(origin, radius, Fluids.f_76195_));
        } else if (kind.equals("splash")) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The sphere has radius 24, but y is clipped to ±12. That gives a flattened disc of
            // height 25.
            for (int x = -24; x <= 24; x++) for (int y = -12; y <= 12; y++) for (int z = -24; z <= 24; z++) {
                if (x*x + y*y + z*z > 24*24) continue;
                pos.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
                BlockState state = level.m_8055_(pos);
                if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
            // A fire value of 0 is set on every living entity in a 49-block cube around the
            // origin.
            for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(origin).m_82400_(24.0))) living.m_20254_(0);
            for (int i = 0; i < 80; i++) {
                double angle = i * Math.PI * 2 / 80.0;
                // r cycles through 9 steps from 0.25 to 0.69. This gives the particle ring uneven
                // speeds.
                double r = 0.25 + (i % 9) * 0.055;
                level.m_8767_(ParticleTypes.f_123769_, anchor.m_20185_(), anchor.m_20186_() + 1.0, anchor.m_20189_(), 0,
                        Math.cos(angle) * (1.1 + r), r, Math.sin(angle) * (1.1 + r), 1.0);
            }
            level.m_8767_(ParticleTypes.f_123804_, anchor.m_20185_(), anchor.m_20186_() + 2.0, anchor.m_20189_(),
                    260, 18.0, 8.0, 18.0, 0.25);
        } else if (kind.equals("push")) {
            Vec3 center = anchor.m_20182_();
            // The box is a cube, so corner entities up to about 45 blocks away are still pushed.
            for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(center, center).m_82400_(26.0))) {
                Vec3 radial = living.m_20182_().m_82546_(center);
                if (radial.m_82556_() < 0.01) radial = new Vec3(1.0, 0.0, 0.0);
                // Strength falls by 0.12 per block of distance, with a floor of 1.5. For example,
                // at 10 blocks it is 4.8 - 1.2 = 3.6, and from 27.5 blocks on it stays at 1.5.
                double strength = Math.max(1.5, 4.8 - Math.sqrt(radial.m_82556_()) * 0.12);
                Vec3 horizontal = new Vec3(radial.f_82479_, 0.0, radial.f_82481_);
                // If an entity is straight above or below the centre, it is pushed along +x so
                // normalizing never sees a zero vector.
                if (horizontal.m_82556_() < 0.01) horizontal = new Vec3(1.0, 0.0, 0.0);
                // The launch is horizontal at the computed strength plus a fixed upward 2.0.
                living.m_20256_(horizontal.m_82541_().m_82490_(strength).m_82520_(0.0, 2.0, 0.0));
                living.f_19812_ = true;
                living.m_183634_();
            }
            level.m_8767_(ParticleTypes.f_123795_, anchor.m_20185_(), anchor.m_20186_() + 1.0, anchor.m_20189_(),
                    300, 18.0, 6.0, 18.0, 0.35);
        } else if (kind.equals("tornado")) {
            List<Vortex> list = VORTICES.computeIfAbsent(level, ignored -> new ArrayList<>());
            // The thrower is excluded from vortex capture. It is null when the anchor is not a
            // primed TNT.
            LivingEntity thrower = anchor instanceof PrimedTnt tnt ? tnt.m_19749_() : null;
            // Three vortices start 120° apart, 4 blocks out. Each drifts outward at 0.11 per tick
            // until it locks onto a target.
            for (int i = 0; i < 3; i++) {
                double angle = i * Math.PI * 2 / 3;
                list.add(new Vortex(anchor.m_20182_().m_82520_(Math.cos(angle) * 4.0, 0.0, Math.sin(angle) * 4.0),
                        new Vec3(Math.cos(angle) * 0.11, 0.0, Math.sin(angle) * 0.11), thrower));
            }
        }
    }

    /**
     * Keys are held weakly, so a level that is no longer referenced elsewhere drops its pending
     * jobs and vortices.
     */
    private static final Map<ServerLevel, ArrayDeque<FluidJob>> FLUIDS = new WeakHashMap<>();
    private static final Map<ServerLevel, List<Vortex>> VORTICES = new WeakHashMap<>();

    static final class FluidJob {
        final BlockPos center;
        final int radius;
        final Fluid fluid;
        int x, y, z;
        FluidJob(BlockPos center, int radius, Fluid fluid) {
            // The centre is kept as its own immutable copy. The x, y and z fields form the cursor
            // that process resumes from.
            this.center = center.m_7949_(); this.radius = radius; this.fluid = fluid;
            x = -radius; y = -radius; z = -radius;
        }
        // Fills replaceable blocks from the bottom of the cube up to the center layer, at most budget blocks per call.
        void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The current position is read before the cursor advances. This leaves done() accurate
            // even when the budget runs out mid-row.
            while (x <= radius && budget-- > 0) {
                pos.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                // z runs fastest, then y from -radius to 0 only, then x. For radius 18 that is
                // 37·19·37 = 26011 positions, about 15 ticks at 1800 per tick.
                if (++z > radius) { z = -radius; if (++y > 0) { y = -radius; x++; } }
                // Positions the level reports as not loaded are skipped and never revisited.
                if (level.m_46805_(pos) && level.m_8055_(pos).m_247087_())
                    level.m_7731_(pos, fluid.m_76145_().m_76188_(), 18);
            }
        }
        boolean done() { return x > radius; }
    }

    static final class Vortex {
        Vec3 position;
        Vec3 velocity;
        final Entity owner;
        int age;
        /**
         * Entities stay caught until they die, even after the vortex moves away. The owner and
         * players are never added.
         */
        final Set<LivingEntity> caught = new HashSet<>();
        Vortex(Vec3 position, Vec3 velocity, Entity owner) { this.position = position; this.velocity = velocity; this.owner = owner; }
        void tick(ServerLevel level) {
            age++;
            // Every 10 ticks the vortex picks the nearest living non-player within 14 blocks. It
            // keeps 65% of its old velocity and adds 0.055 toward that target.
            if (age % 10 == 0) {
                LivingEntity target = level.m_45976_(LivingEntity.class, new AABB(position, position).m_82400_(14.0))
                        .stream().filter(e -> e != owner && !(e instanceof Player) && e.m_6084_())
                        .min(Comparator.comparingDouble(e -> e.m_20238_(position))).orElse(null);
                if (target != null) {
                    Vec3 wanted = target.m_20182_().m_82546_(position);
                    if (wanted.m_82556_() > 0.01) velocity = velocity.m_82490_(0.65).m_82549_(wanted.m_82541_().m_82490_(0.055));
                }
            }
            position = position.m_82549_(velocity);
            caught.addAll(level.m_45976_(LivingEntity.class, new AABB(position, position).m_82400_(4.5))
                    .stream().filter(e -> e != owner && !(e instanceof Player)).toList());
            for (LivingEntity living : new ArrayList<>(caught)) {
                if (!living.m_6084_()) { caught.remove(living); continue; }
                // Adding the entity id offsets each victim's phase, so caught entities spread
                // around the ring instead of bunching.
                double angle = age * 0.38 + living.m_19879_();
                Vec3 pull = new Vec3(position.f_82479_ + Math.cos(angle) * 2.1,
                        position.f_82480_ + 1.2 + (age % 45) * 0.065,
                        position.f_82481_ + Math.sin(angle) * 2.1).m_82546_(living.m_20182_());
                // Each tick, velocity is set to 34% of the gap to the orbit point, so victims ease
                // toward it rather than snapping.
                living.m_20256_(pull.m_82490_(0.34));
                living.f_19812_ = true;
                // One point of damage is dealt every 30 ticks, which is 13 hits over the 400-tick
                // life.
                if (age % 30 == 0) living.m_6469_(level.m_269111_().m_269425_(), 1.0F);
            }
            for (int i = 0; i < 9; i++) {
                double angle = age * 0.38 + i * 1.35;
                double radius = 0.45 + i * 0.20;
                double y = position.f_82480_ + i * 0.58;
                level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123762_ : ParticleTypes.f_123790_,
                        position.f_82479_ + Math.cos(angle) * radius, y, position.f_82481_ + Math.sin(angle) * radius,
                        2, 0.06, 0.09, 0.06, 0.015);
                if (i == 3 || i == 7) level.m_8767_(ParticleTypes.f_123766_,
                        position.f_82479_ + Math.cos(angle)*radius, y, position.f_82481_ + Math.sin(angle)*radius, 1, 0, 0, 0, 0);
            }
            if (age == 400) for (LivingEntity living : caught) {
                Vec3 fling = living.m_20182_().m_82546_(position);
                // An entity sitting exactly at the centre is flung along the vortex's velocity
                // instead.
                if (fling.m_82556_() < 0.01) fling = velocity;
                living.m_20256_(fling.m_82541_().m_82490_(2.2).m_82520_(0.0, 1.1, 0.0));
                living.f_19812_ = true;
            }
        }
    }
}
