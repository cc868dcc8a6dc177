/*
 * Registers seven payload TNT blocks with matching block items, and turns each primed payload TNT
 * into a custom effect in place of its explosion. Priming a PayloadBlock spawns a VisualPrimedTnt
 * tagged with its payload string; joined records the entity's UUID per server level, and tick
 * watches its fuse and calls activate once it reaches 2 or less. Water and lava payloads queue
 * FluidJobs that tick fills in slices, one job at a time; tornado adds Vortex objects that tick
 * advances until age 400; splash and push act at once. Per-level state lives in the three
 * WeakHashMaps and is dropped on level unload.
 */
package com.cyremex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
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
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GadgetTnts {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");
    /**
     * Filled by the item suppliers as the items are created; insertion order makes the creative
     * tab list them in registration order.
     */
    private static final LinkedHashMap<String, Item> LIVE_ITEMS = new LinkedHashMap<>();
    /**
     * Per-level state keyed by level; unloaded removes a level's entries explicitly rather than
     * waiting for the weak keys to be collected.
     */
    private static final Map<ServerLevel, ArrayDeque<FluidJob>> FLUIDS = new WeakHashMap<>();
    private static final Map<ServerLevel, List<Vortex>> VORTICES = new WeakHashMap<>();
    private static final Map<ServerLevel, Set<UUID>> ACTIVE_TNT = new WeakHashMap<>();

    static {
        // Each id names both a block and an item; the second argument is the payload string that
        // activate dispatches on.
        add("tnt_water_5x", "water5"); add("tnt_water_20x", "water20");
        add("tnt_lava_5x", "lava5"); add("tnt_lava_20x", "lava20");
        add("tnt_splash", "splash"); add("tnt_push", "push"); add("tnt_tornado", "tornado");
    }
    private static void add(String id, String type) {
        // The one-slot array carries the block built by the block supplier into the item supplier,
        // so the item supplier depends on blocks being registered before items.
        Block[] blockHolder = new Block[1];
        BLOCKS.register(id, () -> blockHolder[0] = new PayloadBlock(type, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0)));
        ITEMS.register(id, () -> { var item = new BlockItem(blockHolder[0], new Item.Properties()); LIVE_ITEMS.put(id, item); return item; });
    }
    /**
     * Attaches both registers to the given bus; the suppliers in add only run once that bus fires
     * its registration events.
     */
    static void bootstrap(IEventBus bus) { BLOCKS.register(bus); ITEMS.register(bus); }
    static void creative(BuildCreativeModeTabContentsEvent event) {
        // Adds the items only to tabs whose key id starts with the mod id; LIVE_ITEMS stays empty
        // until the item suppliers have run.
        if (event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:")) LIVE_ITEMS.values().forEach(item -> event.accept(() -> item));
    }

    /**
     * A TNT block whose ignition paths all go through prime, so the spawned entity carries the
     * payload string and tick can later replace it with the effect.
     */
    static final class PayloadBlock extends TntBlock {
        final String payload;
        PayloadBlock(String payload, BlockBehaviour.Properties properties) { super(properties); this.payload = payload; }
        void prime(Level level, BlockPos pos, LivingEntity igniter) {
            // Client copies return early, so the entity, tag and sound exist only on the server.
            if (level.f_46443_) return;
            // Centred horizontally on the block at its bottom face, with the block's current state
            // passed along.
            var fuse = VisualPrimedTnt.create(level, pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, igniter, level.m_8055_(pos));
            // The tag must be set before the entity is added, because joined reads it when the
            // entity enters the level.
            fuse.getPersistentData().m_128359_("CyreMexPayload", payload); level.m_7967_(fuse);
            level.m_6263_(null, fuse.m_20185_(), fuse.m_20186_(), fuse.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1f, 1f);
        }
        @Override public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) { prime(level, pos, igniter); }
        /**
         * Primes on placement when the m_276867_ check passes, but not when the block replaces
         * itself; the block is removed afterwards so only the entity remains.
         */
        @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) { if (!old.m_60713_(this) && level.m_276867_(pos)) { prime(level, pos, null); level.m_7471_(pos, false); } }
        /**
         * The same check runs on every neighbour change, so a later change that passes it also
         * primes and removes the block.
         */
        @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean moving) { if (level.m_276867_(pos)) { prime(level, pos, null); level.m_7471_(pos, false); } }
        /**
         * The explosion's m_252906_ result is passed on as the igniter.
         */
        @Override public void m_7592_(Level level, BlockPos pos, Explosion explosion) { prime(level, pos, explosion.m_252906_()); }
        @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            var stack = player.m_21120_(hand);
            // Only these two item types prime by hand; any other item falls through to TntBlock's
            // own handling.
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                prime(level, pos, player); level.m_7471_(pos, false);
                CyreMexMod.spendIgniter(stack, player, hand);
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, hit);
        }
    }

    /**
     * Tracks only primed TNT whose payload string is non-empty, keyed by UUID so tick can look
     * each one up again on every tick.
     */
    @SubscribeEvent public static void joined(EntityJoinLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level && event.getEntity() instanceof PrimedTnt tnt && !tnt.getPersistentData().m_128461_("CyreMexPayload").isEmpty())
            ACTIVE_TNT.computeIfAbsent(level, ignored -> new HashSet<>()).add(tnt.m_20148_());
    }
    /**
     * Queued fluid fills, vortices and tracked fuses are discarded together with the level.
     */
    @SubscribeEvent public static void unloaded(LevelEvent.Unload event) { if (event.getLevel() instanceof ServerLevel level) { ACTIVE_TNT.remove(level); FLUIDS.remove(level); VORTICES.remove(level); } }
    @SubscribeEvent public static void tick(TickEvent.LevelTickEvent event) {
        // Runs once per tick per server level, in the end phase only.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        var ids = ACTIVE_TNT.get(level);
        // Payload TNT is replaced by its effect just before the fuse runs out
        if (ids != null) { for (var it = ids.iterator(); it.hasNext();) {
            // An id whose lookup no longer yields a PrimedTnt is dropped, so vanished fuses don't
            // keep the set alive.
            if (level.m_8791_(it.next()) instanceof PrimedTnt tnt) {
                if (tnt.m_32100_() > 2) continue;
                // The id leaves through the iterator before activate runs, so each fuse triggers
                // once; activate never touches ACTIVE_TNT, so the iteration stays valid.
                String payload = tnt.getPersistentData().m_128461_("CyreMexPayload"); it.remove(); if (!payload.isEmpty()) { activate(level, tnt, payload); tnt.m_146870_(); }
            } else it.remove();
        } if (ids.isEmpty()) ACTIVE_TNT.remove(level); }
        // Only the head job advances, 512 positions per tick, so fills run one after another; a
        // radius 18 job covers 37 x 19 x 37 = 26011 positions and takes 51 ticks, a radius 36 job
        // 197173 positions and 386 ticks.
        var fluidQueue = FLUIDS.get(level); if (fluidQueue != null && !fluidQueue.isEmpty()) { fluidQueue.peek().process(level, 512); if (fluidQueue.peek().done()) fluidQueue.remove(); if (fluidQueue.isEmpty()) FLUIDS.remove(level); }
        // removeIf ticks each vortex and drops it in the same pass once its age reaches 400, right
        // after its final fling.
        var list = VORTICES.get(level); if (list != null) { list.removeIf(v -> { v.tick(level); return v.age >= 400; }); if (list.isEmpty()) VORTICES.remove(level); }
    }
    private static void activate(ServerLevel level, Entity entity, String payload) {
        // Block-based effects are centred on the block the fuse stands in; the particles and the
        // push read the entity's exact position.
        BlockPos pos = entity.m_20183_();
        // The 20x variants use twice the radius of the 5x ones.
        if (payload.startsWith("water")) FLUIDS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new FluidJob(pos, payload.equals("water20") ? 36 : 18, Fluids.f_76193_));
        else if (payload.startsWith("lava")) FLUIDS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new FluidJob(pos, payload.equals("lava20") ? 28 : 14, Fluids.f_76195_));
        else if (payload.equals("splash")) {
            int radius = 24; var cur = new BlockPos.MutableBlockPos();
            // A sphere of radius 24 clipped to 12 blocks above and below, checking 49 x 25 x 49 =
            // 60025 candidate positions in one tick.
            for (int x = -radius; x <= radius; x++) for (int y = -radius / 2; y <= radius / 2; y++) for (int z = -radius; z <= radius; z++) if (x * x + y * y + z * z <= radius * radius) {
                cur.m_122178_(pos.m_123341_() + x, pos.m_123342_() + y, pos.m_123343_() + z); BlockState old = level.m_8055_(cur);
                // Only the two listed block types are replaced; everything else in the volume
                // stays as it is.
                if (old.m_60713_(Blocks.f_50083_) || old.m_60713_(Blocks.f_50084_)) level.m_7731_(cur, Blocks.f_50016_.m_49966_(), 18);
            }
            // The entity box is a cube of half-size 24, so it reaches further than the clipped
            // sphere used for blocks.
            for (var e : level.m_45976_(LivingEntity.class, new AABB(pos).m_82400_(radius))) e.m_20254_(0);
            // Eighty particles are evenly spaced on a circle; r cycles through nine steps from
            // 0.25 to 0.69, e.g. i = 8 gives r = 0.69 and a horizontal factor of 1.79.
            for (int i = 0; i < 80; i++) { double a=i*Math.PI*2/80, r=.25+(i%9)*.055; level.m_8767_(ParticleTypes.f_123769_, entity.m_20185_(), entity.m_20186_()+1, entity.m_20189_(), 0, Math.cos(a)*(1.1+r), r, Math.sin(a)*(1.1+r), 1); }
            level.m_8767_(ParticleTypes.f_123804_, entity.m_20185_(), entity.m_20186_()+2, entity.m_20189_(), 260, 18, 8, 18, .25);
        } else if (payload.equals("push")) {
            Vec3 center = entity.m_20182_();
            for (var target : level.m_45976_(LivingEntity.class, new AABB(center, center).m_82400_(26))) {
                // A target standing on the centre gets a +X direction so normalisation never
                // divides by zero.
                Vec3 d = target.m_20182_().m_82546_(center); if (d.m_82556_() < 1.0e-2) d = new Vec3(1,0,0);
                // Strength falls by 0.12 per block from 4.8 and bottoms out at 1.5 from 27.5
                // blocks on; at 10 blocks it is 3.6. The push is horizontal, so a target straight
                // above or below also gets the +X fallback.
                double strength = Math.max(1.5, 4.8 - Math.sqrt(d.m_82556_()) * .12); Vec3 h = new Vec3(d.f_82479_, 0, d.f_82481_); if (h.m_82556_() < 1.0e-2) h = new Vec3(1,0,0);
                // Velocity is replaced, not added to, with a fixed upward component of 2.
                target.m_20256_(h.m_82541_().m_82490_(strength).m_82520_(0,2,0)); target.f_19812_ = true; target.m_183634_();
            }
            level.m_8767_(ParticleTypes.f_123795_, entity.m_20185_(), entity.m_20186_()+1, entity.m_20189_(), 300, 18, 6, 18, .35);
        } else if (payload.equals("tornado")) {
            // Only a PrimedTnt can supply an owner, which the vortices then never catch or steer
            // towards.
            var list = VORTICES.computeIfAbsent(level, ignored -> new ArrayList<>()); LivingEntity ignitor = entity instanceof PrimedTnt p ? p.m_19749_() : null;
            // Three vortices start 4 blocks out at 120 degree spacing, each drifting outward at
            // 0.11 blocks per tick.
            for (int i = 0; i < 3; i++) { double a=i*Math.PI*2/3; list.add(new Vortex(entity.m_20182_().m_82520_(Math.cos(a)*4, 0, Math.sin(a)*4), new Vec3(Math.cos(a)*.11, 0, Math.sin(a)*.11), ignitor)); }
        }
    }
    // Fills replaceable blocks in the box below the center, a limited number of positions per call
    static final class FluidJob {
        /**
         * x, y, z are the cursor in the box; y only runs from -radius up to 0, so the fill never
         * rises above the centre.
         */
        final BlockPos center; final int radius; final Fluid fluid; int x,y,z;
        FluidJob(BlockPos pos, int radius, Fluid fluid) { this.center = pos.m_7949_(); this.radius = radius; this.fluid = fluid; x=y=z=-radius; }
        void process(ServerLevel level, int budget) { var cur = new BlockPos.MutableBlockPos();
            // Counters advance before the placement test, z fastest, then y, then x; the budget
            // counts visited positions, not placed blocks, so skipped positions still use it up.
            while (x <= radius && budget-- > 0) { cur.m_122178_(center.m_123341_()+x, center.m_123342_()+y, center.m_123343_()+z); if(++z>radius){z=-radius; if(++y>0){y=-radius; x++;}}
                // Only loaded positions whose state passes m_247087_ are set to the state derived
                // from the fluid.
                if(level.m_46805_(cur) && level.m_8055_(cur).m_247087_()) level.m_7731_(cur, fluid.m_76145_().m_76188_(), 18); }
        }
        /**
         * True once x has passed the last layer; process then does nothing.
         */
        boolean done() { return x > radius; }
    }
    static final class Vortex {
        /**
         * caught is a set, so an entity found again by later scans is held only once.
         */
        Vec3 pos, vel; final Entity owner; int age; final Set<LivingEntity> caught = new HashSet<>();
        Vortex(Vec3 pos, Vec3 vel, Entity owner) { this.pos=pos; this.vel=vel; this.owner=owner; }
        void tick(ServerLevel level) {
            age++;
            // Every second, steer towards the nearest living non-player target
            if (age % 20 == 0) { var nearest = level.m_45976_(LivingEntity.class, new AABB(pos,pos).m_82400_(14)).stream().filter(e -> e != owner && !(e instanceof Player) && e.m_6084_()).min(Comparator.comparingDouble(e -> e.m_20238_(pos))).orElse(null); if (nearest != null) { Vec3 toTarget = nearest.m_20182_().m_82546_(pos); if (toTarget.m_82556_() > 1.0e-2) vel = vel.m_82490_(.65).m_82549_(toTarget.m_82541_().m_82490_(.055)); } }
            pos = pos.m_82549_(vel);
            // Every second tick, non-players within 4.5 of the centre join caught and stay until
            // m_6084_ turns false or the vortex ends.
            if ((age & 1) == 0) caught.addAll(level.m_45976_(LivingEntity.class, new AABB(pos,pos).m_82400_(4.5)).stream().filter(e -> e != owner && !(e instanceof Player)).toList());
            // Each caught entity is pulled 34% of the way towards a point on a circle of radius
            // 2.1, phase-shifted by its id and rising from 1.2 to 4.06 above the centre over 45
            // ticks before dropping back; every 30 ticks m_6469_ is applied with amount 1.
            // Iterating a copy lets dead entries be removed mid-loop.
            for (var e : new ArrayList<>(caught)) { if (!e.m_6084_()) { caught.remove(e); continue; } double a=age*.38+e.m_19879_(); Vec3 target=new Vec3(pos.f_82479_+Math.cos(a)*2.1, pos.f_82480_+1.2+((age%45)*.065), pos.f_82481_+Math.sin(a)*2.1); e.m_20256_(target.m_82546_(e.m_20182_()).m_82490_(.34)); e.f_19812_=true; if (age%30==0) e.m_6469_(level.m_269111_().m_269425_(), 1); }
            // Five particles per tick, stacked 0.95 apart with radius widening from 0.55 to 1.79
            // and alternating two particle types, trace the funnel.
            for(int i=0;i<5;i++){ double a=age*.38+i*2.1,r=.55+i*.31,y=pos.f_82480_+i*.95; level.m_8767_(i%2==0?ParticleTypes.f_123762_:ParticleTypes.f_123790_,pos.f_82479_+Math.cos(a)*r,y,pos.f_82481_+Math.sin(a)*r,1,.04,.06,.04,.01);}
            // On its last tick the vortex flings everything it caught outwards
            if (age == 400) for (var e : caught) { Vec3 d = e.m_20182_().m_82546_(pos); if (d.m_82556_() < 1.0e-2) d = vel; e.m_20256_(d.m_82541_().m_82490_(2.2).m_82520_(0,1.1,0)); e.f_19812_=true; }
        }
    }
}
