/*
 * Registers a set of TNT blocks and thrown dynamite items, and runs their effects on the server.
 * Priming one of the TNT blocks spawns a primed entity tagged with its payload. The join handler
 * tracks that entity, and the level tick handler runs the payload once the fuse is nearly out;
 * thrown dynamite instead runs its payload from the projectile-impact handler. Large terrain edits
 * are queued as per-level jobs that run a bounded number of blocks per tick, one job at a time.
 * Explosions, breaks and erasures record destroyed blocks into a per-level history that the rewind
 * payloads read back, while sanctuary zones persist in saved level data and cancel natural hostile
 * spawns.
 */
package com.cyremex;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NewExplosives {
    /**
     * The three deferred registers share the tnt_ultra namespace, and their entries only take
     * effect once bootstrap hands the registers to a bus.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "tnt_ultra");
    /**
     * The supplier looks the camo block up by id when it runs, so it depends on tnt_camo already
     * existing in the block registry; the builder's m_58966_ call receives null.
     */
    static final RegistryObject<BlockEntityType<CamoTntBlockEntity>> CAMO_BLOCK_ENTITY = BLOCK_ENTITIES.register("tnt_camo",
            () -> BlockEntityType.Builder.m_155273_(CamoTntBlockEntity::new,
                    ForgeRegistries.BLOCKS.getValue(new ResourceLocation("tnt_ultra", "tnt_camo"))).m_58966_(null));
    /**
     * Filled by the item suppliers as each item is created, in registration order, which is also
     * the order creative adds them to a tab; empty until item registration has run.
     */
    private static final LinkedHashMap<String, Item> LIVE_ITEMS = new LinkedHashMap<>();
    /**
     * Pending terrain jobs per level; only the head of each queue runs on a given tick. Weak keys
     * plus the unload handler keep unloaded levels from being held here.
     */
    private static final Map<ServerLevel, ArrayDeque<TerrainJob>> JOBS = new WeakHashMap<>();
    /**
     * Destroyed blocks per level in the order they were recorded, so ticks rise from head to tail;
     * the expiry loop in tick and restoreRecent both rely on that order.
     */
    private static final Map<ServerLevel, ArrayDeque<DestroyedBlock>> HISTORY = new WeakHashMap<>();
    /**
     * Long keys of the positions currently in HISTORY for the same level; remember uses it to skip
     * an already recorded position, so every removal from HISTORY must also remove the key here.
     */
    private static final Map<ServerLevel, LongOpenHashSet> HISTORY_POSITIONS = new WeakHashMap<>();
    /**
     * UUIDs of primed TNT carrying a non-empty payload tag, added on join and dropped by tick once
     * the entity is gone or its payload has fired.
     */
    private static final Map<ServerLevel, Set<UUID>> ACTIVE_TNT = new WeakHashMap<>();
    /**
     * True only while a RestoreJob places blocks; the record paths check it so restored blocks are
     * not written back into history. It is a single flag shared by all levels.
     */
    private static boolean restoring;

    static {
        // Each id becomes a block plus its block item; the payload string picks the block class in
        // addTnt and the branch in activateTnt.
        addTnt("tnt_straight_down", "straight_down");
        addTnt("tnt_reverse_time", "reverse_time");
        addTnt("tnt_reverse_time_3m", "reverse_time_3m");
        addTnt("tnt_reverse_time_5m", "reverse_time_5m");
        addTnt("tnt_ravine", "ravine");
        addTnt("tnt_sanctuary", "sanctuary");
        addTnt("tnt_thorn_bush", "thorn_bush_tnt");
        // An empty payload selects CamoTntBlock.
        addTnt("tnt_camo", "");

        // Each id becomes a throwable item whose payload string is matched in activateDynamite.
        addDynamite("web_dynamite", "web");
        addDynamite("thorn_bush_dynamite", "thorn_bush");
        addDynamite("cactus_wall_dynamite", "cactus_wall");
        addDynamite("creeper_dynamite", "charged_creepers");
        addDynamite("starvation_dynamite", "starvation");
        addDynamite("splash_dynamite", "splash");
        addDynamite("chicken_dynamite", "chickens");
        addDynamite("explosive_chicken_dynamite", "explosive_chickens");
        addDynamite("reverse_time_dynamite", "reverse_time_10m");
        addDynamite("bouncing_betty", "bouncing_betty");
        addDynamite("snowball_dynamite", "snowball");
        addDynamite("smoke_bomb", "smoke_cloud");
        addDynamite("silent_dynamite", "silent_rainbow");
        addDynamite("decoy_dynamite", "decoy_clones");
    }

    /**
     * The one-element array carries the block from the block supplier to the item supplier. This
     * works because block registry suppliers run before item ones, so holder[0] is set when the
     * item is built. Payload ravine gives RavineTntBlock, an empty payload gives CamoTntBlock, and
     * anything else gives NewTntBlock, all with the same properties.
     */
    private static void addTnt(String id, String payload) {
        Block[] holder = new Block[1];
        BLOCKS.register(id, () -> holder[0] = payload.equals("ravine") ? new RavineTntBlock(payload, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0F)) : payload.isEmpty() ? new CamoTntBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0F)) : new NewTntBlock(payload, BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283927_).m_60978_(0.0F)));
        ITEMS.register(id, () -> {
            Item item = new NewBlockItem(holder[0], id, new Item.Properties());
            LIVE_ITEMS.put(id, item);
            return item;
        });
    }

    /**
     * Dynamite stacks are capped at 16 through m_41487_; the id serves the tooltip key and the
     * payload is what the impact handler acts on.
     */
    private static void addDynamite(String id, String payload) {
        ITEMS.register(id, () -> {
            Item item = new PayloadDynamiteItem(id, payload, new Item.Properties().m_41487_(16));
            LIVE_ITEMS.put(id, item);
            return item;
        });
    }

    /**
     * Hands the three registers to the given bus; without this call none of the blocks, items or
     * the block entity type get registered, and LIVE_ITEMS stays empty.
     */
    public static void bootstrap(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /**
     * Adds every item to each tab whose key starts with the tnt_ultra namespace and to no other
     * tab; for example, a tab tnt_ultra:main receives all of them.
     */
    public static void creative(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().m_135782_().toString().startsWith("tnt_ultra:")) {
            return;
        }
        for (Item item : LIVE_ITEMS.values()) {
            event.accept(() -> item);
        }
    }

    /**
     * TNT block whose primed entity carries its payload string; the tick handler finds the entity
     * by that tag and runs the payload in its place.
     */
    static class NewTntBlock extends TntBlock {
        final String payload;

        NewTntBlock(String payload, BlockBehaviour.Properties properties) {
            super(properties);
            this.payload = payload;
        }

        /**
         * Primes with whatever state currently stands at pos.
         */
        protected void prime(Level level, BlockPos pos, LivingEntity source) {
            prime(level, pos, source, level.m_8055_(pos));
        }

        // onCaughtFire passes its state on, so a block primed where it does not stand (a cannon
        // shot) still primes as itself.
        protected void prime(Level level, BlockPos pos, LivingEntity source, BlockState state) {
            // On the client side nothing happens; the entity and its tags are made on the server
            // only.
            if (level.f_46443_) {
                return;
            }
            // The entity is centred on the block horizontally and sits at its bottom face.
            PrimedTnt tnt = VisualPrimedTnt.create(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, source, state);
            // This tag is what the join handler checks before tracking the entity, so it must be
            // set before the entity is added a few lines down.
            tnt.getPersistentData().m_128359_("CyreMexNewPayload", payload);
            // The subclass hook runs before the entity is added, so any extra tags are already
            // present when it joins the level.
            decorate(tnt, state);
            level.m_7967_(tnt);
            level.m_6263_(null, tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        /**
         * No-op by default; RavineTntBlock overrides it to store its facing on the entity.
         */
        protected void decorate(PrimedTnt tnt, BlockState state) {
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction direction, LivingEntity igniter) {
            prime(level, pos, igniter, state);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
            // Primes only when the block is newly placed over a different block, not on a state
            // change of itself.
            if (!oldState.m_60713_(this) && level.m_276867_(pos)) {
                prime(level, pos, null);
                // The block that has just become an entity is removed from the world.
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block sourceBlock, BlockPos fromPos, boolean isMoving) {
            // A neighbour change primes the block under the same m_276867_ test that placement
            // uses.
            if (level.m_276867_(pos)) {
                prime(level, pos, null);
                level.m_7471_(pos, false);
            }
        }

        @Override
        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            // Priming by explosion passes the explosion's m_252906_ as the source and does not
            // remove the block here.
            prime(level, pos, explosion.m_252906_());
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
            ItemStack stack = player.m_21120_(hand);
            // Only flint and steel or a fire charge lights the block; any other held item falls
            // through to the parent behaviour. The block is removed and the igniter passed to
            // CyreMexMod.spendIgniter.
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                prime(level, pos, player);
                level.m_7471_(pos, false);
                CyreMexMod.spendIgniter(stack, player, hand);
                // m_19078_ receives whether this is the client side, so both sides report the
                // interaction as handled.
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, result);
        }
    }

    /**
     * Horizontal-facing TNT whose primed entity digs a ravine along the facing it was placed with.
     */
    static final class RavineTntBlock extends NewTntBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

        RavineTntBlock(String payload, BlockBehaviour.Properties properties) {
            super(payload, properties);
            // The default state faces NORTH.
            m_49959_(m_49966_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // FACING has to be in the state definition, or neither the default state nor m_5573_
            // could set it.
            super.m_7926_(builder);
            builder.m_61104_(FACING);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // The facing is taken from the placement context's m_8125_.
            return m_49966_().m_61124_(FACING, context.m_8125_());
        }

        // The ravine runs along the facing the block was placed with.
        @Override
        protected void decorate(PrimedTnt tnt, BlockState state) {
            Direction dir = state.m_61143_(FACING);
            // A horizontal facing has one zero and one ±1 step component; for example, EAST stores
            // DX 1 and DZ 0, which activateTnt reads back.
            tnt.getPersistentData().m_128405_("CyreMexRavineDX", dir.m_122429_());
            tnt.getPersistentData().m_128405_("CyreMexRavineDZ", dir.m_122431_());
        }
    }

    /**
     * A TNT without payload that looks like another block: using it with a block item copies that
     * block's look, and lit it primes as plain TNT.
     */
    static final class CamoTntBlock extends NewTntBlock implements EntityBlock {
        /**
         * Passes an empty payload, and its own prime never tags the entity, so the tick handler
         * never tracks camo TNT.
         */
        CamoTntBlock(BlockBehaviour.Properties properties) {
            super("", properties);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Every placed camo block gets a CamoTntBlockEntity, which the use handler needs
            // before it can set a mimic.
            return new CamoTntBlockEntity(pos, state);
        }

        @Override
        protected void prime(Level level, BlockPos pos, LivingEntity source, BlockState state) {
            if (!level.f_46443_) {
                // A plain PrimedTnt without the payload tag, so it goes off as ordinary TNT.
                PrimedTnt tnt = new PrimedTnt(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, source);
                level.m_7967_(tnt);
                level.m_6263_(null, tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
            // Any held block item, with the camo entity present, sets the mimic. Flint and steel
            // is not a block item, so it reaches the parent handler and primes the block.
            if (player.m_21120_(hand).m_41720_() instanceof BlockItem item && level.m_7702_(pos) instanceof CamoTntBlockEntity camo) {
                if (!level.f_46443_) {
                    // The change is made on the server only; the client still reports success
                    // below.
                    camo.setMimic(item.m_40614_().m_49966_());
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, result);
        }
    }

    /**
     * Thrown like a snowball: the projectile is a plain Snowball tagged with the payload, and the
     * impact handler reads that tag.
     */
    static final class PayloadDynamiteItem extends SnowballItem {
        final String id;
        final String payload;

        PayloadDynamiteItem(String id, String payload, Item.Properties properties) {
            super(properties);
            this.id = id;
            this.payload = payload;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // The throw sound plays on both sides, at pitch 0.85 plus 0.2 times a random float.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_, SoundSource.NEUTRAL, 0.6F, 0.85F + level.m_213780_().m_188501_() * 0.2F);
            if (!level.f_46443_) {
                Snowball projectile = new Snowball(level, player);
                // The projectile is given a stack of count one built from the held stack.
                ItemStack projectileStack = stack.m_41777_();
                projectileStack.m_41764_(1);
                projectile.m_37446_(projectileStack);
                // This tag alone marks the snowball as dynamite for the impact handler.
                projectile.getPersistentData().m_128359_("CyreMexDynamite", payload);
                projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.35F, 0.7F);
                level.m_7967_(projectile);
            }
            // Players for whom m_7500_ holds keep their stack; everyone else loses one item per
            // throw.
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> components, TooltipFlag flag) {
            // Tooltip text comes from the key item.tnt_ultra.<id>.tooltip, for example
            // item.tnt_ultra.web_dynamite.tooltip.
            components.add(Component.m_237115_("item.tnt_ultra." + id + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    static final class NewBlockItem extends BlockItem {
        final String id;

        NewBlockItem(Block block, String id, Item.Properties properties) {
            super(block, properties);
            this.id = id;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> components, TooltipFlag flag) {
            // Tooltip text comes from the key block.tnt_ultra.<id>.tooltip, for example
            // block.tnt_ultra.tnt_ravine.tooltip.
            components.add(Component.m_237115_("block.tnt_ultra." + id + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    @SubscribeEvent
    public static void impact(ProjectileImpactEvent event) {
        // Only snowballs in a server level are handled; other projectiles and client-side events
        // pass through untouched.
        if (!(event.getProjectile() instanceof Snowball projectile) || !(projectile.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String dynamite = projectile.getPersistentData().m_128461_("CyreMexDynamite");
        // An empty tag means an ordinary snowball. The used flag stops a second impact event for
        // the same projectile from running the payload twice before it is removed.
        if (dynamite.isEmpty() || projectile.getPersistentData().m_128471_("CyreMexDynamiteUsed")) {
            return;
        }
        projectile.getPersistentData().m_128379_("CyreMexDynamiteUsed", true);
        // Payloads centre on the block containing the hit location.
        Vec3 hit = event.getRayTraceResult().m_82450_();
        activateDynamite(level, projectile, dynamite, BlockPos.m_274561_(hit.f_82479_, hit.f_82480_, hit.f_82481_));
        projectile.m_146870_();
        // Cancelling the event stops the normal snowball impact from also running.
        event.setCanceled(true);
    }

    /**
     * Dispatches on the payload string. Unknown strings do nothing except play the closing sound.
     * Most branches fall through to that sound, but bouncing_betty and silent_rainbow return
     * before it.
     */
    private static void activateDynamite(ServerLevel level, Snowball projectile, String type, BlockPos pos) {
        if (type.equals("base")) {
            level.m_254849_(projectile, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(), 7.5F, Level.ExplosionInteraction.TNT);
        } else if (type.equals("web")) {
            Block web = block("cobweb");
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int x = -8; x <= 8; x++) {
                for (int y = -5; y <= 5; y++) {
                    for (int z = -8; z <= 8; z++) {
                        // Fills an ellipsoid where the vertical offset counts double. For example,
                        // at y = 5 the term is 50, so only columns with x*x + z*z <= 14 qualify;
                        // the y loop stops at ±5 regardless.
                        if (x * x + z * z + y * y * 2 <= 64) {
                            cursor.m_122178_(pos.m_123341_() + x, pos.m_123342_() + y, pos.m_123343_() + z);
                            // Only positions passing m_60795_ get a web, and a random draw from
                            // the level's source thins them further.
                            if (level.m_8055_(cursor).m_60795_() && level.f_46441_.m_188503_(4) == 0) {
                                level.m_7731_(cursor, web.m_49966_(), 3);
                            }
                        }
                    }
                }
            }
            level.m_8767_(ParticleTypes.f_123755_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 180, 7.0D, 4.0D, 7.0D, 0.03D);
        } else if (type.equals("thorn_bush")) {
            BlockState thorns = block("sweet_berry_bush").m_49966_().m_61124_(SweetBerryBushBlock.f_57244_, 3);
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    // Covers a circle of radius 5, with a random draw skipping some columns.
                    if (x * x + z * z <= 25 && level.f_46441_.m_188503_(3) != 0) {
                        BlockPos ground = findThornGround(level, pos.m_123341_() + x, pos.m_123342_(), pos.m_123343_() + z);
                        if (ground != null) {
                            String groundId = blockId(level.m_8055_(ground));
                            // Ground other than dirt or grass block is turned into dirt before the
                            // bush goes on top.
                            if (!groundId.equals("minecraft:dirt") && !groundId.equals("minecraft:grass_block")) {
                                level.m_7731_(ground, block("dirt").m_49966_(), 3);
                            }
                            BlockPos above = ground.m_7494_();
                            if (thornCover(level.m_8055_(above)) || level.m_8055_(above).m_60795_()) {
                                level.m_7731_(above, thorns, 3);
                            }
                        }
                    }
                }
            }
            level.m_8767_(ParticleTypes.f_123746_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 140, 5.0D, 2.0D, 5.0D, 0.05D);
        } else if (type.equals("cactus_wall")) {
            // The wall is built across the throw direction, staggered every other block.
            Vec3 motion = projectile.m_20184_();
            // True when the throw moves more along z than along x; the offsets then run along x,
            // so the wall spans across the throw. A tie builds the wall along z.
            boolean northSouth = Math.abs(motion.f_82479_) < Math.abs(motion.f_82481_);
            Block sand = block("sand");
            Block cactus = block("cactus");
            for (int offset = -3; offset <= 3; offset++) {
                // Offsets -3 to 3 give staggers 0,1,0,1,0,1,0, so alternate columns sit one block
                // further along the throw axis.
                int stagger = (offset + 3) & 1;
                // Each column puts sand one block below the hit block and stacks three cactus
                // blocks on top of it.
                BlockPos base = pos.m_7918_(northSouth ? offset : stagger, -1, northSouth ? stagger : offset);
                level.m_7731_(base, sand.m_49966_(), 3);
                for (int height = 1; height <= 3; height++) {
                    level.m_7731_(base.m_7918_(0, height, 0), cactus.m_49966_(), 3);
                }
            }
            level.m_8767_(ParticleTypes.f_123746_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.5D, pos.m_123343_() + 0.5D, 100, 4.0D, 2.0D, 4.0D, 0.02D);
        } else if (type.equals("charged_creepers")) {
            for (int i = 0; i < 3; i++) {
                // Three creepers are spaced 120 degrees apart on a ring of radius 2 around the
                // block centre; if the creeper type is missing from the registry, none spawn.
                EntityType<?> creeperType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "creeper"));
                Entity spawned = creeperType == null ? null : creeperType.m_20615_(level);
                if (spawned instanceof Creeper creeper) {
                    double angle = Math.PI * 2.0D * i / 3.0D;
                    creeper.m_6034_(pos.m_123341_() + 0.5D + Math.cos(angle) * 2.0D, pos.m_123342_() + 0.2D, pos.m_123343_() + 0.5D + Math.sin(angle) * 2.0D);
                    // The powered flag is set by saving the creeper to a tag, setting powered to
                    // true and loading the tag back, all before the creeper is added.
                    CompoundTag data = new CompoundTag();
                    creeper.m_7380_(data);
                    data.m_128379_("powered", true);
                    creeper.m_7378_(data);
                    level.m_7967_(creeper);
                }
            }
            level.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 80, 3.0D, 2.0D, 3.0D, 0.04D);
        } else if (type.equals("starvation")) {
            // Every player inside a box reaching 12 blocks out from the hit block has both values
            // on its m_36324_ set to zero.
            for (Player p : level.m_45976_(Player.class, new AABB(pos).m_82400_(12.0D))) {
                p.m_36324_().m_38705_(0);
                p.m_36324_().m_38717_(0.0F);
            }
            level.m_8767_(ParticleTypes.f_123746_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 120, 9.0D, 3.0D, 9.0D, 0.04D);
        } else if (type.equals("splash")) {
            // Uses radius 12 around the hit block.
            extinguish(level, pos, 12);
            level.m_8767_(ParticleTypes.f_123804_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 180, 10.0D, 4.0D, 10.0D, 0.18D);
        } else if (type.equals("chickens") || type.equals("explosive_chickens")) {
            spawnChickens(level, pos, type.equals("explosive_chickens"));
        } else if (type.equals("reverse_time_10m")) {
            // Reaches back 12000 ticks, the same span tick keeps history for, but only 20 blocks
            // out.
            restoreRecent(level, pos, 20, level.m_46467_() - 12000L);
            level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 180, 12.0D, 6.0D, 12.0D, 0.06D);
        } else if (type.equals("bouncing_betty")) {
            // Long fuse; the tick handler springs it when something comes close.
            LivingEntity owner = projectile.m_19749_() instanceof LivingEntity living ? living : null;
            PrimedTnt tnt = new PrimedTnt(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.15D, pos.m_123343_() + 0.5D, owner);
            tnt.m_32085_(12000);
            // The payload tag makes the join handler track the mine, which is how tick gets to
            // check it for nearby entities.
            tnt.getPersistentData().m_128359_("CyreMexNewPayload", "bouncing_betty");
            level.m_7967_(tnt);
            // Skips the closing sound.
            return;
        } else if (type.equals("snowball")) {
            // A radius-26 SnowJob joins the level's queue and runs over later ticks, after any
            // jobs already queued.
            JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new SnowJob(pos, 26));
            level.m_8767_(ParticleTypes.f_175821_, pos.m_123341_() + 0.5D, pos.m_123342_() + 2.0D, pos.m_123343_() + 0.5D, 150, 14.0D, 5.0D, 14.0D, 0.04D);
        } else if (type.equals("smoke_cloud")) {
            SmokeCloudBehavior.deploy(level, pos);
        } else if (type.equals("silent_rainbow")) {
            placeSilentRainbow(level, pos, projectile.m_20184_());
            // Returns early, so no closing sound plays.
            return;
        } else if (type.equals("decoy_clones") && projectile.m_19749_() instanceof Player thrower) {
            DecoyDynamiteBehavior.deploy(level, pos, thrower);
        }
        level.m_6263_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, SoundEvents.f_12511_, SoundSource.BLOCKS, 1.2F, 1.1F);
    }

    private static void spawnChickens(ServerLevel level, BlockPos pos, boolean explosive) {
        EntityType<?> chickenType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "chicken"));
        // Spawns three chickens 120 degrees apart on a ring of radius 1.5. Each is tagged
        // CyreMexChicken, plus CyreMexExplosiveChicken for the explosive variant, before it is
        // added.
        for (int i = 0; i < 3; i++) {
            Entity entity = chickenType == null ? null : chickenType.m_20615_(level);
            if (entity instanceof Chicken chicken) {
                double angle = Math.PI * 2.0D * i / 3.0D;
                chicken.m_6034_(pos.m_123341_() + 0.5D + Math.cos(angle) * 1.5D, pos.m_123342_() + 0.2D, pos.m_123343_() + 0.5D + Math.sin(angle) * 1.5D);
                chicken.getPersistentData().m_128379_("CyreMexChicken", true);
                if (explosive) {
                    chicken.getPersistentData().m_128379_("CyreMexExplosiveChicken", true);
                }
                level.m_7967_(chicken);
            }
        }
    }

    /**
     * Clears two kinds of block inside a sphere of the given radius, with y limited to half the
     * radius, then calls m_20254_(0) on every living entity in a box reaching radius blocks out.
     * With radius 12, y runs from -6 to 6, and offset (10, 6, 0) gives 136 <= 144, so it is
     * checked.
     */
    private static void extinguish(ServerLevel level, BlockPos pos, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int squared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius / 2; y <= radius / 2; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z <= squared) {
                        cursor.m_122178_(pos.m_123341_() + x, pos.m_123342_() + y, pos.m_123343_() + z);
                        BlockState state = level.m_8055_(cursor);
                        if (state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)) {
                            // Uses flag 18, the same flag erase and the jobs use when they clear
                            // blocks.
                            level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                        }
                    }
                }
            }
        }
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, new AABB(pos).m_82400_(radius))) {
            entity.m_20254_(0);
        }
    }

    /**
     * Plants the same way as the thorn_bush dynamite, but with a caller-given radius (11 for the
     * TNT), a different random draw, and placement only where thornCover accepts the spot above
     * the ground.
     */
    private static void plantThorns(ServerLevel level, BlockPos center, int radius) {
        BlockState thorns = block("sweet_berry_bush").m_49966_().m_61124_(SweetBerryBushBlock.f_57244_, 3);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z <= radius * radius && level.f_46441_.m_188503_(4) != 0) {
                    BlockPos ground = findThornGround(level, center.m_123341_() + x, center.m_123342_(), center.m_123343_() + z);
                    if (ground != null) {
                        String groundId = blockId(level.m_8055_(ground));
                        if (!groundId.equals("minecraft:dirt") && !groundId.equals("minecraft:grass_block")) {
                            level.m_7731_(ground, block("dirt").m_49966_(), 3);
                        }
                        BlockPos above = ground.m_7494_();
                        if (thornCover(level.m_8055_(above))) {
                            level.m_7731_(above, thorns, 3);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up a vanilla block by its path; an unknown id falls back to Blocks.f_50016_, the block
     * erase writes to clear a position.
     */
    private static Block block(String id) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", id));
        return block == null ? Blocks.f_50016_ : block;
    }

    /**
     * Returns an empty string when the block has no registry key; callers only compare the result
     * with fixed ids, so such blocks match none of them.
     */
    private static String blockId(BlockState state) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key == null ? "" : key.toString();
    }

    /**
     * Blocks that a bush may replace and that findThornGround looks past: anything passing
     * m_60795_, plus snow and low plants.
     */
    private static boolean thornCover(BlockState state) {
        String id = blockId(state);
        return state.m_60795_() || id.equals("minecraft:snow") || id.equals("minecraft:powder_snow") || id.equals("minecraft:short_grass") || id.equals("minecraft:tall_grass") || id.equals("minecraft:fern") || id.equals("minecraft:large_fern") || id.equals("minecraft:dead_bush");
    }

    /**
     * Plantable ground for the bushes; the planting code still turns anything other than dirt or
     * grass block into dirt.
     */
    private static boolean thornGround(BlockState state) {
        String id = blockId(state);
        return id.equals("minecraft:dirt") || id.equals("minecraft:grass_block") || id.equals("minecraft:coarse_dirt") || id.equals("minecraft:podzol") || id.equals("minecraft:rooted_dirt") || id.equals("minecraft:mycelium") || id.equals("minecraft:mud") || id.equals("minecraft:gravel") || id.equals("minecraft:sand") || id.equals("minecraft:red_sand") || id.equals("minecraft:snow_block");
    }

    // Scans downward through cover blocks; the first solid block must be plantable ground.
    private static BlockPos findThornGround(ServerLevel level, int x, int startY, int z) {
        // Checks from 5 above down to 10 below startY, at most 16 positions, and never below one
        // above the level's minimum; for example, startY 64 scans from 69 down to 54.
        for (int y = startY + 5; y >= Math.max(level.m_141937_() + 1, startY - 10); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (thornCover(state)) {
                continue;
            }
            // A solid block that is not ground ends the search with null instead of scanning
            // further down.
            return thornGround(state) ? pos : null;
        }
        return null;
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        // Skipped during a restore, so blocks being rewound are not recorded as destroyed.
        if (restoring || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Records each affected position's current state; remember drops any that pass m_60795_.
        for (BlockPos pos : event.getAffectedBlocks()) {
            remember(level, pos, level.m_8055_(pos));
        }
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent event) {
        if (restoring || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Uses the state carried by the event rather than reading the level.
        remember(level, event.getPos(), event.getState());
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        // Tracks only primed TNT with a non-empty payload tag; plain TNT and camo TNT are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof PrimedTnt tnt) || tnt.getPersistentData().m_128461_("CyreMexNewPayload").isEmpty()) {
            return;
        }
        ACTIVE_TNT.computeIfAbsent(level, ignored -> new HashSet<>()).add(tnt.m_20148_());
    }

    @SubscribeEvent
    public static void unloaded(LevelEvent.Unload event) {
        // Clears all four per-level maps for the unloading level, so its queued jobs and history
        // are dropped with it.
        if (event.getLevel() instanceof ServerLevel level) {
            ACTIVE_TNT.remove(level);
            JOBS.remove(level);
            HISTORY.remove(level);
            HISTORY_POSITIONS.remove(level);
        }
    }

    // Natural hostile spawns inside a sanctuary are cancelled; commands, eggs and dispensers still work.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hostileSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof Enemy)) {
            return;
        }
        MobSpawnType type = event.getSpawnType();
        if (type == MobSpawnType.COMMAND || type == MobSpawnType.SPAWN_EGG || type == MobSpawnType.DISPENSER) {
            return;
        }
        // SanctuaryData.get is read on every spawn that reaches this check, and a spawn on a
        // zone's edge counts as inside.
        if (SanctuaryData.get(level).contains(event.getX(), event.getY(), event.getZ())) {
            event.setSpawnCancelled(true);
        }
    }

    // Keeps only the first destruction per position; oldest entries are dropped past the cap.
    private static void remember(ServerLevel level, BlockPos pos, BlockState state) {
        // States passing m_60795_ are not recorded, so empty positions are never brought back.
        if (state.m_60795_()) {
            return;
        }
        ArrayDeque<DestroyedBlock> queue = HISTORY.computeIfAbsent(level, ignored -> new ArrayDeque<>());
        LongOpenHashSet positions = HISTORY_POSITIONS.computeIfAbsent(level, ignored -> new LongOpenHashSet());
        // add returns false when the key is already present, which keeps the oldest recorded state
        // for a position until it expires or is restored.
        if (!positions.add(pos.m_121878_())) {
            return;
        }
        // Before appending, the oldest entries and their keys are removed until fewer than
        // 2,000,000 remain, so the size never exceeds that cap.
        while (queue.size() >= 2_000_000) {
            positions.remove(queue.removeFirst().pos.m_121878_());
        }
        // The tick stored here is what orders the deque for the expiry loop and restoreRecent.
        queue.addLast(new DestroyedBlock(pos.m_7949_(), state, level.m_46467_()));
    }

    /**
     * Called before a block is replaced; the block still in place is what a rewind brings back.
     */
    public static void recordGeneralChange(ServerLevel level, BlockPos pos, BlockState state) {
        if (!restoring) {
            remember(level, pos, level.m_8055_(pos));
        }
    }

    /**
     * Called before a block is removed, with the block that is still there.
     */
    public static void recordFireCandidate(ServerLevel level, BlockPos pos, BlockState previous) {
        if (!restoring) {
            remember(level, pos, previous);
        }
    }

    /**
     * Lays a path of wool, 0 to 11 blocks out from the origin along the throw's dominant horizontal
     * axis, on the highest free spot of each column that rests on a block.
     */
    private static void placeSilentRainbow(ServerLevel level, BlockPos origin, Vec3 direction) {
        String[] rainbow = new String[] { "red_wool", "orange_wool", "yellow_wool", "lime_wool" };
        // The dominant horizontal axis of the throw picks the step. A tie goes to x, and zero
        // counts as positive; for example, motion (-0.3, y, 0.8) gives dx 0 and dz 1.
        int dx = Math.abs(direction.f_82479_) >= Math.abs(direction.f_82481_) ? (direction.f_82479_ >= 0.0 ? 1 : -1) : 0;
        int dz = dx == 0 ? (direction.f_82481_ >= 0.0 ? 1 : -1) : 0;
        for (int d = 0; d < 12; d++) {
            BlockPos foundation = null;
            // Each column is scanned from 2 above to 9 below the origin, but no lower than one
            // above the level minimum. The scan stops at the first spot that passes m_60795_ or
            // m_247087_ and has a block below it that fails m_60795_.
            for (int y = origin.m_123342_() + 2; y >= Math.max(level.m_141937_() + 1, origin.m_123342_() - 9); y--) {
                BlockPos candidate = new BlockPos(origin.m_123341_() + dx * d, y, origin.m_123343_() + dz * d);
                BlockState state = level.m_8055_(candidate);
                if ((state.m_60795_() || state.m_247087_()) && !level.m_8055_(candidate.m_7495_()).m_60795_()) {
                    foundation = candidate;
                    break;
                }
            }
            if (foundation != null) {
                // Colours cycle every four steps; for example, step 5 uses rainbow[1], orange
                // wool. Columns without a suitable spot are skipped.
                level.m_7731_(foundation, block(rainbow[d % 4]).m_49966_(), 3);
            }
        }
    }

    /**
     * Package-level entry to remember for other classes; unlike the public record methods, it does
     * not check restoring.
     */
    static void recordDestroyed(ServerLevel level, BlockPos pos, BlockState state) {
        remember(level, pos, state);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Runs once per tick, at the END phase, and only for server levels.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        long now = level.m_46467_();
        ArrayDeque<DestroyedBlock> queue = HISTORY.get(level);
        if (queue != null) {
            LongOpenHashSet positions = HISTORY_POSITIONS.get(level);
            // Entries older than 12000 ticks expire from the head. For example, an entry recorded
            // at tick 1000 survives at tick 13000 (difference 12000) and is dropped at 13001.
            // Because ticks rise along the deque, the loop can stop at the first young entry.
            while (!queue.isEmpty() && now - queue.peekFirst().tick > 12000L) {
                DestroyedBlock removed = queue.removeFirst();
                if (positions != null) {
                    positions.remove(removed.pos.m_121878_());
                }
            }
            // An emptied history drops both maps for the level; the next remember recreates them.
            if (queue.isEmpty()) {
                HISTORY.remove(level);
                HISTORY_POSITIONS.remove(level);
            }
        }

        Set<UUID> active = ACTIVE_TNT.get(level);
        if (active != null) {
            // A copy is walked, since a payload's blast can chain-prime TNT that joins the set.
            for (UUID id : List.copyOf(active)) {
                Entity entity = level.m_8791_(id);
                // Entities that this level no longer finds by UUID are untracked.
                if (!(entity instanceof PrimedTnt tnt)) {
                    active.remove(id);
                    continue;
                }
                String payload = tnt.getPersistentData().m_128461_("CyreMexNewPayload");
                if (payload.equals("bouncing_betty") && !tnt.getPersistentData().m_128471_("CyreMexBettyTriggered")) {
                    // Checked every fourth entity tick: any living entity within 4 blocks of the
                    // TNT's box springs the mine, giving it an upward push of 0.46 and a 12-tick
                    // fuse.
                    if (tnt.f_19797_ % 4 == 0 && !level.m_45976_(LivingEntity.class, tnt.m_20191_().m_82400_(4.0D)).isEmpty()) {
                        tnt.getPersistentData().m_128379_("CyreMexBettyTriggered", true);
                        tnt.m_20256_(new Vec3(0.0D, 0.46D, 0.0D));
                        tnt.m_32085_(12);
                    }
                    // An untriggered mine is never passed to the fuse check below.
                    continue;
                }
                // The payload runs once two or fewer fuse ticks remain; until then the TNT stays
                // tracked.
                if (tnt.m_32100_() > 2) {
                    continue;
                }
                active.remove(id);
                if (payload.isEmpty()) {
                    continue;
                }
                // activateTnt runs before the entity is removed, because it reads the entity's
                // position and tags.
                activateTnt(level, tnt, payload);
                tnt.m_146870_();
            }
            if (active.isEmpty()) {
                ACTIVE_TNT.remove(level);
            }
        }

        // Only the first queued job runs, with a per-tick block budget depending on its kind.
        ArrayDeque<TerrainJob> jobs = JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        TerrainJob job = jobs.peekFirst();
        // Budgets are 1200 blocks per tick for restores, 900 for straight-down shafts, and 600 for
        // ravine and snow jobs.
        job.process(level, job instanceof RestoreJob ? 1200 : (job instanceof StraightDownJob ? 900 : 600));
        // A job that is not done stays at the head and resumes from its saved counters on the next
        // tick.
        if (job.done()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            JOBS.remove(level);
        }
    }

    private static void activateTnt(ServerLevel level, PrimedTnt tnt, String payload) {
        // Runs the payload at the entity's block position; terrain payloads only queue a job, so
        // the digging happens over later ticks.
        BlockPos pos = tnt.m_20183_();
        if (payload.equals("straight_down")) {
            JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new StraightDownJob(pos));
        } else if (payload.equals("ravine")) {
            int dx = tnt.getPersistentData().m_128451_("CyreMexRavineDX");
            int dz = tnt.getPersistentData().m_128451_("CyreMexRavineDZ");
            // Both components read as zero when the tags are missing, and the ravine then runs
            // along +z.
            if (dx == 0 && dz == 0) {
                dz = 1;
            }
            JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new RavineJob(pos, dx, dz));
        } else if (payload.equals("reverse_time")) {
            // Rewinds trade reach for span: 72 blocks for 1200 ticks, 112 for 3600, and 144 for
            // 6000.
            restoreRecent(level, pos, 72, level.m_46467_() - 1200L);
        } else if (payload.equals("reverse_time_3m")) {
            restoreRecent(level, pos, 112, level.m_46467_() - 3600L);
        } else if (payload.equals("reverse_time_5m")) {
            restoreRecent(level, pos, 144, level.m_46467_() - 6000L);
        } else if (payload.equals("sanctuary")) {
            createSanctuary(level, pos);
        } else if (payload.equals("thorn_bush_tnt")) {
            plantThorns(level, pos, 11);
        } else if (payload.equals("bouncing_betty")) {
            // The mine's blast has power 5, with the TNT entity as its source.
            level.m_254849_(tnt, tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_(), 5.0F, Level.ExplosionInteraction.TNT);
        }

        // Every payload ends with these particles and this sound, including payloads that did
        // nothing above; only the exact payload reverse_time gets the other particle and the
        // higher pitch.
        level.m_8767_(payload.equals("reverse_time") ? ParticleTypes.f_123748_ : ParticleTypes.f_123813_, tnt.m_20185_(), tnt.m_20186_() + 1.0D, tnt.m_20189_(), 260, 10.0D, 6.0D, 10.0D, 0.08D);
        level.m_6263_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, SoundEvents.f_12511_, SoundSource.BLOCKS, 2.4F, payload.equals("reverse_time") ? 1.65F : 0.65F);
    }

    private static void createSanctuary(ServerLevel level, BlockPos pos) {
        // The zone is saved before the one-off clear below; spawns inside it are then blocked by
        // hostileSpawn.
        SanctuaryData.get(level).add(pos, 32);
        AABB area = new AABB(pos).m_82400_(32.0D);
        for (LivingEntity living : level.m_45976_(LivingEntity.class, area)) {
            // The box only gathers candidates; the distance test keeps those within 32 blocks of
            // the block centre, since 1024 is 32 squared.
            if (living instanceof Enemy && living.m_20238_(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D)) <= 1024.0D) {
                living.m_146870_();
            }
        }
        // Places 160 particles on a ring of radius 31.5, their heights stepping by 0.32 through
        // nine levels, from 0.3 to 2.86 above the block.
        for (int i = 0; i < 160; i++) {
            double angle = Math.PI * 2.0D * i / 160.0D;
            double ring = 31.5D;
            double y = pos.m_123342_() + 0.3D + (i % 9) * 0.32D;
            level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5D + Math.cos(angle) * ring, y, pos.m_123343_() + 0.5D + Math.sin(angle) * ring, 1, 0.02D, 0.03D, 0.02D, 0.01D);
        }
    }

    // Walks history newest first and takes every block within the radius destroyed since earliestTick.
    private static void restoreRecent(ServerLevel level, BlockPos pos, int radius, long earliestTick) {
        ArrayDeque<DestroyedBlock> queue = HISTORY.get(level);
        if (queue == null) {
            return;
        }
        List<DestroyedBlock> selected = new ArrayList<>();
        // Walking from the tail means newest first. Once an entry is older than earliestTick,
        // every entry before it is older too, so the loop stops there.
        for (Iterator<DestroyedBlock> iterator = queue.descendingIterator(); iterator.hasNext();) {
            DestroyedBlock block = iterator.next();
            if (block.tick < earliestTick) {
                break;
            }
            long dx = block.pos.m_123341_() - pos.m_123341_();
            long dy = block.pos.m_123342_() - pos.m_123342_();
            long dz = block.pos.m_123343_() - pos.m_123343_();
            // Distances are squared in long. For example, radius 72 with offsets 50, 30 and 40
            // gives 5000 <= 5184, so that block is taken.
            if (dx * dx + dy * dy + dz * dz > (long) radius * radius) {
                continue;
            }
            selected.add(block);
            // Taken entries leave both the history and the position set, so the same position can
            // be recorded again after it is restored.
            iterator.remove();
            LongOpenHashSet positions = HISTORY_POSITIONS.get(level);
            if (positions != null) {
                positions.remove(block.pos.m_121878_());
            }
        }
        if (!selected.isEmpty()) {
            // Selected blocks are in newest-first order, and the restore job places them in that
            // order over later ticks.
            JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>()).add(new RestoreJob(selected));
        }
    }

    /**
     * Leaves alone positions at or below the level minimum, positions passing m_60795_, and blocks
     * whose m_60800_ is negative.
     */
    private static boolean removable(ServerLevel level, BlockPos pos) {
        if (pos.m_123342_() <= level.m_141937_()) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60800_(level, pos) >= 0.0F;
    }

    private static void erase(ServerLevel level, BlockPos pos) {
        if (!removable(level, pos)) {
            return;
        }
        // Records the current state before clearing it, so terrain dug by the jobs can be rewound.
        remember(level, pos, level.m_8055_(pos));
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
    }

    /**
     * A resumable piece of terrain work: process does at most budget steps and keeps its own
     * cursor, and done tells tick when to drop the job.
     */
    interface TerrainJob {
        void process(ServerLevel level, int budget);

        boolean done();
    }

    static final class StraightDownJob implements TerrainJob {
        final BlockPos center;
        int y;
        int x = -7;
        int z = -7;
        /**
         * Sentinel meaning the stop depth has not been computed yet; the first process call works
         * it out, when the level is available.
         */
        int stopY = Integer.MIN_VALUE;
        boolean finished;

        StraightDownJob(BlockPos center) {
            this.center = center.m_7949_();
            y = center.m_123342_();
        }

        @Override
        public void process(ServerLevel level, int budget) {
            if (stopY == Integer.MIN_VALUE) {
                int bottom = level.m_141937_() + 3;
                // The shaft goes down a third of the distance to three above the minimum, but at
                // least one layer. For example, minimum -64 and centre y 70 give (70 - (-61)) / 3
                // = 43, so stopY is 27 and layers 70 down to 28 are cleared.
                int fromTop = Math.max(1, (center.m_123342_() - bottom) / 3);
                stopY = center.m_123342_() - fromTop;
            }
            // Each step visits one cell of a 15 by 15 layer, so a 900 budget covers four layers
            // per tick; the cursor fields keep the place between ticks.
            while (y > stopY && budget-- > 0) {
                // A position hash roughens the shaft's edge.
                int jitter = ((y * 31 + x * 17 + z * 13) & 3) == 0 ? 1 : 0;
                // Cuts a radius-7 circle, widened to 57 on jittered cells; for example, x 7 and z
                // 2 give 53, which is erased only where the hash hits.
                if (x * x + z * z <= 49 + jitter * 8) {
                    erase(level, new BlockPos(center.m_123341_() + x, y, center.m_123343_() + z));
                }
                z++;
                if (z > 7) {
                    z = -7;
                    x++;
                    if (x > 7) {
                        x = -7;
                        y--;
                    }
                }
            }
            if (y <= stopY) {
                finished = true;
            }
        }

        @Override
        public boolean done() {
            return finished;
        }
    }

    static final class RavineJob implements TerrainJob {
        final BlockPos center;
        final double dx;
        final double dz;
        /**
         * Counters: step runs from -12 to 84 along the axis, depth from 0 to 54 below the centre,
         * and cross from -7 to 7 sideways. cross changes fastest and step slowest.
         */
        int step = -12;
        int depth;
        int cross = -7;

        RavineJob(BlockPos center, int dx, int dz) {
            this.center = center.m_7949_();
            this.dx = dx;
            this.dz = dz;
        }

        @Override
        public void process(ServerLevel level, int budget) {
            // The full job is 97 steps × 55 depths × 15 cross positions = 80025 iterations, about
            // 134 ticks at 600 per tick.
            while (step <= 84 && budget-- > 0) {
                // Two sine waves shift the centre line along the perpendicular (-dz, dx), so the
                // ravine winds from side to side.
                double waver = Math.sin(step * 0.23D) * 2.4D + Math.sin(step * 0.071D) * 3.2D;
                double px = center.m_123341_() + dx * step - dz * waver;
                double pz = center.m_123343_() + dz * step + dx * waver;
                // The width narrows with depth: 6 for depths 0 to 12, 5 from 13, 4 from 26, 3 from
                // 39, and 2 for 52 to 54. Cross positions outside the width still consume budget.
                int width = Math.max(2, 6 - depth / 13);
                if (Math.abs(cross) <= width) {
                    erase(level, new BlockPos((int) Math.floor(px - dz * cross), center.m_123342_() - depth, (int) Math.floor(pz + dx * cross)));
                }
                cross++;
                if (cross > 7) {
                    cross = -7;
                    depth++;
                    if (depth > 54) {
                        depth = 0;
                        step++;
                    }
                }
            }
        }

        @Override
        public boolean done() {
            return step > 84;
        }
    }

    static final class SnowJob implements TerrainJob {
        final BlockPos center;
        final int radius;
        int x;
        int z;

        SnowJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            x = -radius;
            z = -radius;
        }

        @Override
        public void process(ServerLevel level, int budget) {
            // The cursor moves before the circle test, so skipped corner cells still cost budget;
            // radius 26 means 53 × 53 = 2809 cells, or five ticks at 600.
            while (x <= radius && budget-- > 0) {
                int xx = x;
                int zz = z;
                z++;
                if (z > radius) {
                    z = -radius;
                    x++;
                }
                if (xx * xx + zz * zz > radius * radius) {
                    continue;
                }
                int worldX = center.m_123341_() + xx;
                int worldZ = center.m_123343_() + zz;
                // The ground is the block just below the m_6924_ height for MOTION_BLOCKING in
                // this column.
                int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
                BlockPos ground = new BlockPos(worldX, surface - 1, worldZ);
                BlockPos above = ground.m_7494_();
                BlockState groundState = level.m_8055_(ground);
                // One kind of ground block is swapped for another. Otherwise, an empty spot above
                // that passes m_60710_ gets one of two states, chosen by comparing a random float
                // against 0.36.
                if (groundState.m_60713_(Blocks.f_49990_)) {
                    level.m_7731_(ground, Blocks.f_50126_.m_49966_(), 18);
                } else if (level.m_8055_(above).m_60795_() && Blocks.f_50125_.m_49966_().m_60710_(level, above)) {
                    level.m_7731_(above, level.f_46441_.m_188501_() < 0.36F ? Blocks.f_50127_.m_49966_() : Blocks.f_50125_.m_49966_(), 18);
                }
                // The same two block kinds that extinguish clears are removed from the ground
                // position, judged by groundState as read before any change in this step.
                if (groundState.m_60713_(Blocks.f_50083_) || groundState.m_60713_(Blocks.f_50084_)) {
                    level.m_7731_(ground, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }

        @Override
        public boolean done() {
            return x > radius;
        }
    }

    static final class RestoreJob implements TerrainJob {
        final List<DestroyedBlock> blocks;
        int index;

        /**
         * Holds the list as given; restoreRecent builds a fresh list for each job.
         */
        RestoreJob(List<DestroyedBlock> blocks) {
            this.blocks = blocks;
        }

        // Only air or replaceable blocks are overwritten; the flag keeps these placements out of history.
        @Override
        public void process(ServerLevel level, int budget) {
            restoring = true;
            try {
                while (index < blocks.size() && budget-- > 0) {
                    DestroyedBlock stored = blocks.get(index++);
                    BlockState current = level.m_8055_(stored.pos);
                    // Anything else now standing at the position, such as a block placed since, is
                    // left in place, and that stored entry is not retried.
                    if (current.m_60795_() || current.m_247087_()) {
                        level.m_7731_(stored.pos, stored.state, 3);
                    }
                }
            } finally {
                // The finally block clears the flag even if a placement throws; otherwise every
                // later change would go unrecorded.
                restoring = false;
            }
        }

        @Override
        public boolean done() {
            return index >= blocks.size();
        }
    }

    /**
     * One recorded destruction: the position, the state to put back, and the level tick at
     * recording.
     */
    static final class DestroyedBlock {
        final BlockPos pos;
        final BlockState state;
        final long tick;

        DestroyedBlock(BlockPos pos, BlockState state, long tick) {
            this.pos = pos;
            this.state = state;
            this.tick = tick;
        }
    }

    /**
     * Centre block coordinates and radius of one sanctuary sphere, as stored in the saved data.
     */
    static final class SanctuaryZone {
        final int x;
        final int y;
        final int z;
        final int radius;

        SanctuaryZone(int x, int y, int z, int radius) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.radius = radius;
        }
    }

    static final class SanctuaryData extends SavedData {
        private static final String NAME = "tnt_ultra_sanctuaries";
        final List<SanctuaryZone> zones = new ArrayList<>();

        static SanctuaryData get(ServerLevel level) {
            // Passes load, the no-argument constructor and NAME to the level's data storage, so
            // each level keeps its own zone list.
            return level.m_8895_().m_164861_(SanctuaryData::load, SanctuaryData::new, NAME);
        }

        static SanctuaryData load(CompoundTag tag) {
            SanctuaryData data = new SanctuaryData();
            // Reads the Zones list of compound tags (NBT type 10); the keys must match those
            // m_7176_ writes.
            ListTag list = tag.m_128437_("Zones", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag zone = list.m_128728_(i);
                data.zones.add(new SanctuaryZone(zone.m_128451_("X"), zone.m_128451_("Y"), zone.m_128451_("Z"), zone.m_128451_("Radius")));
            }
            return data;
        }

        void add(BlockPos pos, int radius) {
            zones.add(new SanctuaryZone(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), radius));
            m_77762_();
        }

        /**
         * A point is inside when its squared distance to any zone centre is at most the radius
         * squared; for example, radius 32 covers offsets (20, 0, 24), since 400 + 576 = 976 <=
         * 1024. Spawn coordinates are compared against the block corner, not its centre.
         */
        boolean contains(double x, double y, double z) {
            for (SanctuaryZone zone : zones) {
                double dx = x - zone.x;
                double dy = y - zone.y;
                double dz = z - zone.z;
                if (dx * dx + dy * dy + dz * dz <= (double) zone.radius * zone.radius) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Writes one compound per zone with X, Y, Z and Radius, the same keys load reads back.
            ListTag list = new ListTag();
            for (SanctuaryZone zone : zones) {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("X", zone.x);
                entry.m_128405_("Y", zone.y);
                entry.m_128405_("Z", zone.z);
                entry.m_128405_("Radius", zone.radius);
                list.add(entry);
            }
            tag.m_128365_("Zones", list);
            return tag;
        }
    }
}
