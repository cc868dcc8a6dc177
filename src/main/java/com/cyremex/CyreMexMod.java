/*
 * Registers a Forge mod's blocks, items, effects, entities and creative tab, then runs timed world
 * effects from per-level job queues drained at the end of each server level tick. Lighting a
 * charge block spawns a ChargedTntEntity, and when its fuse ends its ChargeMode either sets off a
 * plain explosion or queues a job: crater, tunnel, mining, sponge, fluid fill, forest, lightning,
 * blizzard, chickens, TNT rain, nuclear sphere or black hole. Each queue runs only its head job,
 * which keeps a cursor so its work resumes next tick, and the block-editing queues share a
 * per-tick budget. Mortar and cannon blocks are driven through an invisible rideable control
 * entity, and a client packet asks the server to fire it. Queues are weak maps keyed by level and
 * are emptied when a level unloads.
 */
package com.cyremex;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

@Mod("tnt_ultra")
public final class CyreMexMod {
    /**
     * Deferred registers for the mod id. Their RegistryObjects resolve only after the constructor
     * hands each register to the mod event bus, so every get() in this class sits inside a
     * supplier or runs in a later event or during play.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "tnt_ultra");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "tnt_ultra");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "tnt_ultra");
    static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tnt_ultra");
    /**
     * Insertion-ordered map from id to block, filled by the static block. It fixes the creative
     * tab order, and it is the lookup for the tab icon ("tnt_5x") and for onMissingMappings, so
     * those keys must stay registered here.
     */
    private static final Map<String, RegistryObject<Block>> DISPLAY = new LinkedHashMap<>();
    /**
     * Entity types are built inside suppliers, so construction waits for the registry event. The
     * charged TNT is a 0.98 cube, the thrown projectile 0.25, and the launcher seat 0.8 wide by
     * 0.5 tall.
     */
    static final RegistryObject<EntityType<ChargedTntEntity>> CHARGED_TNT = ENTITIES.register("charged_tnt",
            () -> EntityType.Builder.<ChargedTntEntity>m_20704_(ChargedTntEntity::new, MobCategory.MISC)
                    .m_20699_(0.98F, 0.98F).m_20712_("charged_tnt"));
    static final RegistryObject<EntityType<ThrownExplosiveEntity>> THROWN_EXPLOSIVE = ENTITIES.register("thrown_explosive",
            () -> EntityType.Builder.<ThrownExplosiveEntity>m_20704_(ThrownExplosiveEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20712_("thrown_explosive"));
    static final RegistryObject<EntityType<LauncherControlEntity>> LAUNCHER_CONTROL = ENTITIES.register("launcher_control",
            () -> EntityType.Builder.<LauncherControlEntity>m_20704_(LauncherControlEntity::new, MobCategory.MISC)
                    .m_20699_(0.8F, 0.5F).m_20712_("launcher_control"));
    /**
     * Registered as CREATURE. Every LivingEntity type needs an attribute set, which
     * createAttributes supplies, and commonSetup adds its spawn rule.
     */
    static final RegistryObject<EntityType<ScragbirdEntity>> SCRAGBIRD = ENTITIES.register("scragbird",
            () -> EntityType.Builder.<ScragbirdEntity>m_20704_(ScragbirdEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.5F, 0.8F).m_20712_("scragbird"));
    /**
     * The cake block is registered before EXPLOSIVE_CAKE so the item supplier can call
     * EXPLOSIVE_CAKE_BLOCK.get(). Forge fires block registration ahead of item registration, which
     * is what lets that get() resolve.
     */
    static final RegistryObject<Block> EXPLOSIVE_CAKE_BLOCK = BLOCKS.register("explosive_cake", ExplosiveCakeBlock::new);
    static final RegistryObject<Block> BLACK_GLASS_TNT_PLATE = BLOCKS.register("black_glass_tnt_pressure_plate",
            () -> new BlackGlassTntPressurePlate(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60910_()));
    /**
     * One channel whose protocol version is the string "1" on both sides; a peer reporting any
     * other version is refused. Its only message, id 0, is registered in the constructor.
     */
    private static final SimpleChannel NETWORK = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("tnt_ultra", "control"))
            .networkProtocolVersion(() -> "1")
            .clientAcceptedVersions("1"::equals)
            .serverAcceptedVersions("1"::equals)
            .simpleChannel();
    /**
     * Detonator links live in the stack's tag (see DetonatorItem), and the stack limit is one, so
     * each detonator carries its own link list.
     */
    public static final RegistryObject<Item> DETONATOR = ITEMS.register("detonator_x",
            () -> new DetonatorItem(new Item.Properties().m_41487_(1)));
    /**
     * All four throwables share ThrowableExplosiveItem. The ExplosiveKind chosen here picks the
     * thrown item and the sound, and through the item carried by the projectile it also picks what
     * happens on impact.
     */
    public static final RegistryObject<Item> DYNAMITE = ITEMS.register("dynamite",
            () -> new ThrowableExplosiveItem(ExplosiveKind.DYNAMITE,
                    new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MOLOTOV = ITEMS.register("molotov",
            () -> new ThrowableExplosiveItem(ExplosiveKind.MOLOTOV,
                    new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> NAPALM = ITEMS.register("napalm",
            () -> new ThrowableExplosiveItem(ExplosiveKind.NAPALM,
                    new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FLARE = ITEMS.register("airstrike_flare",
            () -> new ThrowableExplosiveItem(ExplosiveKind.FLARE,
                    new Item.Properties().m_41487_(16)));
    /**
     * Food properties come from a vanilla food constant. Eating completes in ExplosivePieItem,
     * which adds the countdown effect.
     */
    public static final RegistryObject<Item> EXPLOSIVE_PUMPKIN_PIE =
            ITEMS.register("explosive_pumpkin_pie",
                    () -> new ExplosivePieItem(
                            new Item.Properties().m_41489_(Foods.f_38801_)));
    public static final RegistryObject<Item> EXPLOSIVE_CAKE =
            ITEMS.register("explosive_cake",
                    () -> new ExplosiveCakeItem(EXPLOSIVE_CAKE_BLOCK.get(),
                            new Item.Properties().m_41487_(1)));
    /**
     * The spawn egg takes the RegistryObject itself, so the entity type is resolved lazily. The
     * two ints are the egg's primary and secondary colours.
     */
    public static final RegistryObject<Item> SCRAGBIRD_SPAWN_EGG = ITEMS.register("scragbird_spawn_egg",
            () -> new ForgeSpawnEggItem(SCRAGBIRD, 0x8C3138, 0xF0A13E,
                    new Item.Properties()));
    /**
     * Mortar and napalm shells have no behaviour of their own. ThrownExplosiveEntity matches them
     * by item when it lands: a 7.5 blast for a mortar shell (4 for an airstrike shell), and spread
     * fire for napalm.
     */
    public static final RegistryObject<Item> MORTAR_SHELL =
            ITEMS.register("mortar_shell",
                    () -> new DescribedItem(new Item.Properties().m_41487_(32)));
    public static final RegistryObject<Item> NAPALM_SHELL =
            ITEMS.register("napalm_shell",
                    () -> new DescribedItem(new Item.Properties().m_41487_(32)));
    /**
     * Assigned at the end of the static block, after every DISPLAY entry exists, because the tab's
     * item list iterates DISPLAY.
     */
    public static final RegistryObject<CreativeModeTab> TAB;

    /**
     * Block item whose tooltip is one gray line, looked up under its description id plus
     * ".tooltip". The TNT, launcher and mine items all use it, so each of them needs that
     * translation key.
     */
    static final class DescribedBlockItem extends BlockItem {
        DescribedBlockItem(Block block, Item.Properties properties) {
            super(block, properties);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level,
                List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_(m_5524_() + ".tooltip")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Tunnel charge that remembers a horizontal facing. The primed entity copies this state as its
     * display state and reads FACING back when it explodes to aim the tunnel. Power and radius are
     * passed as zero because TunnelJob sets its own size.
     */
    static final class TunnelTntBlock extends ChargedTntBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

        TunnelTntBlock(BlockBehaviour.Properties properties, ChargeMode mode) {
            super(properties, 0.0F, mode, 0);
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH));
        }

        /**
         * Faces the horizontal direction of the placing player, so the tunnel runs away from them.
         */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING,
                    context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // super keeps the properties TntBlock already declares and FACING is added on top. The
            // constructor's default state then sets FACING to north.
            super.m_7926_(builder);
            builder.m_61104_(FACING);
        }
    }

    static {
        // Registration order here becomes the order of DISPLAY and so of the creative tab. The
        // arguments are id, power, mode and radius. BLAST charges read only power: tnt_2x at 6
        // stays below the crater threshold of 10 and explodes as ordinary TNT of power 6, while
        // tnt_5x at 10 gets a 6-power blast plus a crater of radius 9. NITRO and FIRE also read
        // power, and the other modes use radius where they need a size.
        charge("tnt_tiny", 2.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_mining", 0.0F, ChargeMode.MINING, 6, true);
        charge("tnt_water", 0.0F, ChargeMode.WATER, 6, true);
        charge("tnt_lava", 0.0F, ChargeMode.LAVA, 4, true);
        charge("tnt_sponge", 0.0F, ChargeMode.SPONGE, 10, true);
        charge("tnt_2x", 6.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_5x", 10.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_10x", 14.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_20x", 20.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_50x", 30.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_75x", 100.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_100x", 150.0F, ChargeMode.BLAST, 0, true);
        charge("tnt_5x_sponge", 0.0F, ChargeMode.SPONGE, 20, true);
        charge("tnt_20x_sponge", 0.0F, ChargeMode.SPONGE, 36, true);
        charge("tnt_nitro", 16.0F, ChargeMode.NITRO, 0, true);
        charge("tnt_forest", 0.0F, ChargeMode.FOREST, 0, true);
        charge("tnt_lightning", 0.0F, ChargeMode.LIGHTNING, 30, true);
        charge("tnt_blizzard", 0.0F, ChargeMode.BLIZZARD, 26, true);
        charge("tnt_fire", 8.0F, ChargeMode.FIRE, 10, true);
        tunnelCharge("tnt_tunnel_straight", ChargeMode.TUNNEL_STRAIGHT);
        tunnelCharge("tnt_tunnel_cross", ChargeMode.TUNNEL_CROSS);
        charge("tnt_tree_removal", 0.0F, ChargeMode.TREE_REMOVAL, 32, true);
        charge("tnt_chicken", 0.0F, ChargeMode.CHICKEN, 20, true);
        charge("tnt_explosive_chicken", 0.0F, ChargeMode.EXPLOSIVE_CHICKEN, 20, true);
        charge("tnt_rain", 0.0F, ChargeMode.TNT_RAIN, 24, true);
        charge("tnt_nuclear", 0.0F, ChargeMode.NUCLEAR_CALL, 64, true);
        charge("tnt_black_hole", 0.0F, ChargeMode.BLACK_HOLE, 30, true);
        charge("tnt_warden", 0.0F, ChargeMode.MOB_WARDEN, 10, true);
        charge("tnt_creepers", 0.0F, ChargeMode.MOB_CREEPERS, 10, true);
        charge("tnt_undead", 0.0F, ChargeMode.MOB_UNDEAD, 10, true);
        charge("tnt_poison", 0.0F, ChargeMode.POISON, 16, true);
        charge("tnt_decay", 0.0F, ChargeMode.DECAY, 16, true);
        charge("tnt_starvation", 0.0F, ChargeMode.STARVATION, 16, true);
        // The pressure plate item is registered by hand because its block is not a
        // ChargedTntBlock. It still joins DISPLAY so the tab lists it.
        ITEMS.register("black_glass_tnt_pressure_plate", () -> new BlackGlassTntPressurePlate.LinkedItem(
                BLACK_GLASS_TNT_PLATE.get(), new Item.Properties()));
        DISPLAY.put("black_glass_tnt_pressure_plate", BLACK_GLASS_TNT_PLATE);
        // The launchers and the mine are registered after the charges, so their DISPLAY entries
        // follow them in the tab. Each block's item is a DescribedBlockItem built from the
        // matching RegistryObject.
        RegistryObject<Block> mortar = BLOCKS.register("mortar_launcher", MortarBlock::new);
        ITEMS.register("mortar_launcher", () -> new DescribedBlockItem(mortar.get(),
                new Item.Properties()));
        DISPLAY.put("mortar_launcher", mortar);
        RegistryObject<Block> cannon = BLOCKS.register("tnt_cannon", CannonBlock::new);
        ITEMS.register("tnt_cannon", () -> new DescribedBlockItem(cannon.get(),
                new Item.Properties()));
        DISPLAY.put("tnt_cannon", cannon);
        RegistryObject<Block> mine = BLOCKS.register("mine", MineBlock::new);
        ITEMS.register("mine", () -> new DescribedBlockItem(mine.get(),
                new Item.Properties()));
        DISPLAY.put("mine", mine);
        // The icon supplier runs lazily, so DISPLAY.get("tnt_5x") resolves only once blocks are
        // registered. The display generator lists DISPLAY in insertion order, then the loose items
        // in a fixed order.
        TAB = TABS.register("tnt_tab",
                () -> CreativeModeTab.builder()
                        .m_257941_(Component.m_237115_("item_group.tnt_ultra.tnt_tab"))
                        .m_257737_(() -> DISPLAY.get("tnt_5x").get().m_5456_().m_7968_())
                        .m_257501_((parameters, output) -> {
                            DISPLAY.values().forEach(entry -> output.m_246326_(entry.get()));
                            output.m_246326_(DYNAMITE.get());
                            output.m_246326_(MOLOTOV.get());
                            output.m_246326_(NAPALM.get());
                            output.m_246326_(FLARE.get());
                            output.m_246326_(EXPLOSIVE_PUMPKIN_PIE.get());
                            output.m_246326_(EXPLOSIVE_CAKE.get());
                            output.m_246326_(MORTAR_SHELL.get());
                            output.m_246326_(NAPALM_SHELL.get());
                            output.m_246326_(SCRAGBIRD_SPAWN_EGG.get());
                            output.m_246326_(DETONATOR.get());
                            output.m_246326_(RedLinkedLever.ITEM);
                        }).m_257652_());
    }

    /**
     * Registers one ChargedTntBlock and its block item under the same id. All charges share the
     * same block properties and differ only in power, mode and radius. Passing display as false
     * would keep the id out of the tab and out of DISPLAY lookups, but every call above passes
     * true.
     */
    private static void charge(String id, float power, ChargeMode mode, int radius,
            boolean display) {
        RegistryObject<Block> object = BLOCKS.register(id, () -> new ChargedTntBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283927_).m_60978_(0.0F)
                        .m_60918_(SoundType.f_56740_), power, mode, radius));
        ITEMS.register(id, () -> new DescribedBlockItem(object.get(),
                new Item.Properties()));
        if (display) {
            DISPLAY.put(id, object);
        }
    }

    /**
     * Like charge, but builds a TunnelTntBlock with its own map colour and sound, and always lists
     * the block in DISPLAY.
     */
    private static void tunnelCharge(String id, ChargeMode mode) {
        RegistryObject<Block> object = BLOCKS.register(id,
                () -> new TunnelTntBlock(
                        BlockBehaviour.Properties.m_284310_()
                                .m_284180_(MapColor.f_283832_).m_60978_(0.0F)
                                .m_60918_(SoundType.f_56743_), mode));
        ITEMS.register(id, () -> new DescribedBlockItem(object.get(),
                new Item.Properties()));
        DISPLAY.put(id, object);
    }

    /**
     * Listeners on the mod bus handle registration-time events (the registers, attributes, setup);
     * game events go on the Forge bus. The launcher fire message is registered with id 0 together
     * with its encode, decode and handle functions. ExplosiveGadgetsContent.bootstrap runs last,
     * after this class's registers are attached.
     */
    public CyreMexMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        EFFECTS.register(bus);
        TABS.register(bus);
        ENTITIES.register(bus);
        bus.addListener(CyreMexMod::createAttributes);
        bus.addListener(CyreMexMod::commonSetup);
        NETWORK.registerMessage(0, LauncherFirePacket.class, LauncherFirePacket::encode,
                LauncherFirePacket::decode, LauncherFirePacket::handle);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::processJobs);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onEntityJoin);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onLevelUnload);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onMissingMappings);
        ExplosiveGadgetsContent.bootstrap();
    }

    /** Asks the server to fire the launcher the client player rides. */
    static void requestLauncherFire(int entityId) {
        // Called on the client. The server side of LauncherFirePacket checks again that the sender
        // rides the entity with this id before firing, so a stale or foreign id does nothing.
        NETWORK.sendToServer(new LauncherFirePacket(entityId));
    }

    private static void createAttributes(EntityAttributeCreationEvent event) {
        // Builds the scragbird's attribute set from its builder and binds it to the entity type.
        event.put(SCRAGBIRD.get(), ScragbirdEntity.m_28263_().m_22265_());
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork moves the spawn-placement registration onto the main thread after the
        // parallel setup phase. Natural spawns then go through ScragbirdEntity.canSpawn at the
        // motion-blocking-no-leaves height.
        event.enqueueWork(() -> SpawnPlacements.m_21754_(SCRAGBIRD.get(),
                SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ScragbirdEntity::canSpawn));
    }

    /**
     * Blocks and items saved under the ids tnt_2x_sponge and tnt_10x_sponge, which this class does
     * not register, are remapped onto tnt_sponge and tnt_5x_sponge. Any other missing id in the
     * namespace gets no action here and falls to Forge's default handling.
     */
    private static void onMissingMappings(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Block> mapping : event.getMappings(
                Registries.f_256747_, "tnt_ultra")) {
            if (mapping.getKey().m_135815_().equals("tnt_2x_sponge")) {
                mapping.remap(DISPLAY.get("tnt_sponge").get());
            } else if (mapping.getKey().m_135815_().equals("tnt_10x_sponge")) {
                mapping.remap(DISPLAY.get("tnt_5x_sponge").get());
            }
        }
        // Items need their own pass. Each target item is reached through the block's item
        // accessor, which returns the DescribedBlockItem registered with that block.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(
                Registries.f_256913_, "tnt_ultra")) {
            if (mapping.getKey().m_135815_().equals("tnt_2x_sponge")) {
                mapping.remap(DISPLAY.get("tnt_sponge").get().m_5456_());
            } else if (mapping.getKey().m_135815_().equals("tnt_10x_sponge")) {
                mapping.remap(DISPLAY.get("tnt_5x_sponge").get().m_5456_());
            }
        }
    }

    /**
     * Runs once per server level per tick, in the END phase; client levels and the START phase
     * return at once. Jobs with fixed rates run before and after the block-editing queues, and
     * only those queues are capped by the shared budget.
     */
    private static void processJobs(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        processAirstrikes(level);
        processMortarVolleys(level);
        processTntRain(level);
        processNukeSirens(level);
        processBlackHoles(level);
        // Counts the eight block-editing queues that have work this tick, so the budget below can
        // be split between them.
        int activeBlockQueues = (hasJobs(CRATER_JOBS, level) ? 1 : 0)
                + (hasJobs(TREE_REMOVAL_JOBS, level) ? 1 : 0)
                + (hasJobs(MINING_JOBS, level) ? 1 : 0)
                + (hasJobs(SPONGE_JOBS, level) ? 1 : 0)
                + (hasJobs(BLIZZARD_JOBS, level) ? 1 : 0)
                + (hasJobs(TUNNEL_JOBS, level) ? 1 : 0)
                + (hasJobs(FLUID_FILL_JOBS, level) ? 1 : 0)
                + (hasJobs(NUCLEAR_SPHERE_JOBS, level) ? 1 : 0);
        // Each active queue gets the same share of 96 positions, never fewer than 8. One active
        // queue gets 96, three get 32 each, and all eight get 12. With none active the value is
        // not used.
        int blockBudget = activeBlockQueues == 0 ? 0
                : Math.max(8, 96 / activeBlockQueues);
        // Each queue processes only its head job with that share. hasJobs is checked again so idle
        // queues cost nothing.
        if (hasJobs(CRATER_JOBS, level)) {
            processCraters(level, blockBudget);
        }
        if (hasJobs(TREE_REMOVAL_JOBS, level)) {
            processTreeRemoval(level, blockBudget);
        }
        if (hasJobs(MINING_JOBS, level)) {
            processMining(level, blockBudget);
        }
        if (hasJobs(SPONGE_JOBS, level)) {
            processSponge(level, blockBudget);
        }
        if (hasJobs(BLIZZARD_JOBS, level)) {
            processBlizzard(level, blockBudget);
        }
        if (hasJobs(TUNNEL_JOBS, level)) {
            processTunnels(level, blockBudget);
        }
        if (hasJobs(FLUID_FILL_JOBS, level)) {
            processFluidFill(level, blockBudget);
        }
        if (hasJobs(NUCLEAR_SPHERE_JOBS, level)) {
            processNuclearSpheres(level, blockBudget);
        }
        // These run every tick at their own rates and ignore the block budget: forests every other
        // tick, two remote detonations, two chicken spawns and one chicken explosion.
        processForests(level);
        processLightning(level);
        processBlizzardWind(level);
        processChickens(level);
        processChickenExplosions(level);
        processRemoteDetonations(level);
    }

    /**
     * Drops every queue for an unloading server level, so jobs still running are discarded and not
     * resumed on reload. The maps are weak, but this frees the entries at once.
     */
    private static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        CRATER_JOBS.remove(level);
        FOREST_JOBS.remove(level);
        TREE_REMOVAL_JOBS.remove(level);
        MINING_JOBS.remove(level);
        LIGHTNING_JOBS.remove(level);
        SPONGE_JOBS.remove(level);
        BLIZZARD_JOBS.remove(level);
        TUNNEL_JOBS.remove(level);
        BLIZZARD_WIND_JOBS.remove(level);
        MORTAR_VOLLEY_JOBS.remove(level);
        AIRSTRIKE_JOBS.remove(level);
        CHICKEN_JOBS.remove(level);
        CHICKEN_EXPLOSIONS.remove(level);
        FLUID_FILL_JOBS.remove(level);
        REMOTE_DETONATION_JOBS.remove(level);
        TNT_RAIN_JOBS.remove(level);
        NUKE_SIREN_JOBS.remove(level);
        NUCLEAR_SPHERE_JOBS.remove(level);
        BLACK_HOLE_JOBS.remove(level);
    }

    /**
     * Spends the igniter that lit one of the mod's TNT blocks: flint and steel wears down, a fire
     * charge is used up; creative players keep theirs.
     */
    static void spendIgniter(ItemStack stack, Player player, InteractionHand hand) {
        if (!player.m_7500_()) {
            if (stack.m_41720_() instanceof FlintAndSteelItem) {
                // Flint and steel loses one point of durability. If it breaks, the callback plays
                // the break event for the hand that held it.
                stack.m_41622_(1, player, usedBy -> usedBy.m_21190_(hand));
            } else {
                stack.m_41774_(1);
            }
        }
    }

    /**
     * Shared test for the carving jobs. It skips air, blocks with a negative destroy speed
     * (unbreakable ones), blocks in the mod's protected_from_carving tag and, when preserveOres is
     * set, anything in the Forge ores tag. Only mining passes preserveOres as true.
     */
    private static boolean canCarve(ServerLevel level, BlockPos pos, BlockState state,
            boolean preserveOres) {
        return !state.m_60795_() && state.m_60800_(level, pos) >= 0.0F
                && !state.m_204336_(PROTECTED_FROM_CARVING)
                && (!preserveOres || !state.m_204336_(Tags.Blocks.ORES));
    }

    /**
     * True only when the level has a queue and that queue is non-empty. The process methods remove
     * emptied queues, so a map entry that is present normally means pending work.
     */
    private static <T> boolean hasJobs(Map<ServerLevel, ArrayDeque<T>> jobs,
            ServerLevel level) {
        ArrayDeque<T> queue = jobs.get(level);
        return queue != null && !queue.isEmpty();
    }

    /**
     * Jobs are appended at the tail and only the head runs, so a second crater starts after the
     * first finishes.
     */
    private static void queueCrater(ServerLevel level, BlockPos center, int radius) {
        CRATER_JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>())
                .addLast(new CraterJob(center, radius));
    }

    /**
     * Same pattern as the other queue runners: run the head job for one step, pop it when it
     * finishes, and remove the level's entry once the queue is empty so hasJobs stops counting it
     * toward the budget split.
     */
    private static void processCraters(ServerLevel level, int blocksPerTick) {
        ArrayDeque<CraterJob> jobs = CRATER_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        CraterJob job = jobs.peekFirst();
        job.process(level, blocksPerTick);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            CRATER_JOBS.remove(level);
        }
    }

    /**
     * ForestJob reads the biome at center when it is constructed, so the tree pool is fixed at
     * queue time.
     */
    private static void queueForest(ServerLevel level, BlockPos center) {
        FOREST_JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>())
                .addLast(new ForestJob(level, center));
    }

    private static void processForests(ServerLevel level) {
        ArrayDeque<ForestJob> jobs = FOREST_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // Plant at most one tree every other tick.
        if ((level.m_46467_() & 1L) != 0L) {
            return;
        }
        ForestJob job = jobs.peekFirst();
        job.process(level, 1);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            FOREST_JOBS.remove(level);
        }
    }

    /**
     * Tree removal scans a sphere of the given radius; tnt_tree_removal passes 32.
     */
    private static void queueTreeRemoval(ServerLevel level, BlockPos center,
            int radius) {
        TREE_REMOVAL_JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>())
                .addLast(new TreeRemovalJob(center, radius));
    }

    private static void processTreeRemoval(ServerLevel level, int blocksPerTick) {
        ArrayDeque<TreeRemovalJob> jobs = TREE_REMOVAL_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        TreeRemovalJob job = jobs.peekFirst();
        job.process(level, blocksPerTick);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            TREE_REMOVAL_JOBS.remove(level);
        }
    }

    // Per-level job queues for the timed effects (mining, lightning, sponge, fluid fill, remote
    // detonation, blizzard, chickens, chicken explosions and tunnels) and the jobs that run them
    // piece by piece.

    private static final Map<ServerLevel, ArrayDeque<CraterJob>> CRATER_JOBS = new WeakHashMap<>();
    /**
     * Keys are ServerLevel instances held weakly, and each value is a FIFO queue whose head is the
     * only job in progress. CHICKEN_EXPLOSIONS holds bare positions instead of job objects.
     */
    private static final Map<ServerLevel, ArrayDeque<ForestJob>> FOREST_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<TreeRemovalJob>> TREE_REMOVAL_JOBS = new WeakHashMap<>();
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

    /**
     * Mining tunnels are fully determined by center, so two charges at the same spot queue
     * identical positions. The second pass finds those cells already air and carves nothing.
     */
    private static void queueMining(ServerLevel level, BlockPos center) {
        MINING_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new MiningJob(center));
    }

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

    /**
     * LightningJob picks its mob targets in its constructor, so only mobs present at detonation
     * are aimed at.
     */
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

    /**
     * The sponge radius is a cube half-size: 10 for tnt_sponge, 20 for tnt_5x_sponge and 36 for
     * tnt_20x_sponge.
     */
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

    /**
     * Clears fluid from a cube of side 2*radius+1 around center. Every loaded block that holds any
     * fluid state, whether source, flowing or waterlogged, becomes air. The x, y, z fields are a
     * cursor that resumes where the last tick stopped; radius 10 gives 21^3 = 9261 cells, about 97
     * ticks at a budget of 96.
     */
    private static final class SpongeJob {
        private final BlockPos center;
        private final int radius;
        private int x;
        private int y;
        private int z;

        private SpongeJob(BlockPos center, int radius) {
            // The position is stored immutable so a mutable position passed in cannot move the job
            // later.
            this.center = center.m_7949_();
            this.radius = radius;
            this.x = -radius;
            this.y = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Every visited cell costs one budget unit whether or not it changes, so the rate
            // counts cells scanned, not blocks removed.
            while (this.x <= this.radius && budget-- > 0) {
                pos.m_122178_(this.center.m_123341_() + this.x, this.center.m_123342_() + this.y, this.center.m_123343_() + this.z);
                // The cursor advances before the checks below so a continue never revisits the
                // same cell. z runs fastest, then y, then x, and x passing radius ends the job.
                this.z++;
                if (this.z > this.radius) {
                    this.z = -this.radius;
                    this.y++;
                    if (this.y > this.radius) {
                        this.y = -this.radius;
                        this.x++;
                    }
                }

                // Cells in unloaded chunks are passed over for good; the cursor does not come back
                // to them.
                if (!level.m_46805_(pos) || level.m_6425_(pos).m_76178_()) {
                    continue;
                }
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            }
        }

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

    /**
     * Fills replaceable blocks with a fluid's source block across the lower half of a cube. x and
     * z run from -radius to radius and y from -radius up to 0, so the center layer is included.
     * For tnt_water, radius 6, that is 13*13*7 = 1183 cells.
     */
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
            while (this.x <= this.radius && budget-- > 0) {
                pos.m_122178_(this.center.m_123341_() + this.x, this.center.m_123342_() + this.y, this.center.m_123343_() + this.z);
                this.z++;
                if (this.z > this.radius) {
                    this.z = -this.radius;
                    this.y++;
                    // only the lower half of the cube is filled
                    if (this.y > 0) {
                        // When y passes 0 it wraps to -radius and x advances, which is what stops
                        // the scan at the center layer.
                        this.y = -this.radius;
                        this.x++;
                    }
                }

                // Only blocks that report themselves replaceable are filled; other blocks and
                // unloaded cells are left as they are.
                if (!level.m_46805_(pos) || !level.m_8055_(pos).m_247087_()) {
                    continue;
                }
                // The fluid's default state is turned into its block state, so this places a
                // source block.
                level.m_7731_(pos, this.fluid.m_76145_().m_76188_(), 18);
            }
        }

        private boolean finished() {
            return this.x > this.radius;
        }
    }

    /**
     * An empty collection queues nothing, so callers can pass whatever the detonator found.
     */
    private static void queueRemoteDetonation(ServerLevel level, Collection<Long> positions, @Nullable UUID ownerId) {
        if (positions.isEmpty()) {
            return;
        }
        REMOTE_DETONATION_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new RemoteDetonationJob(positions, ownerId));
    }

    /**
     * Two positions per tick, separate from the block budget, so chained detonations are
     * staggered.
     */
    private static void processRemoteDetonations(ServerLevel level) {
        ArrayDeque<RemoteDetonationJob> jobs = REMOTE_DETONATION_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        RemoteDetonationJob job = jobs.peekFirst();
        job.process(level, 2);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            REMOTE_DETONATION_JOBS.remove(level);
        }
    }

    /**
     * Primes linked TNT blocks a few per tick. Positions are packed longs copied into the job's
     * own deque. The owner UUID is looked up on every call, so an owner who has left or is in
     * another level just makes the igniter null.
     */
    private static final class RemoteDetonationJob {
        private final ArrayDeque<Long> positions;
        @Nullable
        private final UUID ownerId;

        private RemoteDetonationJob(Collection<Long> positions, @Nullable UUID ownerId) {
            this.positions = new ArrayDeque<>(positions);
            this.ownerId = ownerId;
        }

        private void process(ServerLevel level, int budget) {
            Entity owner = this.ownerId == null ? null : level.m_8791_(this.ownerId);
            LivingEntity livingOwner = owner instanceof LivingEntity living ? living : null;
            while (budget-- > 0 && !this.positions.isEmpty()) {
                // Each position is taken off the queue before the load check, so a link whose
                // chunk unloaded between queueing and processing is dropped, not retried.
                BlockPos pos = BlockPos.m_122022_(this.positions.removeFirst());
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                if (state.m_60734_() instanceof TntBlock tnt) {
                    // onCaughtFire is the Forge hook that primes TNT, so vanilla TNT and this
                    // mod's charges both take their usual priming path with the owner as igniter.
                    // The block is then removed so nothing is left to prime again.
                    tnt.onCaughtFire(state, level, pos, null, livingOwner);
                    level.m_7471_(pos, false);
                }
            }
        }

        private boolean finished() {
            return this.positions.isEmpty();
        }
    }

    /**
     * Queues the terrain job and the 72-tick wind job together and applies the first hit at once.
     * Every living entity in the radius box, players included unlike the wind pulses, gets a
     * 100-tick effect at amplifier 1. Its frozen-ticks counter is raised to at least 180 without
     * lowering a larger value.
     */
    private static void queueBlizzard(ServerLevel level, BlockPos center, int radius) {
        BLIZZARD_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new BlizzardJob(center, radius));
        BLIZZARD_WIND_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new BlizzardWindJob(center, radius));

        for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(center).m_82400_(radius))) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
            living.m_146917_(Math.max(living.m_146888_(), 180));
        }
        // One burst of 80 particles, spread over 0.55 of the radius horizontally, marks the start.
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

    /**
     * Turns the surface of a disc into winter. The x, z cursor walks the (2r+1)^2 square and skips
     * columns outside the circle. tnt_blizzard with radius 26 visits 2809 columns, about 2100 of
     * them inside the circle, and every column costs one budget unit whether it is inside or not.
     */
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
            while (this.x <= this.radius && budget-- > 0) {
                int dx = this.x;
                int dz = this.z;
                this.z++;
                if (this.z > this.radius) {
                    this.z = -this.radius;
                    this.x++;
                }

                if (dx * dx + dz * dz > this.radius * this.radius) {
                    continue;
                }
                int worldX = this.center.m_123341_() + dx;
                int worldZ = this.center.m_123343_() + dz;
                // This is the height just above the top motion-blocking block, so top - 1 is the
                // surface block and top is the cell just above it.
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, worldX, worldZ);
                BlockPos surface = new BlockPos(worldX, top - 1, worldZ);
                BlockPos above = surface.m_7494_();
                BlockState state = level.m_8055_(surface);
                int flags = 18;
                // A matching surface block is swapped for another block. Otherwise, if the cell
                // above is air and the default snow state can survive there, one of two blocks is
                // placed above, the first with chance 0.36 per column.
                if (state.m_60713_(Blocks.f_49990_)) {
                    level.m_7731_(surface, Blocks.f_50126_.m_49966_(), flags);
                } else if (level.m_8055_(above).m_60795_() && Blocks.f_50125_.m_49966_().m_60710_(level, above)) {
                    level.m_7731_(above, level.f_46441_.m_188501_() < 0.36F ? Blocks.f_50127_.m_49966_() : Blocks.f_50125_.m_49966_(), flags);
                }
                // Fire never counts toward MOTION_BLOCKING, so it stands in `above`, where no snow
                // was placed (the cell was not air).
                if (level.m_8055_(above).m_60713_(Blocks.f_50083_) || level.m_8055_(above).m_60713_(Blocks.f_50084_)) {
                    level.m_7731_(above, Blocks.f_50016_.m_49966_(), flags);
                }
            }
        }

        private boolean finished() {
            return this.x > this.radius;
        }
    }

    /**
     * Runs the head wind job every tick, so two blizzards queued together blow one after the
     * other.
     */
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

    /**
     * Timed side effect of a blizzard, with two rhythms. Particles appear every 8 ticks, 9 bursts
     * over the 72-tick life. A pulse at ages 1, 16, 32, 48 and 64 deals 2 damage, adds a 28-tick
     * effect and keeps the frozen counter at 180 or more. Pulses skip players, dead entities and
     * entities that cannot freeze.
     */
    private static final class BlizzardWindJob {
        private final BlockPos center;
        private final int radius;
        private int age;

        private BlizzardWindJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
        }

        private void process(ServerLevel level) {
            // Age starts at 0 and is raised first, so the first pulse sees age 1.
            this.age++;
            if (this.age % 8 == 0) {
                level.m_8767_(ParticleTypes.f_175821_, this.center.m_123341_() + 0.5D, this.center.m_123342_() + 2.0D, this.center.m_123343_() + 0.5D, 16, this.radius * 0.58D, 3.5D, this.radius * 0.58D, 0.075D);
            }
            if (this.age == 1 || this.age % 16 == 0) {
                for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(this.center).m_82400_(this.radius), entity -> entity.m_6084_() && !(entity instanceof Player) && entity.m_142079_())) {
                    living.m_6469_(level.m_269111_().m_269109_(), 2.0F);
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 28, 1));
                    living.m_146917_(Math.max(living.m_146888_(), 180));
                }
            }
        }

        private boolean finished() {
            return this.age >= 72;
        }
    }

    /**
     * explosive marks every spawned chicken so that its death queues a small blast.
     */
    private static void queueChickens(ServerLevel level, BlockPos center, int radius, boolean explosive) {
        CHICKEN_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new ChickenJob(center, radius, explosive));
    }

    private static void processChickens(ServerLevel level) {
        ArrayDeque<ChickenJob> jobs = CHICKEN_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        ChickenJob job = jobs.peekFirst();
        job.process(level, 2);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            CHICKEN_JOBS.remove(level);
        }
    }

    /**
     * Spawns 100 chickens around a center, at most two per tick. Spawn points are spread over the
     * disc by area (the square root of a uniform radius). A point is accepted only with no fluid
     * at the spot or below it and an empty collision shape at the spot.
     */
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
            // Three caps apply: 100 chickens in all, the per-call budget of spawns, and 60 tries
            // per call so crowded or flooded ground cannot stall a tick. A failed try does not use
            // up budget.
            while (this.spawned < 100 && budget > 0 && tries++ < 60) {
                this.attempts++;
                double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
                double distance = Math.sqrt(level.f_46441_.m_188500_()) * this.radius;
                int x = this.center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
                int z = this.center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos pos = new BlockPos(x, y, z);
                boolean safe = level.m_6425_(pos).m_76178_() && level.m_6425_(pos.m_7495_()).m_76178_()
                        && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
                // attempts counts across ticks. Below 1200 a rejected spot is simply retried; at
                // 60 tries per call, 1200 attempts take at least 20 calls. After that, a spot that
                // fails the test is swapped for the center column.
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
                if (chicken == null) {
                    continue;
                }
                chicken.m_7678_(x + 0.5D, y + 0.1D, z + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
                // The name, the flag set next and the persistent-data tag are what onEntityJoin
                // checks to recognise these chickens after a reload.
                chicken.m_6593_(Component.m_237113_("chicken"));
                chicken.m_21530_();
                chicken.m_21557_(true);
                chicken.getPersistentData().m_128379_("CyreMexChicken", true);
                if (this.explosive) {
                    chicken.getPersistentData().m_128379_("CyreMexExplosiveChicken", true);
                }
                level.m_7967_(chicken);
                this.spawned++;
                // Budget counts spawned chickens only, so with a budget of 2 the job needs at
                // least 50 calls for 100 chickens.
                budget--;
            }
        }

        private boolean finished() {
            return this.spawned >= 100;
        }
    }

    /**
     * An explosive chicken killed by anything but an explosion queues one blast at its block
     * position. Chickens killed by a blast do not, so one blast cannot chain through the flock.
     * The tag is removed first so a second death event for the same entity queues nothing.
     */
    private static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Chicken chicken && chicken.m_9236_() instanceof ServerLevel level
                && chicken.getPersistentData().m_128471_("CyreMexExplosiveChicken")
                && !event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            chicken.getPersistentData().m_128473_("CyreMexExplosiveChicken");
            CHICKEN_EXPLOSIONS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(chicken.m_20183_());
        }
    }

    /**
     * Server side only. A chicken counts as the mod's if it carries either tag or its custom name
     * is exactly "chicken". It then gets the base tag and the flag again, which restores them
     * whenever such a chicken joins a level, for example when it is loaded from disk.
     */
    private static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Chicken chicken) {
            boolean ours = chicken.getPersistentData().m_128471_("CyreMexChicken")
                    || chicken.getPersistentData().m_128471_("CyreMexExplosiveChicken")
                    || chicken.m_8077_() && "chicken".equals(chicken.m_7770_().getString());
            if (ours) {
                chicken.getPersistentData().m_128379_("CyreMexChicken", true);
                chicken.m_21557_(true);
            }
        }
    }

    /**
     * One explosion per tick of power 3.5, using ExplosionInteraction.NONE, centred in the block
     * where the chicken died. The for loop is a one-pass cap that also stops on an empty queue.
     */
    private static void processChickenExplosions(ServerLevel level) {
        ArrayDeque<BlockPos> explosions = CHICKEN_EXPLOSIONS.get(level);
        if (explosions == null) {
            return;
        }
        for (int i = 0; i < 1 && !explosions.isEmpty(); i++) {
            BlockPos pos = explosions.removeFirst();
            level.m_254849_(null, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 3.5F, Level.ExplosionInteraction.NONE);
        }
        if (explosions.isEmpty()) {
            CHICKEN_EXPLOSIONS.remove(level);
        }
    }

    /**
     * Carving uses TunnelJob's fixed arm lengths; the charge's radius is not used.
     */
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

    /**
     * Precomputes every cell to clear as packed longs, then carves them budget by budget. A
     * straight charge is one arm of 81 slices (distance 0..80), each 5 wide and 5 tall: 81*25 =
     * 2025 cells. A cross adds arms of 57 slices in the other three directions, and cells where
     * arms overlap near the center appear only once thanks to the hash set.
     */
    private static final class TunnelJob {
        private final long[] positions;
        private int index;

        private TunnelJob(BlockPos center, Direction facing, boolean cross) {
            LongOpenHashSet carved = new LongOpenHashSet();
            addArm(carved, center, facing, 80);
            if (cross) {
                addArm(carved, center, facing.m_122424_(), 56);
                addArm(carved, center, facing.m_122427_(), 56);
                addArm(carved, center, facing.m_122428_(), 56);
            }
            // The array follows the hash set's iteration order, so cells are carved in no spatial
            // order rather than from front to back.
            this.positions = carved.toLongArray();
        }

        /**
         * side runs across the arm, because the offset (dz*side, -dx*side) is perpendicular to the
         * direction (dx, dz). Facing north, (0, -1), gives x = cx - side and z = cz - distance, so
         * the arm is 5 blocks wide in x and heads toward negative z. up starts at 0, so the floor
         * is the charge's own level.
         */
        private static void addArm(LongOpenHashSet carved, BlockPos center, Direction direction, int length) {
            for (int distance = 0; distance <= length; distance++) {
                for (int side = -2; side <= 2; side++) {
                    for (int up = 0; up <= 4; up++) {
                        int x = center.m_123341_() + direction.m_122429_() * distance + direction.m_122431_() * side;
                        int z = center.m_123343_() + direction.m_122431_() * distance - direction.m_122429_() * side;
                        carved.add(BlockPos.m_121882_(x, center.m_123342_() + up, z));
                    }
                }
            }
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // Each index costs one budget unit, carved or not. canCarve gets preserveOres false,
            // so tunnels cut through ores.
            while (this.index < this.positions.length && budget-- > 0) {
                pos.m_122188_(this.positions[this.index++]);
                if (!level.m_46805_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                if (canCarve(level, pos, state, false)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }

        private boolean finished() {
            return this.index >= this.positions.length;
        }
    }

    /**
     * Block tags in the mod's namespace whose members come from data files. tree_parts drives tree
     * removal, protected_from_carving shields blocks from every carving job, and lightning_targets
     * are preferred strike spots.
     */
    private static final TagKey<Block> TREE_PARTS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("tnt_ultra", "tree_parts"));
    private static final TagKey<Block> PROTECTED_FROM_CARVING = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("tnt_ultra", "protected_from_carving"));
    private static final TagKey<Block> LIGHTNING_TARGETS = TagKey.m_203882_(
            Registries.f_256747_,
            new ResourceLocation("tnt_ultra", "lightning_targets"));
    /**
     * Key for a configured feature in the minecraft namespace. If the running registry has no such
     * entry, ForestJob's lookup comes back empty and that try plants nothing.
     */
    private static final ResourceKey<ConfiguredFeature<?, ?>> PALE_OAK = ResourceKey.m_135785_(
            Registries.f_256911_,
            new ResourceLocation("minecraft", "pale_oak"));

    /**
     * Carves five wandering tunnels from the center and leaves ore blocks standing. Paths come
     * from a Random seeded with the packed center XOR a constant, so the same center always yields
     * the same cells. Each branch takes 76 steps of one block horizontally, and each step stamps a
     * 57-cell ball: every offset within -2..2 whose squared length is at most 5.
     */
    private static final class MiningJob {
        private final long[] positions;
        private int index;

        private MiningJob(BlockPos center) {
            LongOpenHashSet carved = new LongOpenHashSet();
            Random random = new Random(center.m_121878_() ^ 0x57a17eedL);
            // Five wandering tunnels radiating out from the center
            for (int branch = 0; branch < 5; branch++) {
                // Branches start 72 degrees apart with up to 0.45 rad of jitter, so they fan out
                // around the full circle.
                double yaw = Math.PI * 2 * branch / 5.0 + random.nextDouble() * 0.45;
                double x = center.m_123341_() + 0.5;
                double y = center.m_123342_() + 0.5;
                double z = center.m_123343_() + 0.5;
                double yawVelocity = 0;
                double pitchVelocity = (random.nextDouble() - 0.5) * 0.08;
                for (int step = 0; step < 76; step++) {
                    // The yaw turn rate is a damped random walk (it keeps 72 per cent and adds up
                    // to ±0.12), which bends the tunnel smoothly. The pitch rate is damped harder
                    // and clamped to ±0.16 blocks of rise per step, so a branch drifts at most
                    // about 12 blocks up or down over 76 steps.
                    yawVelocity = yawVelocity * 0.72 + (random.nextDouble() - 0.5) * 0.24;
                    pitchVelocity = Math.max(-0.16, Math.min(0.16, pitchVelocity * 0.8 + (random.nextDouble() - 0.5) * 0.055));
                    yaw += yawVelocity;
                    x += Math.cos(yaw);
                    z += Math.sin(yaw);
                    y += pitchVelocity;

                    int cx = (int) Math.floor(x);
                    int cy = (int) Math.floor(y);
                    int cz = (int) Math.floor(z);
                    for (int px = -2; px <= 2; px++) {
                        for (int py = -2; py <= 2; py++) {
                            for (int pz = -2; pz <= 2; pz++) {
                                // Counted by squared length: 1 center cell, 6 at 1, 12 at 2, 8 at
                                // 3, 6 at 4 and 24 at 5, 57 in all.
                                if (px * px + py * py + pz * pz <= 5) {
                                    carved.add(BlockPos.m_121882_(cx + px, cy + py, cz + pz));
                                }
                            }
                        }
                    }
                }
            }
            positions = carved.toLongArray();
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            while (index < positions.length && budget-- > 0) {
                cursor.m_122188_(positions[index++]);
                if (!level.m_46805_(cursor)) continue;
                BlockState state = level.m_8055_(cursor);
                // preserveOres true leaves ore blocks standing in the tunnel walls and floor.
                if (!canCarve(level, cursor, state, true)) continue;
                level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
            }
        }

        private boolean finished() {
            return index >= positions.length;
        }
    }

    /**
     * Calls down 24 lightning bolts, two at a time, every sixth tick after the first pair. Targets
     * are tried in this order: the mobs captured at construction (shuffled, each used once), then
     * lightning-target blocks found by a gradual scan, then random surface points inside the
     * circle.
     */
    private static final class LightningJob {
        private final BlockPos center;
        private final int radius;
        private final ArrayDeque<UUID> mobs = new ArrayDeque<>();
        private final ArrayDeque<BlockPos> rods = new ArrayDeque<>();
        private int remaining = 24;
        private int cooldown;
        private int scanX;
        private int scanZ;

        private LightningJob(ServerLevel level, BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            scanX = -radius;
            scanZ = -radius;
            // Only UUIDs are kept. Each strike looks the entity up again and skips it if it has
            // died, left, or moved outside the sphere of radius radius.
            List<UUID> targets = new ArrayList<>();
            for (LivingEntity entity : level.m_6443_(LivingEntity.class,
                    new AABB(center).m_82400_(radius),
                    candidate -> candidate.m_6084_()
                            && !(candidate instanceof Player)
                            && !(candidate instanceof ArmorStand))) {
                targets.add(entity.m_20148_());
            }
            Collections.shuffle(targets);
            mobs.addAll(targets);
        }

        /**
         * The rod scan advances every tick, cooldown ticks included, so targets found during the
         * wait are ready for the next pair.
         */
        private void process(ServerLevel level) {
            scanRods(level, 64);
            // cooldown starts at 0, so the first call fires. Once it is set to 5, the next five
            // calls return and the sixth fires again, so twelve pairs span 66 ticks from the
            // first.
            if (cooldown-- > 0) return;
            cooldown = 5;

            // Prefer living mobs, then lightning targets, then a random surface spot in range
            for (int strike = 0; strike < 2 && remaining > 0; strike++) {
                BlockPos target = null;
                // Dead, vanished or out-of-range mobs are discarded and the next one is tried,
                // until one qualifies or the list runs out.
                while (!mobs.isEmpty() && target == null) {
                    Entity entity = level.m_8791_(mobs.removeFirst());
                    if (entity instanceof LivingEntity living && living.m_6084_()
                            && living.m_20238_(Vec3.m_82512_(center)) <= radius * radius) {
                        target = living.m_20183_();
                    }
                }
                while (target == null && !rods.isEmpty()) {
                    BlockPos candidate = rods.removeFirst();
                    // A rod found earlier may have been broken since, so its tag is checked again
                    // before it is used.
                    if (level.m_8055_(candidate).m_204336_(LIGHTNING_TARGETS)) target = candidate;
                }
                if (target == null) {
                    int x, z;
                    // Rejection sampling: points are drawn from the square until one lies in the
                    // circle. About 79 per cent of draws pass, so the loop ends quickly.
                    do {
                        x = center.m_123341_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                        z = center.m_123343_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                    } while ((x - center.m_123341_()) * (x - center.m_123341_()) + (z - center.m_123343_()) * (z - center.m_123343_()) > radius * radius);
                    // The strike lands on top of the motion-blocking surface of the chosen column.
                    target = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
                }
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    bolt.m_6027_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
                    level.m_7967_(bolt);
                }
                // A strike counts even when the bolt entity could not be created, so the job
                // always ends after 24.
                remaining--;
            }
        }

        /**
         * Scans up to `columns` columns of the disc per call, resuming at scanX, scanZ. In each
         * column it looks from one block above the surface down to five below and records the
         * first lightning target. Radius 30 has 61*61 = 3721 square columns, so the scan finishes
         * in 59 calls at 64 per call.
         */
        private void scanRods(ServerLevel level, int columns) {
            while (columns-- > 0 && scanX <= radius) {
                int ox = scanX, oz = scanZ;
                if (++scanZ > radius) {
                    scanZ = -radius;
                    scanX++;
                }
                if (ox * ox + oz * oz > radius * radius) continue;
                int x = center.m_123341_() + ox;
                int z = center.m_123343_() + oz;
                // Unloaded columns are skipped for good, because the cursor has already moved past
                // them.
                if (!level.m_46805_(new BlockPos(x, center.m_123342_(), z))) continue;
                int top = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                for (int y = top + 1; y >= top - 5; y--) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos).m_204336_(LIGHTNING_TARGETS)) {
                        rods.addLast(pos);
                        break;
                    }
                }
            }
        }

        private boolean finished() {
            return remaining <= 0;
        }
    }

    /**
     * Removes every tree_parts block that is not also protected, within a sphere. Each cell of the
     * enclosing cube costs one budget unit. tnt_tree_removal's radius of 32 means 65^3 = 274625
     * cells, about 2860 ticks at a budget of 96.
     */
    private static final class TreeRemovalJob {
        private final BlockPos center;
        private final int radius;
        private int x;
        private int y;
        private int z;

        private TreeRemovalJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.x = -radius;
            this.y = -radius;
            this.z = -radius;
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            while (x <= radius && budget-- > 0) {
                // dx, dy and dz keep the cell to test, because the cursor fields are advanced
                // right away.
                int dx = x, dy = y, dz = z;
                if (++z > radius) {
                    z = -radius;
                    if (++y > radius) {
                        y = -radius;
                        x++;
                    }
                }
                if (dx * dx + dy * dy + dz * dz > radius * radius) continue;

                cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                if (!level.m_46805_(cursor)) continue;
                BlockState state = level.m_8055_(cursor);
                if (state.m_204336_(TREE_PARTS) && !state.m_204336_(PROTECTED_FROM_CARVING)) {
                    level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                }
            }
        }

        private boolean finished() {
            return x > radius;
        }
    }

    /**
     * Plants up to 200 trees around a center over time. The tree pool comes from the biome at the
     * center: the path of the biome id is tested against substrings in order and the first match
     * wins, so the order of the checks matters when a path contains two of them. Repeated keys
     * weight the random pick; in the savanna pool, for example, the first feature is drawn two
     * times in three.
     */
    private static final class ForestJob {
        private final BlockPos center;
        private final ResourceKey<ConfiguredFeature<?, ?>>[] trees;
        private final LongOpenHashSet plantedColumns = new LongOpenHashSet();
        private int planted;
        private int attempts;
        private int lastProgressAttempt;

        private ForestJob(ServerLevel level, BlockPos center) {
            this.center = center.m_7949_();
            String biome = level.m_204166_(center).m_203543_()
                    .map((key) -> key.m_135782_().m_135815_()).orElse("");
            if (biome.contains("mushroom")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195122_,
                        TreeFeatures.f_195121_,
                        TreeFeatures.f_195122_,
                        TreeFeatures.f_195121_ };
            } else if (biome.contains("pale_garden")) {
                trees = new ResourceKey[] { PALE_OAK, PALE_OAK, TreeFeatures.f_195121_ };
            } else if (biome.contains("jungle")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195129_,
                        TreeFeatures.f_195132_,
                        TreeFeatures.f_195131_ };
            } else if (biome.contains("taiga") || biome.contains("pine") || biome.contains("snow")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195127_,
                        TreeFeatures.f_195128_,
                        TreeFeatures.f_195133_,
                        TreeFeatures.f_195134_ };
            } else if (biome.contains("savanna") || biome.contains("badlands")) {
                trees = new ResourceKey[] { TreeFeatures.f_195126_, TreeFeatures.f_195126_, TreeFeatures.f_195130_ };
            } else if (biome.contains("mangrove")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_236762_,
                        TreeFeatures.f_236763_ };
            } else if (biome.contains("swamp")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195137_,
                        TreeFeatures.f_236762_,
                        TreeFeatures.f_236763_ };
            } else if (biome.contains("cherry")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_271469_,
                        TreeFeatures.f_271469_,
                        TreeFeatures.f_195130_ };
            } else if (biome.contains("birch")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195125_,
                        TreeFeatures.f_195135_,
                        TreeFeatures.f_195130_ };
            } else if (biome.contains("dark_forest")) {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195124_,
                        TreeFeatures.f_195130_,
                        TreeFeatures.f_195122_,
                        TreeFeatures.f_195121_,
                        PALE_OAK };
            } else {
                trees = new ResourceKey[] {
                        TreeFeatures.f_195123_,
                        TreeFeatures.f_195125_,
                        TreeFeatures.f_195130_,
                        TreeFeatures.f_195124_ };
            }
        }

        /**
         * Each call makes at most 4 location tries and at most one planting attempt. A planting
         * attempt counts toward plantedThisTick whether or not the feature places, so a failed
         * placement also ends the call. processForests passes 1 as successesPerTick.
         */
        private void process(ServerLevel level, int successesPerTick) {
            Registry<ConfiguredFeature<?, ?>> features = level.m_9598_()
                    .m_175515_(Registries.f_256911_);
            int successes = 0;
            int burst = 0;
            int plantedThisTick = 0;
            while (successes < successesPerTick
                    && plantedThisTick < 1
                    && planted < 200
                    && burst++ < 4) {
                attempts++;
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                // The search area widens as attempts pile up
                int searchRadius = Math.min(256, 64 + attempts / 500 * 16);
                // The search radius uses integer division, attempts/500: it is 64 for the first
                // 499 attempts, 80 from attempt 500, and reaches the cap of 256 at attempt 6000.
                // Distance runs from 6 to that radius, with the square root spreading picks evenly
                // over the ring's area, so no tree lands right on the charge.
                double distance = 6 + Math.sqrt(level.f_46441_.m_188500_()) * (searchRadius - 6);
                int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
                int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
                // Unloaded columns are skipped without reading the heightmap.
                if (!level.m_46805_(new BlockPos(x, center.m_123342_(), z))) continue;
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos origin = new BlockPos(x, y, z);
                BlockState soil = level.m_8055_(origin.m_7495_());

                // Rejects spots with fluid at the origin or in the soil, soil in one block tag,
                // and four specific soil blocks.
                if (!level.m_6425_(origin).m_76178_()
                        || !soil.m_60819_().m_76178_()
                        || soil.m_204336_(BlockTags.f_13047_)
                        || soil.m_60713_(Blocks.f_50126_)
                        || soil.m_60713_(Blocks.f_50354_)
                        || soil.m_60713_(Blocks.f_50568_)
                        || soil.m_60713_(Blocks.f_50449_)) continue;

                boolean nearPlantedTree = false;
                // Spacing against trees this job planted, stored as packed x, z keys. With dx and
                // dz in -2..2 even the corners give 8, which is under 9, so the test covers the
                // whole 5 by 5 square.
                for (int dx = -2; dx <= 2 && !nearPlantedTree; dx++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        if (dx * dx + dz * dz < 9
                                && plantedColumns.contains(ChunkPos.m_45589_(x + dx, z + dz))) {
                            nearPlantedTree = true;
                            break;
                        }
                    }
                }

                // The spot must also be clear of the tagged blocks in the 3 by 3 columns around
                // it, and of structure pieces at the origin and 4 blocks out in each horizontal
                // direction.
                if (nearPlantedTree
                        || isNearExistingTree(level, x, z)
                        || hasStructurePiece(level, origin)
                        || hasStructurePiece(level, origin.m_7918_(4, 0, 0))
                        || hasStructurePiece(level, origin.m_7918_(-4, 0, 0))
                        || hasStructurePiece(level, origin.m_7918_(0, 0, 4))
                        || hasStructurePiece(level, origin.m_7918_(0, 0, -4))) continue;

                ResourceKey<ConfiguredFeature<?, ?>> key = trees[level.f_46441_.m_188503_(trees.length)];
                Optional<Holder.Reference<ConfiguredFeature<?, ?>>> holder = features.m_203636_(key);
                // Counted before placement, so a feature that fails still uses up this call's one
                // planting attempt.
                plantedThisTick++;
                // The feature is placed with the level's chunk generator and random source. Only a
                // true result counts as planted and resets the stall counter.
                if (holder.isPresent() && holder.get().m_203334_().m_224953_(level,
                        level.m_7726_().m_8481_(),
                        level.f_46441_,
                        origin)) {
                    planted++;
                    successes++;
                    lastProgressAttempt = attempts;
                    plantedColumns.add(ChunkPos.m_45589_(x, z));
                }
            }
        }

        /**
         * True when some structure start touching pos is valid and has a piece covering pos
         * itself, not just its bounding box.
         */
        private boolean hasStructurePiece(ServerLevel level, BlockPos pos) {
            StructureManager structures = level.m_215010_();
            var structureStarts = structures.m_220522_(pos);
            for (Structure structure : structureStarts.keySet()) {
                StructureStart start = structures.m_220494_(pos, structure);
                if (start != null && start.m_73603_() && structures.m_220497_(pos, start)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Checks the 3 by 3 columns around (x, z). It tests the block just under the
         * motion-blocking-no-leaves height against the block tag used here.
         */
        private boolean isNearExistingTree(ServerLevel level, int x, int z) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    int sampleX = x + dx;
                    int sampleZ = z + dz;
                    if (!level.m_46805_(new BlockPos(sampleX, center.m_123342_(), sampleZ))) continue;
                    int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sampleX, sampleZ) - 1;
                    BlockState state = level.m_8055_(new BlockPos(sampleX, y, sampleZ));
                    if (state.m_204336_(BlockTags.f_13106_)) return true;
                }
            }
            return false;
        }

        /**
         * Stops at 200 trees, after 120000 attempts, or after 12000 attempts with no tree planted.
         * At 4 attempts per call and one call every other tick, 12000 attempts take at least 6000
         * ticks.
         */
        private boolean finished() {
            return planted >= 200
                    || attempts > 120000
                    || attempts - lastProgressAttempt > 12000;
        }
    }

    /**
     * Carves a rough sphere by breadth-first flood fill from the center. Cells of the (2r+1)^3
     * cube are tracked in a BitSet of visited flags and an int FIFO frontier, which stays compact
     * even at radius 42 (85^3 = 614125 bits). A cell's neighbours are queued before it is tested,
     * so the fill passes through air and uncarvable blocks and ends only when the whole cube has
     * been visited.
     */
    private static final class CraterJob {
        private final BlockPos center;
        private final int radius;
        private final int diameter;
        private final BitSet visited;
        private final IntArrayFIFOQueue frontier = new IntArrayFIFOQueue();
        private boolean finished;

        private CraterJob(BlockPos center, int radius) {
            this.center = center.m_7949_();
            this.radius = radius;
            this.diameter = radius * 2 + 1;
            this.visited = new BitSet(diameter * diameter * diameter);
            enqueue(0, 0, 0);
        }

        /**
         * Row-major index with z fastest. For radius 9 (diameter 19) the center (0,0,0) is (9*19 +
         * 9)*19 + 9 = 3429, and process undoes this with % and / in reverse order.
         */
        private int index(int x, int y, int z) {
            return ((x + radius) * diameter + (y + radius)) * diameter + z + radius;
        }

        /**
         * Cells outside the cube are dropped and each cell is queued at most once, so the frontier
         * never holds more than diameter^3 entries.
         */
        private void enqueue(int x, int y, int z) {
            if (x < -radius || x > radius || y < -radius || y > radius
                    || z < -radius || z > radius) return;
            int index = index(x, y, z);
            if (visited.get(index)) return;
            visited.set(index);
            frontier.enqueue(index);
        }

        private void process(ServerLevel level, int budget) {
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            int carved = 0;
            int visitedThisTick = 0;
            // Two caps per tick: budget carved blocks, and max(128, 4*budget) cells taken from the
            // frontier, so a tick spent crossing air or protected blocks still ends.
            int visitLimit = Math.max(128, budget * 4);
            int radiusSq = radius * radius;

            // Flood fill outward from the center
            while (!frontier.isEmpty() && carved < budget && visitedThisTick++ < visitLimit) {
                int encoded = frontier.dequeueInt();
                int z = encoded % diameter - radius;
                encoded /= diameter;
                int y = encoded % diameter - radius;
                int x = encoded / diameter - radius;
                enqueue(x + 1, y, z);
                enqueue(x - 1, y, z);
                enqueue(x, y + 1, z);
                enqueue(x, y - 1, z);
                enqueue(x, y, z + 1);
                enqueue(x, y, z - 1);

                int squaredDistance = x * x + y * y + z * z;
                // Position hash roughens the crater's edge
                long hash = (center.m_123341_() + x) * 73428767L
                        ^ (center.m_123342_() + y) * 912931L
                        ^ (center.m_123343_() + z) * 438289L;
                hash ^= hash >>> 13;
                hash *= 1274126177L;
                hash ^= hash >>> 16;
                // The hash depends only on the world position, so the edge shape does not depend
                // on visiting order. Its low 10 bits give a factor from 0.78 to 1.22. For radius 9
                // (81) a cell is kept when its squared distance is between 63.2 and 98.8 depending
                // on that factor, so the rim wobbles by about 10 per cent either way, clipped by
                // the cube.
                double edgeRoughness = 0.78 + ((hash & 1023) / 1023.0) * 0.44;
                if (squaredDistance > radiusSq * edgeRoughness) continue;

                cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                if (!level.m_46805_(cursor)) continue;
                BlockState state = level.m_8055_(cursor);
                if (!canCarve(level, cursor, state, false)) continue;
                level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 18);
                carved++;
            }
            // The frontier empties only after every cube cell has been taken from it, and that is
            // the sole finish condition.
            if (frontier.isEmpty()) finished = true;
        }

        private boolean finished() {
            return finished;
        }
    }

    /**
     * Base block for every charge. Priming spawns a ChargedTntEntity that copies this block's
     * power, mode, radius and current state, and that entity decides the effect when its fuse
     * ends. Redstone on placement or on a neighbour change, fire, explosions, igniter items and,
     * for NITRO, contact all lead to priming.
     */
    static class ChargedTntBlock extends TntBlock {
        protected final float power;
        protected final ChargeMode mode;
        protected final int radius;

        ChargedTntBlock(Properties properties, float power, ChargeMode mode, int radius) {
            super(properties);
            this.power = power;
            this.mode = mode;
            this.radius = radius;
        }

        /**
         * Server only. The block's current state becomes the entity's display state, which is how
         * the tunnel facing reaches the explosion.
         */
        private void prime(Level level, BlockPos pos, LivingEntity igniter) {
            if (!level.f_46443_) {
                ChargedTntEntity entity = new ChargedTntEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, igniter, power, mode, radius, level.m_8055_(pos));
                level.m_7967_(entity);
                level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12512_, SoundSource.BLOCKS, 1.0F, 1.0F);
            }
        }

        /**
         * Primes the charge and then removes the block, so each block yields one entity.
         */
        void ignite(Level level, BlockPos pos, LivingEntity igniter) {
            prime(level, pos, igniter);
            level.m_7471_(pos, false);
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            // Only a fresh placement of this block counts, not a state change of the same block,
            // and only when a neighbour already powers it.
            if (!oldState.m_60713_(state.m_60734_()) && level.m_276867_(pos)) {
                ignite(level, pos, null);
            }
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
            if (level.m_276867_(pos)) {
                ignite(level, pos, null);
            }
        }

        @Override
        public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
            if (!level.f_46443_) {
                // Set off by another explosion: the new entity's igniter is that explosion's
                // indirect source entity.
                ChargedTntEntity entity = new ChargedTntEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, explosion.m_252906_(), power, mode, radius, level.m_8055_(pos));
                // Chain reactions get a shortened, randomised fuse
                int fuse = entity.m_32100_();
                // The fuse is cut to a random value in [fuse/8, fuse/8 + fuse/4). With the 80-tick
                // fuse that is 10..29 ticks; a NITRO charge's 10 gives 1..2.
                entity.m_32085_(level.f_46441_.m_188503_(fuse / 4) + fuse / 8);
                level.m_7967_(entity);
            }
        }

        @Override
        public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
            // Chicken charges go off when a player breaks them, unless the main hand holds one
            // particular item, in which case the block breaks without priming. super runs in both
            // cases.
            if ((mode == ChargeMode.CHICKEN || mode == ChargeMode.EXPLOSIVE_CHICKEN) && !player.m_21205_().m_150930_(Items.f_42574_)) {
                prime(level, pos, player);
            }
            super.m_5707_(level, pos, state, player);
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            ItemStack stack = player.m_21120_(hand);
            // A detonator click links the block instead of lighting it. The Forge event in
            // DeviceCompatibilityEvents may already have handled and cancelled the click before
            // this runs.
            if (stack.m_41720_() instanceof DetonatorItem detonator) {
                return detonator.link(stack, player, level, pos);
            }
            // Flint and steel or a fire charge lights the block and is spent through spendIgniter;
            // anything else falls back to TntBlock's own use.
            if (stack.m_41720_() instanceof FlintAndSteelItem || stack.m_41720_() instanceof FireChargeItem) {
                ignite(level, pos, player);
                spendIgniter(stack, player, hand);
                return InteractionResult.m_19078_(level.f_46443_);
            }
            return super.m_6227_(state, level, pos, player, hand, hit);
        }

        @Override
        public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {
            // NITRO goes off when any living entity steps on it; other modes keep TntBlock's
            // behaviour.
            if (mode == ChargeMode.NITRO && entity instanceof LivingEntity living) {
                ignite(level, pos, living);
            } else {
                super.m_141947_(level, pos, state, entity);
            }
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Same rule for entities inside the block space, which NITRO's empty collision shape
            // lets them enter.
            if (mode == ChargeMode.NITRO && entity instanceof LivingEntity living) {
                ignite(level, pos, living);
            } else {
                super.m_7892_(state, level, pos, entity);
            }
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // NITRO has no collision, so mobs and players walk into it and trigger entityInside
            // instead of standing on top.
            return mode == ChargeMode.NITRO ? Shapes.m_83040_() : super.m_5939_(state, level, pos, context);
        }

        @Override
        public void onCaughtFire(BlockState state, Level level, BlockPos pos, Direction face, LivingEntity igniter) {
            ignite(level, pos, igniter);
        }
    }

    /**
     * Primed charge. Power, radius and igniter are not synced and hold values only where the
     * constructor or load sets them. Mode, the display block state and the nuclear target height
     * are synced, so clients render the right block and glide a falling bomb the same way. Mode is
     * synced as its enum ordinal but saved by name.
     */
    static final class ChargedTntEntity extends PrimedTnt {
        private static final EntityDataAccessor<Integer> BLOCK_STATE_ID = SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> MODE_ID = SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Float> NUCLEAR_TARGET_Y = SynchedEntityData.m_135353_(ChargedTntEntity.class, EntityDataSerializers.f_135029_);

        private float power;
        private ChargeMode mode = ChargeMode.BLAST;
        private int radius;
        private double nuclearTargetY;
        @Nullable
        private LivingEntity igniter;

        ChargedTntEntity(Level level, double x, double y, double z, LivingEntity igniter, float power, ChargeMode mode, int radius, BlockState displayState) {
            super(CyreMexMod.CHARGED_TNT.get(), level);
            this.m_6034_(x, y, z);
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // Small random horizontal push of 0.02 with a 0.2 upward hop.
            this.m_20334_(-Math.sin(angle) * 0.02D, 0.2D, -Math.cos(angle) * 0.02D);
            // NITRO burns for 10 ticks, every other mode for 80.
            this.m_32085_(mode == ChargeMode.NITRO ? 10 : 80);
            // The previous position is set to the current one so the first rendered frame does not
            // interpolate from the origin.
            this.f_19854_ = x;
            this.f_19855_ = y;
            this.f_19856_ = z;
            this.power = power;
            this.mode = mode;
            this.radius = radius;
            this.igniter = igniter;
            this.f_19804_.m_135381_(MODE_ID, mode.ordinal());
            this.setDisplayState(displayState);
        }

        ChargedTntEntity(net.minecraft.world.entity.EntityType<? extends PrimedTnt> type, Level level) {
            super(type, level);
        }

        /**
         * igniter is not saved, so after a reload the owner is null and queued effects run without
         * one.
         */
        @Override
        @Nullable
        public LivingEntity m_19749_() {
            return igniter;
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // Defaults for every synced field; the constructor or readAdditional sets the real
            // values right after.
            this.f_19804_.m_135372_(BLOCK_STATE_ID, Block.m_49956_(Blocks.f_50077_.m_49966_()));
            this.f_19804_.m_135372_(MODE_ID, ChargeMode.BLAST.ordinal());
            this.f_19804_.m_135372_(NUCLEAR_TARGET_Y, 0.0F);
        }

        void setDisplayState(BlockState state) {
            this.f_19804_.m_135381_(BLOCK_STATE_ID, Block.m_49956_(state));
        }

        BlockState getDisplayState() {
            return Block.m_49803_(this.f_19804_.m_135370_(BLOCK_STATE_ID));
        }

        void setNuclearTarget(double y) {
            this.nuclearTargetY = y;
            this.f_19804_.m_135381_(NUCLEAR_TARGET_Y, (float) y);
        }

        /**
         * max(1, fuse) keeps the division valid on the last tick. With a 120-block drop and a
         * 300-tick fuse, the speed starts at 0.4 per tick and is recomputed from the remaining
         * height and fuse each tick. Mode and target are read from synced data so client and
         * server move the bomb the same way.
         */
        @Override
        public void m_8119_() {
            int ordinal = this.f_19804_.m_135370_(MODE_ID);
            if (ordinal == ChargeMode.NUCLEAR_FALLING.ordinal()) {
                // Glide straight down so that the target height is reached when the fuse runs out
                this.m_20242_(true);
                double targetY = this.f_19804_.m_135370_(NUCLEAR_TARGET_Y);
                this.m_20334_(0.0D, (targetY - this.m_20186_()) / Math.max(1, this.m_32100_()), 0.0D);
            }
            super.m_8119_();
        }

        @Override
        protected void m_32103_() {
            // Position at explosion time. Each branch below picks a visual blast and queues the
            // matching job, and most branches check for a ServerLevel because the job queues are
            // keyed by it.
            BlockPos pos = this.m_20183_();
            if (mode == ChargeMode.NITRO) {
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    // A green dust cloud of 48 particles over a 6 by 3 by 6 area, then a blast of
                    // the charge's own power with ExplosionInteraction.NONE.
                    DustParticleOptions mist = new DustParticleOptions(new Vector3f(0.12F, 0.95F, 0.08F), 2.0F);
                    serverLevel.m_8767_(mist, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(), 48, 6.0D, 3.0D, 6.0D, 0.035D);
                }
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), power, Level.ExplosionInteraction.NONE);
            } else if (mode == ChargeMode.FOREST && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueForest(server, pos);
            } else if (mode == ChargeMode.LIGHTNING && this.m_9236_() instanceof ServerLevel server) {
                CyreMexMod.queueLightning(server, pos, radius);
            } else if (mode == ChargeMode.BLIZZARD && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 3.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueBlizzard(server, pos, radius);
            } else if (mode == ChargeMode.FIRE && this.m_9236_() instanceof ServerLevel server) {
                // Fire charge: a blast of its power with the fire flag off, after which spreadFire
                // places its own fire.
                this.m_9236_().m_255391_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), power, false, Level.ExplosionInteraction.NONE);
                spreadFire(server, pos, radius);
            } else if ((mode == ChargeMode.TUNNEL_STRAIGHT || mode == ChargeMode.TUNNEL_CROSS) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 3.0F, Level.ExplosionInteraction.NONE);
                // The tunnel direction comes from FACING on the display state; a display state
                // without that property falls back to north.
                Direction facing = this.getDisplayState().m_61138_(TunnelTntBlock.FACING) ? this.getDisplayState().m_61143_(TunnelTntBlock.FACING) : Direction.NORTH;
                CyreMexMod.queueTunnel(server, pos, facing, mode == ChargeMode.TUNNEL_CROSS);
            } else if (mode == ChargeMode.TREE_REMOVAL && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueTreeRemoval(server, pos, radius);
            } else if ((mode == ChargeMode.CHICKEN || mode == ChargeMode.EXPLOSIVE_CHICKEN) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 3.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueChickens(server, pos, radius, mode == ChargeMode.EXPLOSIVE_CHICKEN);
            } else if (mode == ChargeMode.TNT_RAIN && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
                CyreMexMod.queueTntRain(server, pos, this.m_19749_());
            } else if (mode == ChargeMode.NUCLEAR_CALL && this.m_9236_() instanceof ServerLevel server) {
                // The nuclear call makes no blast here. callNuclearStrike spawns a second, falling
                // charge whose explosion does the work.
                CyreMexMod.callNuclearStrike(server, pos, this.getDisplayState(), this.m_19749_());
            } else if (mode == ChargeMode.NUCLEAR_FALLING && this.m_9236_() instanceof ServerLevel server) {
                // Impact of the falling bomb: a 12-power blast with ExplosionInteraction.NONE,
                // particles, and a sphere job of radius 64 that carves the terrain.
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 12.0F, Level.ExplosionInteraction.NONE);
                server.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 8, 4.0D, 4.0D, 4.0D, 0.01D);
                server.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(), 120, 16.0D, 10.0D, 16.0D, 0.12D);
                CyreMexMod.queueNuclearSphere(server, pos, 64);
                server.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.35F);
            } else if (mode == ChargeMode.BLACK_HOLE && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueBlackHole(server, pos, this.m_19749_());
            } else if ((mode == ChargeMode.MOB_WARDEN || mode == ChargeMode.MOB_CREEPERS || mode == ChargeMode.MOB_UNDEAD) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                spawnMobPayload(server, pos, mode);
            } else if ((mode == ChargeMode.POISON || mode == ChargeMode.DECAY || mode == ChargeMode.STARVATION) && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                applyStatusPayload(server, pos, radius, mode);
            } else if (mode == ChargeMode.BLAST) {
                if (power >= 10.0F && this.m_9236_() instanceof ServerLevel server) {
                    // Crater radius by power threshold: 10 gives 9, 14 gives 13, 20 gives 19, 30
                    // gives 30, 100 gives 37, and 150 or more gives 42. The blast itself is fixed
                    // at 6 with ExplosionInteraction.NONE, so the terrain loss comes from the
                    // crater job.
                    int craterSize = power >= 150.0F ? 42 : power >= 100.0F ? 37 : power >= 30.0F ? 30 : power >= 20.0F ? 19 : power >= 14.0F ? 13 : 9;
                    this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 6.0F, Level.ExplosionInteraction.NONE);
                    CyreMexMod.queueCrater(server, pos, craterSize);
                } else {
                    // Below power 10 this is an ordinary TNT-style explosion at the charge's
                    // power: 2 for tnt_tiny, 6 for tnt_2x.
                    this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), power, Level.ExplosionInteraction.TNT);
                }
            } else if (mode == ChargeMode.SPONGE && this.m_9236_() instanceof ServerLevel server) {
                CyreMexMod.queueSponge(server, pos, radius);
            } else if (mode == ChargeMode.MINING && this.m_9236_() instanceof ServerLevel server) {
                this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20227_(0.0625D), this.m_20189_(), 2.0F, Level.ExplosionInteraction.NONE);
                CyreMexMod.queueMining(server, pos);
            } else if (this.m_9236_() instanceof ServerLevel server) {
                // Of the charges registered above, tnt_water and tnt_lava reach this branch. WATER
                // picks water and any other mode picks lava.
                Fluid fluid = mode == ChargeMode.WATER ? Fluids.f_76193_ : Fluids.f_76195_;
                CyreMexMod.queueFluidFill(server, pos, radius, fluid);
            }
        }

        /**
         * Spawns the mobs evenly on a circle of radius 2 around the block center (radius 0 for a
         * single mob), each facing outward along its angle and marked persistent if it is a Mob.
         * The warden mode spawns one mob, the creeper mode four of one type, and the remaining
         * mode three each of two types.
         */
        private static void spawnMobPayload(ServerLevel level, BlockPos center, ChargeMode mode) {
            net.minecraft.world.entity.EntityType<?>[] types;
            if (mode == ChargeMode.MOB_WARDEN) {
                types = new net.minecraft.world.entity.EntityType<?>[] { net.minecraft.world.entity.EntityType.f_217015_ };
            } else if (mode == ChargeMode.MOB_CREEPERS) {
                types = new net.minecraft.world.entity.EntityType<?>[] {
                    net.minecraft.world.entity.EntityType.f_20558_,
                    net.minecraft.world.entity.EntityType.f_20558_,
                    net.minecraft.world.entity.EntityType.f_20558_,
                    net.minecraft.world.entity.EntityType.f_20558_
                };
            } else {
                types = new net.minecraft.world.entity.EntityType<?>[] {
                    net.minecraft.world.entity.EntityType.f_20501_,
                    net.minecraft.world.entity.EntityType.f_20501_,
                    net.minecraft.world.entity.EntityType.f_20501_,
                    net.minecraft.world.entity.EntityType.f_20524_,
                    net.minecraft.world.entity.EntityType.f_20524_,
                    net.minecraft.world.entity.EntityType.f_20524_
                };
            }
            for (int i = 0; i < types.length; i++) {
                net.minecraft.world.entity.Entity entity = types[i].m_20615_(level);
                if (entity == null) {
                    continue;
                }
                // Spread the mobs evenly on a circle around the center
                double angle = Math.PI * 2.0D * i / Math.max(1, types.length);
                // With six mobs the angles are 0, 60, ... 300 degrees, and with four they are 90
                // degrees apart.
                double spread = types.length == 1 ? 0.0D : 2.0D;
                entity.m_7678_(center.m_123341_() + 0.5D + Math.cos(angle) * spread, center.m_123342_() + 0.2D, center.m_123343_() + 0.5D + Math.sin(angle) * spread, (float) (angle * 180.0D / Math.PI), 0.0F);
                if (entity instanceof Mob mob) {
                    mob.m_21530_();
                }
                level.m_7967_(entity);
            }
        }

        /**
         * Affects a cube box of half-size radius. STARVATION hits players only: it empties food
         * and saturation and adds a 200-tick effect. The other two modes give every living entity,
         * the igniter included, a 600-tick effect (POISON) or a 400-tick one (DECAY) at amplifier
         * 1.
         */
        private static void applyStatusPayload(ServerLevel level, BlockPos center, int radius, ChargeMode mode) {
            AABB area = new AABB(center).m_82400_(radius);
            if (mode == ChargeMode.STARVATION) {
                for (Player player : level.m_6443_(Player.class, area, Entity::m_6084_)) {
                    player.m_36324_().m_38705_(0);
                    player.m_36324_().m_38717_(0.0F);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 200, 1));
                }
                return;
            }
            MobEffect effect = mode == ChargeMode.POISON ? MobEffects.f_19614_ : MobEffects.f_19615_;
            int duration = mode == ChargeMode.POISON ? 600 : 400;
            for (LivingEntity living : level.m_6443_(LivingEntity.class, area, Entity::m_6084_)) {
                living.m_7292_(new MobEffectInstance(effect, duration, 1));
            }
        }

        /**
         * Tries min(radius^2, 120) random columns of the square and keeps those inside the circle;
         * tnt_fire's radius of 10 gives 100 tries, about 79 of them inside. A kept column is lit
         * when its surface cell is air and fire can survive there. Every living entity in the box
         * then burns for 10 seconds.
         */
        private static void spreadFire(ServerLevel level, BlockPos center, int radius) {
            for (int i = 0; i < radius * radius && i < 120; i++) {
                int x = center.m_123341_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                int z = center.m_123343_() + level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                if ((x - center.m_123341_()) * (x - center.m_123341_()) + (z - center.m_123343_()) * (z - center.m_123343_()) > radius * radius) {
                    continue;
                }
                int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, x, z);
                BlockPos firePos = new BlockPos(x, y, z);
                if (level.m_8055_(firePos).m_60795_() && Blocks.f_50083_.m_49966_().m_60710_(level, firePos)) {
                    level.m_7731_(firePos, Blocks.f_50083_.m_49966_(), 2);
                }
            }
            for (LivingEntity living : level.m_45976_(LivingEntity.class, new AABB(center).m_82400_(radius))) {
                living.m_20254_(10);
            }
        }

        /**
         * Mode is stored by name so a saved charge still loads if ChargeMode is reordered.
         * DisplayState is stored as the block state's numeric id.
         */
        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128350_("Power", power);
            tag.m_128359_("Mode", mode.name());
            tag.m_128405_("Radius", radius);
            tag.m_128347_("NuclearTargetY", nuclearTargetY);
            tag.m_128405_("DisplayState", this.f_19804_.m_135370_(BLOCK_STATE_ID));
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            power = tag.m_128457_("Power");
            radius = tag.m_128451_("Radius");
            // A missing Mode tag leaves the field's default, BLAST.
            if (tag.m_128441_("Mode")) {
                try {
                    mode = ChargeMode.valueOf(tag.m_128461_("Mode"));
                } catch (IllegalArgumentException ignored) {
                    // Unknown saved mode: fall back to a plain blast with at least vanilla-like power
                    mode = ChargeMode.BLAST;
                    power = Math.max(power, 4.0F);
                }
            }
            // The synced values are pushed again from the loaded fields so clients see the saved
            // mode and target.
            f_19804_.m_135381_(MODE_ID, mode.ordinal());
            nuclearTargetY = tag.m_128459_("NuclearTargetY");
            f_19804_.m_135381_(NUCLEAR_TARGET_Y, (float) nuclearTargetY);
            if (tag.m_128441_("DisplayState")) f_19804_.m_135381_(BLOCK_STATE_ID, tag.m_128451_("DisplayState"));
        }

    }

    /**
     * Queues for the timed barrages: mortar volleys, airstrike shells and TNT rain. processJobs
     * runs them before the block-editing jobs each tick.
     */
    private static final Map<ServerLevel, ArrayDeque<MortarVolleyJob>> MORTAR_VOLLEY_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<AirstrikeJob>> AIRSTRIKE_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<TntRainJob>> TNT_RAIN_JOBS = new WeakHashMap<>();

    /**
     * Chooses the thrown item and the sound in ThrowableExplosiveItem; the projectile itself goes
     * by its item.
     */
    private enum ExplosiveKind { DYNAMITE, MOLOTOV, NAPALM, FLARE }

    /**
     * Forge-bus handlers registered through the annotation. They see a right click before the
     * clicked block's own use method does.
     */
    @Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
    static final class DeviceCompatibilityEvents {
        private DeviceCompatibilityEvents() {}

        /**
         * Lets a detonator link to any TntBlock, vanilla ones included, and cancels the click so
         * the block does not also react.
         */
        @SubscribeEvent
        public static void linkAnyTnt(PlayerInteractEvent.RightClickBlock event) {
            if (!(event.getItemStack().m_41720_() instanceof DetonatorItem detonator)) return;
            if (!(event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof TntBlock)) return;
            detonator.link(event.getItemStack(), event.getEntity(), event.getLevel(), event.getPos());
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }

        /** A sneaking click with an item skips the block's use, so the mortar's unload is reached here. */
        @SubscribeEvent
        public static void unloadMortar(PlayerInteractEvent.RightClickBlock event) {
            BlockState state = event.getLevel().m_8055_(event.getPos());
            // Only a sneaking click on a mortar with an item that MortarUpgrade accepts is taken
            // over; every other click passes through untouched.
            if (!event.getEntity().m_6144_() || !(state.m_60734_() instanceof MortarBlock) || !MortarUpgrade.isThrowable(event.getItemStack())) return;
            event.setCancellationResult(MortarUpgrade.use(state, event.getLevel(), event.getPos(), event.getEntity(), event.getHand(), event.getHitVec()));
            event.setCanceled(true);
        }
    }

    /**
     * Detonator: clicking TNT adds its position and dimension to a list in the stack's tag, and
     * using the item detonates the listed TNT that is loaded in the current dimension.
     */
    static final class DetonatorItem extends Item {
        DetonatorItem(Properties properties) { super(properties); }

        InteractionResult link(ItemStack stack, Player player, Level level, BlockPos pos) {
            // The client side only reports success; all tag edits happen on the server.
            if (level.f_46443_) return InteractionResult.m_19078_(true);
            CompoundTag root = stack.m_41784_();
            // Type 10 asks for a list of compound tags. A missing entry comes back as a new empty
            // list, which is why the list is put back into the tag below when a link is added.
            ListTag links = root.m_128437_("Links", 10);
            String dimension = level.m_46472_().m_135782_().toString();

            boolean exists = false;
            for (int i = 0; i < links.size(); i++) {
                CompoundTag link = links.m_128728_(i);
                // A position counts as already linked only when both the packed position and the
                // dimension id match, so the same coordinates in two dimensions are two links.
                if (link.m_128454_("Pos") == pos.m_121878_() && link.m_128461_("Dimension").equals(dimension)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                CompoundTag link = new CompoundTag();
                link.m_128356_("Pos", pos.m_121878_());
                link.m_128359_("Dimension", dimension);
                links.add(link);
                root.m_128365_("Links", links);
            }
            // These two single-link keys are removed on every link, so the stack keeps only the
            // list form.
            root.m_128473_("LinkedPos");
            root.m_128473_("LinkedDimension");
            player.m_5661_(Component.m_237110_("message.tnt_ultra.linked_count", pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), links.size()), true);
            return InteractionResult.m_19078_(level.f_46443_);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // Links are sorted into three groups. Links in other dimensions or unloaded chunks
            // stay on the detonator, loaded TNT is queued and leaves the list, and a loaded
            // position that is no longer TNT is dropped. For example, one nether link, one
            // unloaded overworld link and one loaded TNT, used in the overworld, leave two links
            // and queue one.
            if (!level.f_46443_ && stack.m_41782_()) {
                CompoundTag root = stack.m_41783_();
                ListTag links = root.m_128437_("Links", 10);
                ListTag remaining = new ListTag();
                String currentDimension = level.m_46472_().m_135782_().toString();
                List<Long> queued = new ArrayList<>();
                // Links in other dimensions or unloaded chunks are kept; loaded ones are detonated or dropped
                for (int i = 0; i < links.size(); i++) {
                    CompoundTag link = links.m_128728_(i);
                    if (!link.m_128461_("Dimension").equals(currentDimension)) {
                        remaining.add(link.m_6426_());
                        continue;
                    }
                    BlockPos pos = BlockPos.m_122022_(link.m_128454_("Pos"));
                    if (!level.m_46805_(pos)) remaining.add(link.m_6426_());
                    else if (level.m_8055_(pos).m_60734_() instanceof TntBlock) queued.add(pos.m_121878_());
                }
                root.m_128365_("Links", remaining);
                queueRemoteDetonation((ServerLevel) level, queued, player.m_20148_());
                player.m_5661_(Component.m_237110_("message.tnt_ultra.queued_count", queued.size()), true);
            }
            // Sided success for the same stack: success on the client, consume on the server.
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_("item.tnt_ultra.detonator_x.tooltip").m_130940_(ChatFormatting.GRAY));
            // The count reads the list without creating a tag, so hovering a fresh detonator shows
            // 0.
            int count = stack.m_41782_() ? stack.m_41783_().m_128437_("Links", 10).size() : 0;
            lines.add(Component.m_237110_("item.tnt_ultra.detonator_x.links", count)
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * Throws the explosive. It plays a throw sound (louder for napalm, higher-pitched for
     * dynamite), spawns a projectile carrying the item for its kind, uses up one item unless the
     * player has instabuild, and puts this item on an 8-tick cooldown.
     */
    static final class ThrowableExplosiveItem extends Item {
        private final ExplosiveKind kind;

        ThrowableExplosiveItem(ExplosiveKind kind, Properties properties) {
            super(properties);
            this.kind = kind;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_,
                    SoundSource.PLAYERS, kind == ExplosiveKind.NAPALM ? 1.0F : 0.7F,
                    kind == ExplosiveKind.DYNAMITE ? 1.0F : 0.8F);

            if (!level.f_46443_) {
                // Each kind throws its own registered item, and the projectile decides the impact
                // by that item.
                Item projectileItem = kind == ExplosiveKind.FLARE ? FLARE.get()
                        : kind == ExplosiveKind.NAPALM ? NAPALM.get()
                        : kind == ExplosiveKind.MOLOTOV ? MOLOTOV.get() : DYNAMITE.get();
                ThrownExplosiveEntity projectile = new ThrownExplosiveEntity(level, player, projectileItem);
                // Thrown along the player's view rotation at speed 1.25 with 0.6 inaccuracy; the
                // 0.0 is the pitch offset.
                projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.25F, 0.6F);
                level.m_7967_(projectile);
            }
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            player.m_36335_().m_41524_(this, 8);
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    static final class DescribedItem extends Item {
        DescribedItem(Properties properties) { super(properties); }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
            lines.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Finds the control entity for this block: one of the same launcher type standing at exactly
     * this block position, searched within 1.25 blocks. A new one is spawned only when none
     * exists, so redstone firing, loading and riding all use the same entity and its loaded ammo.
     */
    private static LauncherControlEntity ensureLauncherControl(ServerLevel level, BlockPos pos, boolean mortar) {
        LauncherControlEntity control = level.m_6443_(LauncherControlEntity.class,
                        new AABB(pos).m_82400_(1.25), seat -> seat.isMortar() == mortar && seat.m_20183_().equals(pos))
                .stream()
                .findFirst()
                .orElse(null);
        if (control == null) {
            control = new LauncherControlEntity(level, pos, mortar);
            level.m_7967_(control);
        }
        return control;
    }

    /**
     * The server mounts the player only if the seat is empty, and sends a message either way; the
     * client just returns success.
     */
    private static InteractionResult takeLauncherControl(Level level, BlockPos pos, Player player, boolean mortar) {
        if (!level.f_46443_) {
            LauncherControlEntity control = ensureLauncherControl((ServerLevel) level, pos, mortar);
            if (control.m_20197_().isEmpty()) {
                player.m_7998_(control, true);
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_control"), true);
            } else {
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_occupied"), true);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * Mortar block with a facing, a three-step elevation shown in the block state, and a POWERED
     * flag for redstone edge detection. Clicks go to MortarUpgrade, and the control entity writes
     * FACING and ELEVATION as the rider aims.
     */
    static final class MortarBlock extends HorizontalDirectionalBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        static final IntegerProperty ELEVATION = IntegerProperty.m_61631_("elevation", 0, 2);
        static final BooleanProperty POWERED = BooleanProperty.m_61465_("powered");
        private static final VoxelShape SHAPE = Block.m_49796_(1.0, 0.0, 1.0, 15.0, 13.0, 15.0);

        MortarBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.5F, 8.0F)
                    .m_60918_(SoundType.f_56743_));
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH)
                    .m_61124_(ELEVATION, 1)
                    .m_61124_(POWERED, false));
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING, context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, ELEVATION, POWERED);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return SHAPE;
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult result) {
            return MortarUpgrade.use(state, level, pos, player, hand, result);
        }

        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block source,
                                    BlockPos fromPos, boolean moving) {
            // Nothing happens unless the signal changed. When it has, the state records the new
            // signal.
            boolean signal = level.m_276867_(pos);
            boolean powered = state.m_61143_(POWERED);
            if (signal == powered) return;
            level.m_7731_(pos, state.m_61124_(POWERED, signal), 2);
            // Fires only on the rising edge of a redstone signal
            if (signal && !level.f_46443_) {
                ensureLauncherControl((ServerLevel) level, pos, true).fireStationary();
            }
        }
    }

    private static void processMortarVolleys(ServerLevel level) {
        ArrayDeque<MortarVolleyJob> jobs = MORTAR_VOLLEY_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        MortarVolleyJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) jobs.removeFirst();
        if (jobs.isEmpty()) MORTAR_VOLLEY_JOBS.remove(level);
    }

    /**
     * Fires three shells from a mortar: the first on the first call, then one every eighth tick.
     * It stops at once if the block is no longer a mortar.
     */
    private static final class MortarVolleyJob {
        private final BlockPos pos;
        @Nullable private final UUID ownerId;
        private final Item shellItem;
        private final Vec3 velocity;
        private final Direction direction;
        private int remaining = 3;
        private int delay;

        private MortarVolleyJob(BlockPos pos, @Nullable UUID ownerId, Item shellItem, Vec3 velocity, Direction direction) {
            this.pos = pos.m_7949_();
            this.ownerId = ownerId;
            this.shellItem = shellItem;
            this.velocity = velocity;
            this.direction = direction;
        }

        private void process(ServerLevel level) {
            if (delay-- > 0) return;
            if (!(level.m_8055_(pos).m_60734_() instanceof MortarBlock)) {
                remaining = 0;
                return;
            }
            Entity owner = ownerId == null ? null : level.m_8791_(ownerId);
            // With a living owner the shell is thrown by that owner, which also sets its item.
            // Otherwise an ownerless shell gets its item set on the next line.
            ThrownExplosiveEntity shell = owner instanceof LivingEntity living
                    ? new ThrownExplosiveEntity(level, living, shellItem)
                    : new ThrownExplosiveEntity(THROWN_EXPLOSIVE.get(), level);
            if (!(owner instanceof LivingEntity)) shell.m_37446_(new ItemStack(shellItem));
            shell.m_6034_(pos.m_123341_() + 0.5 + direction.m_122429_() * 0.8,
                    pos.m_123342_() + 1.15,
                    pos.m_123343_() + 0.5 + direction.m_122431_() * 0.8);
            // Spread the three shots slightly around the aimed direction
            int shot = 3 - remaining;
            // shot is 0, 1 and 2 for the three shells, so the velocity is turned about the
            // vertical axis by -0.045, 0 and +0.045 radians.
            shell.m_20256_(velocity.m_82524_((shot - 1) * 0.045F));
            level.m_7967_(shell);
            level.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 1.15F, 0.78F);
            level.m_8767_(ParticleTypes.f_123762_, shell.m_20185_(), shell.m_20186_(), shell.m_20189_(), 8, 0.2, 0.2, 0.2, 0.035);
            remaining--;
            // A delay is set only while shells remain.
            delay = remaining > 0 ? 7 : 0;
        }

        private boolean finished() { return remaining <= 0; }
    }

    /**
     * Announces the strike with a sound and one particle; AirstrikeJob drops the shells.
     */
    private static void queueAirstrike(ServerLevel level, BlockPos center) {
        AIRSTRIKE_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new AirstrikeJob(center));
        level.m_5594_(null, center, SoundEvents.f_12355_.m_203334_(),
                SoundSource.BLOCKS, 1.6F, 1.25F);
        level.m_8767_(ParticleTypes.f_123747_, center.m_123341_() + 0.5, center.m_123342_() + 1, center.m_123343_() + 0.5,
                1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void processAirstrikes(ServerLevel level) {
        ArrayDeque<AirstrikeJob> jobs = AIRSTRIKE_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        AirstrikeJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) jobs.removeFirst();
        if (jobs.isEmpty()) AIRSTRIKE_JOBS.remove(level);
    }

    /**
     * Drops 10 mortar shells, one every fourth tick, at random points 4 to 16 blocks from the
     * center. Each starts at least 30 blocks above the center and 24 above the local surface,
     * falls at 1.1 per tick with a slight random drift, and carries the airstrike tag that lowers
     * its blast to 4.
     */
    private static final class AirstrikeJob {
        private final BlockPos center;
        private int spawned;
        private int delay;

        private AirstrikeJob(BlockPos center) {
            this.center = center.m_7949_();
        }

        private void process(ServerLevel level) {
            // A delay of 3 makes three calls return before the next shell, so 10 shells span 37
            // ticks.
            if (delay-- > 0) return;
            // Random point in a ring of 4..16 blocks around the center, dropped from above the terrain
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = 4.0 + Math.sqrt(level.f_46441_.m_188500_()) * 12.0;
            double x = center.m_123341_() + 0.5 + Math.cos(angle) * distance;
            double z = center.m_123343_() + 0.5 + Math.sin(angle) * distance;
            double y = Math.max(center.m_123342_() + 30,
                    level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z)) + 24);
            ThrownExplosiveEntity shell = new ThrownExplosiveEntity(THROWN_EXPLOSIVE.get(), level);
            shell.m_37446_(new ItemStack(MORTAR_SHELL.get()));
            shell.m_6034_(x, y, z);
            shell.getPersistentData().m_128379_("CyreMexAirstrikeShell", true);
            shell.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.08, -1.1,
                    (level.f_46441_.m_188500_() - 0.5) * 0.08);
            level.m_7967_(shell);
            spawned++;
            delay = 3;
        }

        private boolean finished() { return spawned >= 10; }
    }

    private static void queueTntRain(ServerLevel level, BlockPos center, @Nullable LivingEntity owner) {
        TNT_RAIN_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>())
                .addLast(new TntRainJob(center, owner == null ? null : owner.m_20148_()));
    }

    private static void processTntRain(ServerLevel level) {
        ArrayDeque<TntRainJob> jobs = TNT_RAIN_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) return;
        TntRainJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) jobs.removeFirst();
        if (jobs.isEmpty()) TNT_RAIN_JOBS.remove(level);
    }

    private static final Map<ServerLevel, ArrayDeque<NukeSirenJob>> NUKE_SIREN_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<NuclearSphereJob>> NUCLEAR_SPHERE_JOBS = new WeakHashMap<>();
    private static final Map<ServerLevel, ArrayDeque<BlackHoleJob>> BLACK_HOLE_JOBS = new WeakHashMap<>();

    /**
     * Drops 15 primed vanilla TNT, one every second tick, spread over a disc of radius 24. Each
     * starts at least 28 blocks above the center and 22 to 33 above its column's surface, falls at
     * 0.28 per tick with a small drift, and has a fuse of 45 to 65 ticks.
     */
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
            if (delay-- > 0) {
                return;
            }
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = Math.sqrt(level.f_46441_.m_188500_()) * 24.0;
            double x = center.m_123341_() + 0.5 + Math.cos(angle) * distance;
            double z = center.m_123343_() + 0.5 + Math.sin(angle) * distance;
            double y = Math.max(center.m_123342_() + 28, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z)) + 22 + level.f_46441_.m_188503_(12));
            // The owner is looked up by UUID for each drop, so it becomes null once the igniter is
            // gone.
            Entity entity = ownerId == null ? null : level.m_8791_(ownerId);
            PrimedTnt tnt = new PrimedTnt(level, x, y, z, entity instanceof LivingEntity living ? living : null);
            tnt.m_32085_(45 + level.f_46441_.m_188503_(21));
            tnt.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.06, -0.28, (level.f_46441_.m_188500_() - 0.5) * 0.06);
            level.m_7967_(tnt);
            spawned++;
            delay = 1;
        }

        private boolean finished() {
            return spawned >= 15;
        }
    }

    /**
     * Spawns the falling bomb 120 blocks above the center, or 12 below the build limit if that is
     * lower. It has a 300-tick fuse and a target a quarter block above the center, and the
     * NUCLEAR_FALLING tick glides it down to arrive as the fuse ends. A siren job follows the bomb
     * by UUID.
     */
    private static void callNuclearStrike(ServerLevel level, BlockPos center, BlockState display, @Nullable LivingEntity owner) {
        int startY = Math.min(level.m_151558_() - 12, center.m_123342_() + 120);
        ChargedTntEntity bomb = new ChargedTntEntity(level, center.m_123341_() + 0.5, startY, center.m_123343_() + 0.5, owner, 0.0F, ChargeMode.NUCLEAR_FALLING, 64, display);
        bomb.m_32085_(300);
        bomb.setNuclearTarget(center.m_123342_() + 0.25);
        bomb.m_20242_(true);
        level.m_7967_(bomb);
        NUKE_SIREN_JOBS.computeIfAbsent(level, key -> new ArrayDeque<>()).addLast(new NukeSirenJob(center, bomb.m_20148_()));
    }

    private static void processNukeSirens(ServerLevel level) {
        ArrayDeque<NukeSirenJob> jobs = NUKE_SIREN_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        NukeSirenJob job = jobs.peekFirst();
        job.process(level);
        if (job.finished()) {
            jobs.removeFirst();
        }
        if (jobs.isEmpty()) {
            NUKE_SIREN_JOBS.remove(level);
        }
    }

    /**
     * Follows a falling bomb for at most 300 ticks. After a 20-tick grace period, if the bomb's
     * UUID no longer resolves in the level, the job ends early by jumping to 300.
     */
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

    /**
     * Carves a full sphere of radius 64 for the nuclear bomb. The cube has 129^3 = 2146689 cells,
     * and each call checks at most max(128, 4*budget) of them and carves at most budget. At a
     * budget of 96 the scan alone takes about 5590 ticks.
     */
    private static final class NuclearSphereJob {
        private final BlockPos center;
        private final int radius;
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
            int maxChecks = Math.max(128, budget * 4);
            while (x <= radius && budget > 0 && checked++ < maxChecks) {
                int dx = x;
                int dy = y;
                int dz = z;
                z++;
                if (z > radius) {
                    z = -radius;
                    y++;
                    if (y > radius) {
                        y = -radius;
                        x++;
                    }
                }
                if (dx * dx + dy * dy + dz * dz > radius * radius) {
                    continue;
                }
                pos.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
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
            return x > radius;
        }
    }

    /**
     * The center is the middle of the block. The owner's UUID is kept so the owner is never pulled
     * or hit.
     */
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

    /**
     * Black hole lasting 200 ticks. Every fourth tick it pulls living non-player entities in a
     * 30-block box toward its center. At age 200 it collapses, hitting and flinging everything
     * within 16 blocks except the owner, players included.
     */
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
            if ((age & 3) == 0) {
                for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(30.0), entity -> entity.m_6084_() && entity != owner && !(entity instanceof Player))) {
                    Vec3 toward = center.m_82546_(living.m_146892_());
                    double distance = toward.m_82553_();
                    if (distance < 0.25) {
                        continue;
                    }
                    // The new velocity keeps 20 per cent of the old one and adds a pull of
                    // min(1.15, 0.24 * distance) toward the center, measured from the eye. At 3
                    // blocks the pull is 0.72, and from about 4.8 blocks on it is capped at 1.15.
                    // Entities within 0.25 blocks are left alone so no zero-length direction is
                    // normalised.
                    living.m_20256_(living.m_20184_().m_82490_(0.2).m_82549_(toward.m_82541_().m_82490_(Math.min(1.15, distance * 0.24))));
                    // Marks the velocity change for sending to clients, and the fall distance is
                    // cleared so the pull does not cause fall damage.
                    living.f_19812_ = true;
                    living.f_19864_ = true;
                    living.m_183634_();
                }
                level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_, 28, 5.0, 3.0, 5.0, 0.14);
                level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 10, 0.5, 0.5, 0.5, 0.015);
            }
            // Sound at ages 1, 21, 41, ... 181.
            if (age % 20 == 1) {
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12286_, SoundSource.BLOCKS, 2.0F, 0.35F);
            }
            if (age == 200) {
                collapse(level, owner);
            }
        }

        private void collapse(ServerLevel level, @Nullable Entity owner) {
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(16.0), entity -> entity.m_6084_() && entity != owner)) {
                double distance = Math.sqrt(target.m_20238_(center));
                // Damage is 48 at the center and falls linearly toward 0 at 20 blocks, but never
                // below 16: 24 at 10 blocks, and the floor of 16 from about 13.3 blocks on.
                target.m_6469_(level.m_269111_().m_269425_(), (float) Math.max(16.0, 48.0 * (1.0 - distance / 20.0)));
                Vec3 outward = target.m_20182_().m_82546_(center);
                // An entity exactly at the center is thrown straight up.
                if (outward.m_82556_() < 0.01) {
                    outward = new Vec3(0.0, 1.0, 0.0);
                }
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

    /**
     * Cannon block with the same state layout as the mortar. Here clicks load, unload and mount
     * directly, and firing uses TNT ammo.
     */
    static final class CannonBlock extends HorizontalDirectionalBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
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
            // Checked first, so sneaking with an empty hand unloads instead of mounting.
            if (ammo.m_41619_() && player.m_6144_()) {
                if (!level.f_46443_) {
                    ensureLauncherControl((ServerLevel) level, pos, false).unloadAmmo(player);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
            // The held item is not TNT: an empty hand mounts the cannon, and any other item gets
            // the ammo hint.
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
            if (signal == powered) {
                return;
            }
            level.m_7731_(pos, state.m_61124_(POWERED, signal), 2);
            if (signal && !level.f_46443_) {
                ensureLauncherControl((ServerLevel) level, pos, false).fireStationary();
            }
        }
    }

    /**
     * Invisible seat entity standing on a launcher block. It holds loaded cannon ammo and follows
     * the rider's view to set the block's FACING and ELEVATION. It fires on the rider's packet or
     * on redstone, and removes itself, dropping its ammo, once the block beneath it is gone.
     */
    static final class LauncherControlEntity extends Entity implements PlayerRideableJumping {
        private static final EntityDataAccessor<Boolean> MORTAR = SynchedEntityData.m_135353_(
                LauncherControlEntity.class, EntityDataSerializers.f_135035_);
        private static final DustParticleOptions BLUE_ARC =
                new DustParticleOptions(new Vector3f(0.08F, 0.42F, 1.0F), 0.85F);
        private int fireCooldown;
        private int idleTicks;
        private ItemStack loadedAmmo = ItemStack.f_41583_;

        LauncherControlEntity(EntityType<? extends LauncherControlEntity> type, Level level) {
            super(type, level);
            // No physics and no gravity, so it stays where it is placed.
            this.f_19794_ = true;
            this.m_20242_(true);
        }

        LauncherControlEntity(ServerLevel level, BlockPos pos, boolean mortar) {
            this(LAUNCHER_CONTROL.get(), level);
            // Stands at the block's center, 0.05 above its floor, so its block position is the
            // launcher's and ensureLauncherControl can match it.
            this.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.05, pos.m_123343_() + 0.5);
            this.f_19804_.m_135381_(MORTAR, mortar);
        }

        boolean isMortar() { return this.f_19804_.m_135370_(MORTAR); }
        @Override protected void m_8097_() { this.f_19804_.m_135372_(MORTAR, false); }
        @Override protected void m_7378_(CompoundTag tag) {
            this.f_19804_.m_135381_(MORTAR, tag.m_128471_("Mortar"));
            // LoadedAmmo is written only when non-empty, so a missing key leaves the empty
            // default.
            if (tag.m_128441_("LoadedAmmo")) loadedAmmo = ItemStack.m_41712_(tag.m_128469_("LoadedAmmo"));
        }
        @Override protected void m_7380_(CompoundTag tag) {
            tag.m_128379_("Mortar", this.isMortar());
            if (!loadedAmmo.m_41619_()) tag.m_128365_("LoadedAmmo", loadedAmmo.m_41739_(new CompoundTag()));
        }

        @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
        @Override public boolean m_6087_() { return false; }
        /**
         * One rider at most.
         */
        @Override protected boolean m_7310_(Entity entity) { return this.m_20197_().isEmpty(); }
        @Override public double m_6048_() { return 0.45; }
        @Override protected void m_19956_(Entity entity, Entity.MoveFunction function) {
            if (!this.m_20363_(entity)) return;
            // The rider sits 0.72 blocks behind the seat along its yaw and 0.45 above it.
            Vec3 seat = Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(-0.72);
            function.m_20372_(entity, this.m_20185_() + seat.f_82479_, this.m_20186_() + this.m_6048_(), this.m_20189_() + seat.f_82481_);
        }

        @Override public void m_8119_() {
            super.m_8119_();
            // Velocity is cleared every tick so nothing can push the seat off its block.
            this.m_20256_(Vec3.f_82478_);
            if (fireCooldown > 0) fireCooldown--;
            if (this.m_9236_().f_46443_) return;
            BlockPos pos = this.m_20183_();
            BlockState state = this.m_9236_().m_8055_(pos);
            boolean validMount = this.isMortar() ? state.m_60734_() instanceof MortarBlock : state.m_60734_() instanceof CannonBlock;
            if (!validMount) {
                // When the launcher is gone, loaded ammo drops as an item before the seat removes
                // itself.
                if (!loadedAmmo.m_41619_()) { this.m_19983_(loadedAmmo.m_41777_()); loadedAmmo = ItemStack.f_41583_; }
                this.m_146870_();
                return;
            }
            if (this.m_146895_() instanceof Player driver) {
                idleTicks = 0;
                // Pitch limits: -75 to -8 degrees for the mortar, which always aims upward, and
                // -55 to 10 for the cannon.
                float pitch = this.isMortar() ? Mth.m_14036_(driver.m_146909_(), -75.0F, -8.0F)
                        : Mth.m_14036_(driver.m_146909_(), -55.0F, 10.0F);
                this.m_146922_(driver.m_146908_());
                this.m_146926_(pitch);
                Direction facing = Direction.m_122364_(driver.m_146908_());
                // Elevation bands for the block model. On a mortar, a pitch below -50 gives 2,
                // below -27 gives 1, otherwise 0. On a cannon, below -31 gives 2 and below -14
                // gives 1. A pitch of -40 gives 1 on a mortar and 2 on a cannon.
                int elevation = this.isMortar()
                        ? (pitch < -50.0F ? 2 : pitch < -27.0F ? 1 : 0)
                        : (pitch < -31.0F ? 2 : pitch < -14.0F ? 1 : 0);
                if (this.isMortar()) {
                    BlockState next = state.m_61124_(MortarBlock.FACING, facing)
                            .m_61124_(MortarBlock.ELEVATION, elevation);
                    // Block states are shared instances, so != detects a real change and the block
                    // is written only then.
                    if (next != state) this.m_9236_().m_7731_(pos, next, 2);
                    if (this.f_19797_ % 16 == 0) showMortarArc((ServerLevel) this.m_9236_(), driver, pitch);
                } else {
                    BlockState next = state.m_61124_(CannonBlock.FACING, facing)
                            .m_61124_(CannonBlock.ELEVATION, elevation);
                    if (next != state) this.m_9236_().m_7731_(pos, next, 2);
                }
            } else if (loadedAmmo.m_41619_() && fireCooldown <= 0 && ++idleTicks > Integer.MAX_VALUE) {
                this.m_146870_();
            }
        }

        /**
         * Previews the mortar's flight. The path starts 1.15 above the seat and 0.8 along the aim,
         * then moves 18 steps at an initial speed of 2.15 with 0.99 drag and 0.03 gravity per
         * step, stopping at the first block hit. Particles appear on steps 0, 4, 8, 12 and 16.
         */
        private void showMortarArc(ServerLevel level, Player driver, float pitch) {
            Vec3 velocity = Vec3.m_82498_(pitch, driver.m_146908_()).m_82541_().m_82490_(2.15);
            Vec3 previous = this.m_20182_().m_82520_(0.0, 1.15, 0.0)
                    .m_82549_(velocity.m_82541_().m_82490_(0.8));
            for (int step = 0; step < 18; step++) {
                Vec3 next = previous.m_82549_(velocity);
                BlockHitResult hit = level.m_45547_(new ClipContext(previous, next,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, this));
                if (step % 4 == 0) {
                    level.m_8767_(BLUE_ARC, next.f_82479_, next.f_82480_, next.f_82481_,
                            1, 0.0, 0.0, 0.0, 0.0);
                }
                previous = next;
                if (hit.m_6662_() != HitResult.Type.MISS) break;
                velocity = velocity.m_82490_(0.99).m_82520_(0.0, -0.03, 0.0);
            }
        }

        void fireControlled(Player driver) {
            // A rider can fire only when off cooldown and while actually riding this seat.
            if (fireCooldown > 0 || driver.m_20202_() != this) return;
            if (this.isMortar()) fireMortar(driver);
            else fireCannon(driver);
        }

        void fireStationary() {
            // Redstone firing is ignored while someone rides the launcher.
            if (fireCooldown > 0 || !this.m_20197_().isEmpty()) return;
            if (this.isMortar()) fireMortar(null);
            else fireCannon(null);
        }

        void loadAmmo(Player player, InteractionHand hand) {
            if (this.isMortar()) {
                MortarUpgrade.load(this, player, hand);
                return;
            }
            // A cannon takes the held TNT into its loaded slot, one kind at a time and at most 64.
            ItemStack held = player.m_21120_(hand);
            if (!loadedAmmo.m_41619_() && loadedAmmo.m_41720_() != held.m_41720_()) {
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_ammo_mismatch"), true);
                return;
            }
            // Loaded ammo caps at 64. For example, 60 loaded and 10 held moves 4.
            int moved = Math.min(64 - loadedAmmo.m_41613_(), held.m_41613_());
            if (moved <= 0) return;
            // Copied so the loaded stack never shares an instance with the player's inventory.
            ItemStack next = (loadedAmmo.m_41619_() ? held : loadedAmmo).m_41777_();
            next.m_41764_(loadedAmmo.m_41613_() + moved);
            loadedAmmo = next;
            if (!player.m_7500_()) held.m_41774_(moved);
        }

        void unloadAmmo(Player player) {
            if (loadedAmmo.m_41619_()) {
                player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_empty"), true);
                return;
            }
            ItemStack removed = loadedAmmo;
            loadedAmmo = ItemStack.f_41583_;
            // Returned to the inventory, or dropped at the player if it does not fit.
            if (!player.m_36356_(removed)) player.m_36176_(removed, false);
            player.m_5661_(Component.m_237115_("message.tnt_ultra.launcher_unloaded"), true);
        }

        private void fireMortar(@Nullable Player driver) {
            MortarUpgrade.fire(this, driver);
        }

        private void fireCannon(@Nullable Player driver) {
            // Ammo order for a rider: main hand, then off hand, then the loaded stack. Stationary
            // firing uses only the loaded stack.
            ItemStack ammo = driver == null ? loadedAmmo : driver.m_21205_();
            TntBlock explosive = cannonTnt(ammo);
            if (driver != null && explosive == null) {
                ammo = driver.m_21206_();
                explosive = cannonTnt(ammo);
            }
            if (explosive == null && !loadedAmmo.m_41619_()) {
                ammo = loadedAmmo;
                explosive = cannonTnt(ammo);
            }
            if (explosive == null) {
                if (driver != null) driver.m_5661_(Component.m_237115_("message.tnt_ultra.cannon_ammo"), true);
                else dryFire();
                return;
            }

            // Identity check, so the consumption step knows whether the shot came from the seat's
            // own stack.
            boolean fromLoaded = ammo == loadedAmmo;
            // Aim comes from the seat's own rotation, which tick copied from the rider, clamped to
            // the cannon's pitch range.
            Vec3 velocity = Vec3.m_82498_(Mth.m_14036_(this.m_146909_(), -55.0F, 10.0F), this.m_146908_()).m_82541_();
            Direction facing = Direction.m_122364_(this.m_146908_());
            BlockState muzzleState = explosive.m_49966_();
            // Tunnel charges fired from the cannon take its facing, so the tunnel runs in the
            // firing direction.
            if (muzzleState.m_61138_(TunnelTntBlock.FACING)) {
                muzzleState = muzzleState.m_61124_(TunnelTntBlock.FACING, facing);
            }
            Vec3 muzzle = this.m_20182_().m_82520_(0.0, 1.25, 0.0).m_82549_(velocity.m_82490_(1.05));
            if (explosive instanceof ChargedTntBlock charged) {
                ChargedTntEntity tnt = new ChargedTntEntity(this.m_9236_(), muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                        driver, charged.power, charged.mode, charged.radius, muzzleState);
                // Cannon shots get a 100-tick fuse and a speed of 1.9.
                tnt.m_32085_(100);
                tnt.m_20256_(velocity.m_82490_(1.9));
                this.m_9236_().m_7967_(tnt);
            } else {
                fireCompatibleTnt(explosive, muzzleState, muzzle, velocity, driver);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.8F, 0.58F);
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123755_,
                    muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 12, 0.28, 0.28, 0.28, 0.055);
            // Loaded ammo and stationary shots always use up an item; a rider's hand item is kept
            // only under instabuild.
            if (fromLoaded || driver == null || !driver.m_150110_().f_35937_) {
                ammo.m_41774_(1);
            }
            // An emptied stack is swapped for the shared empty constant.
            if (loadedAmmo.m_41619_()) {
                loadedAmmo = ItemStack.f_41583_;
            }
            // 20-tick cooldown after a shot; a dry fire sets 8.
            fireCooldown = 20;
        }

        private void dryFire() {
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11797_, SoundSource.BLOCKS, 1.0F, 1.0F);
            fireCooldown = 8;
        }

        private void fireCompatibleTnt(TntBlock explosive, BlockState muzzleState, Vec3 muzzle, Vec3 velocity, @Nullable Player driver) {
            CannonCompatibility.fire(explosive, muzzleState, this.m_9236_(), muzzle, velocity, driver);
        }

        /**
         * Cannon ammo is any block item whose block is a TntBlock; anything else returns null.
         */
        @Nullable
        private static TntBlock cannonTnt(ItemStack stack) {
            return stack.m_41720_() instanceof BlockItem blockItem
                    && blockItem.m_40614_() instanceof TntBlock explosive ? explosive : null;
        }
        /**
         * The jump hooks do nothing, and canJump returns true.
         */
        @Override public void m_7888_(int strength) {}
        @Override public boolean m_7132_() { return true; }
        @Override public void m_7199_(int strength) {}
        @Override public void m_8012_() {}
    }

    /**
     * Client-to-server message naming a launcher by entity id, written as a var-int.
     */
    private static final class LauncherFirePacket {
        private final int entityId;
        private LauncherFirePacket(int entityId) { this.entityId = entityId; }
        private static void encode(LauncherFirePacket packet, FriendlyByteBuf buffer) { buffer.m_130130_(packet.entityId); }
        private static LauncherFirePacket decode(FriendlyByteBuf buffer) { return new LauncherFirePacket(buffer.m_130242_()); }
        private static void handle(LauncherFirePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            // The work is queued onto the server thread. The launcher must exist in the sender's
            // level and have the sender as its rider, otherwise the packet is ignored.
            context.enqueueWork(() -> {
                Player player = context.getSender();
                if (player != null && player.m_9236_().m_6815_(packet.entityId) instanceof LauncherControlEntity launcher
                        && launcher.m_146895_() == player) {
                    launcher.fireControlled(player);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Projectile for every thrown explosive and shell, whose item decides the impact. A flare arms
     * on its first hit, hangs still for 60 ticks and then queues an airstrike. Everything else
     * bursts on impact and is removed. Any projectile lives at most 600 ticks.
     */
    static final class ThrownExplosiveEntity extends ThrowableItemProjectile {
        private static final EntityDataAccessor<Boolean> FLARE_ARMED = SynchedEntityData.m_135353_(
                ThrownExplosiveEntity.class, EntityDataSerializers.f_135035_);
        private int flareDelay;

        ThrownExplosiveEntity(EntityType<? extends ThrownExplosiveEntity> type, Level level) { super(type, level); }
        ThrownExplosiveEntity(Level level, LivingEntity thrower, Item item) {
            this(THROWN_EXPLOSIVE.get(), level);
            this.m_5602_(thrower);
            this.m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
            this.m_37446_(new ItemStack(item));
        }
        /**
         * Fallback item, used when no item was set.
         */
        @Override protected Item m_7881_() { return DYNAMITE.get(); }
        @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(FLARE_ARMED, false); }
        private boolean isFlareArmed() { return this.f_19804_.m_135370_(FLARE_ARMED); }
        private void setFlareArmed(boolean armed) { this.f_19804_.m_135381_(FLARE_ARMED, armed); }
        @Override protected void m_6532_(HitResult result) {
            super.m_6532_(result);
            if (this.m_9236_().f_46443_) return;
            // The armed flag stops a second hit from arming the flare again and resetting the
            // countdown.
            if (this.m_7846_().m_150930_(FLARE.get())) {
                if (!this.isFlareArmed()) {
                    this.setFlareArmed(true);
                    this.flareDelay = 60;
                    this.m_20256_(Vec3.f_82478_);
                    this.m_20242_(true);
                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11932_,
                            SoundSource.BLOCKS, 1.0F, 0.75F);
                }
            } else {
                boolean napalm = this.m_7846_().m_150930_(NAPALM.get()) || this.m_7846_().m_150930_(NAPALM_SHELL.get());
                boolean fireExplosive = this.m_7846_().m_150930_(MOLOTOV.get()) || napalm;
                // Impact power: 0 for the fire explosives, which igniteImpact handles, 4 for an
                // airstrike mortar shell, 7.5 for any other mortar shell, and 6 for anything else,
                // such as dynamite.
                float power = fireExplosive ? 0.0F
                        : this.m_7846_().m_150930_(MORTAR_SHELL.get())
                        ? this.getPersistentData().m_128471_("CyreMexAirstrikeShell") ? 4.0F : 7.5F : 6.0F;
                if (fireExplosive) igniteImpact((ServerLevel) this.m_9236_(), this.m_20183_(), napalm);
                else this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        power, Level.ExplosionInteraction.TNT);
                this.m_146870_();
            }
        }

        @Override public void m_8119_() {
            super.m_8119_();
            // 20 * 30 ticks is 30 seconds; after that the projectile is discarded wherever it is.
            if (this.f_19797_ > 20 * 30) { this.m_146870_(); return; }
            if (!this.isFlareArmed()) return;
            // An armed flare is pinned every tick with zero velocity and no gravity.
            this.m_20256_(Vec3.f_82478_);
            this.m_20242_(true);
            if (!(this.m_9236_() instanceof ServerLevel level)) return;
            if (this.f_19797_ % 12 == 0) {
                level.m_8767_(ParticleTypes.f_123777_,
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 1, 0.08, 0.12, 0.08, 0.015);
                level.m_8767_(ParticleTypes.f_123744_,
                        this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 1, 0.05, 0.05, 0.05, 0.01);
            }
            // The countdown runs only on the server. At zero, the airstrike is queued at the
            // flare's block and the flare is removed.
            if (--this.flareDelay <= 0) {
                callAirstrike(level, this.m_20183_());
                this.m_146870_();
            }
        }

        private void callAirstrike(ServerLevel level, BlockPos center) {
            CyreMexMod.queueAirstrike(level, center);
        }

        @Override public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("FlareArmed", this.isFlareArmed());
            tag.m_128405_("FlareDelay", this.flareDelay);
        }

        @Override public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.setFlareArmed(tag.m_128471_("FlareArmed"));
            this.flareDelay = tag.m_128451_("FlareDelay");
            // Restores the no-gravity setting for a flare loaded while armed.
            if (this.isFlareArmed()) this.m_20242_(true);
        }

        /**
         * Fire impact. Napalm uses radius 10, height 4 and a 4.5 blast, with 500 tries for up to
         * 60 fires at 72 per cent each. A molotov uses radius 4, height 2, a 2.5 blast, 140 tries,
         * 24 fires and 48 per cent. Tries fall in a cylinder around the hit block, and entities
         * within radius + 1 burn for 22 or 10 seconds.
         */
        private void igniteImpact(ServerLevel level, BlockPos center, boolean napalm) {
            int radius = napalm ? 10 : 4;
            int height = napalm ? 4 : 2;
            level.m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    napalm ? 4.5F : 2.5F, Level.ExplosionInteraction.NONE);
            int attempts = napalm ? 500 : 140;
            int maxFires = napalm ? 60 : 24;
            int placed = 0;
            BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
            for (int i = 0; i < attempts && placed < maxFires; i++) {
                int x = level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                int z = level.f_46441_.m_188503_(radius * 2 + 1) - radius;
                if (x * x + z * z > radius * radius) continue;
                int y = level.f_46441_.m_188503_(height * 2 + 1) - height;
                position.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                if (level.m_8055_(position).m_60795_()
                        && Blocks.f_50083_.m_49966_().m_60710_(level, position)
                        && level.f_46441_.m_188501_() < (napalm ? 0.72F : 0.48F)) {
                    level.m_7731_(position, Blocks.f_50083_.m_49966_(), 2);
                    placed++;
                }
            }
            for (LivingEntity target : level.m_45976_(LivingEntity.class, new AABB(center)
                    .m_82400_(radius + 1))) {
                target.m_20254_(napalm ? 22 : 10);
            }
            level.m_8767_(ParticleTypes.f_123744_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), napalm ? 80 : 40,
                    radius * 0.7, napalm ? 3.0 : 1.5, radius * 0.7, napalm ? 0.09 : 0.06);
        }
    }

    /**
     * Item tag used for taming, healing and breeding scragbirds.
     */
    private static final TagKey<Item> SCRAGBIRD_TAMING_ITEMS = TagKey.m_203882_(
            Registries.f_256913_,
            new ResourceLocation("tnt_ultra", "scragbird_taming_items")
    );
    /**
     * Two registry entries share one effect class, so pie and cake give separate effects that can
     * run side by side.
     */
    public static final RegistryObject<MobEffect> PIE_COUNTDOWN = EFFECTS.register(
            "pie_countdown", PieCountdownEffect::new
    );
    public static final RegistryObject<MobEffect> CAKE_COUNTDOWN = EFFECTS.register(
            "cake_countdown", PieCountdownEffect::new
    );

    /**
     * 20 * 60 = 1200 ticks, one minute, before the effect's last tick goes off.
     */
    private static void applyLethalCountdown(LivingEntity eater) {
        eater.m_7292_(new MobEffectInstance(PIE_COUNTDOWN.get(), 20 * 60));
    }

    static final class ExplosivePieItem extends Item {
        ExplosivePieItem(Properties properties) {
            super(properties);
        }

        /**
         * Borrows a vanilla item's description id, so the pie shows that item's name.
         */
        @Override
        public String m_5524_() {
            return Items.f_42687_.m_5524_();
        }

        @Override
        public ItemStack m_5922_(
                ItemStack stack,
                Level level,
                LivingEntity eater
        ) {
            // Eating completes normally first, then the countdown is added on the server.
            ItemStack result = super.m_5922_(stack, level, eater);
            if (!level.f_46443_) {
                applyLethalCountdown(eater);
            }
            return result;
        }
    }

    static final class ExplosiveCakeItem extends BlockItem {
        ExplosiveCakeItem(Block block, Properties properties) {
            super(block, properties);
        }

        @Override
        public String m_5524_() {
            return Items.f_42502_.m_5524_();
        }
    }

    static final class ExplosiveCakeBlock extends CakeBlock {
        ExplosiveCakeBlock() {
            // Copies a vanilla block's properties and, below, its description id.
            super(BlockBehaviour.Properties.m_60926_(Blocks.f_50145_));
        }

        @Override
        public String m_7705_() {
            return Blocks.f_50145_.m_7705_();
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state,
                Level level,
                BlockPos pos,
                Player player,
                InteractionHand hand,
                BlockHitResult hit
        ) {
            InteractionResult result = super.m_6227_(
                    state, level, pos, player, hand, hit
            );
            // Only a click that consumed the action, such as taking a bite, adds the countdown.
            if (!level.f_46443_ && result.m_19077_()) {
                player.m_7292_(new MobEffectInstance(CAKE_COUNTDOWN.get(), 20 * 60));
            }
            return result;
        }
    }

    /**
     * Harmful countdown effect; nothing happens until its final tick.
     */
    static final class PieCountdownEffect extends MobEffect {
        PieCountdownEffect() {
            super(MobEffectCategory.HARMFUL, 0xD78B32);
        }

        // Only fires on the last tick of the effect.
        @Override
        public boolean m_6584_(int duration, int amplifier) {
            return duration == 1;
        }

        /**
         * On the final tick a living holder gets a 3-power explosion without fire, using
         * ExplosionInteraction.NONE. A player still alive after that is dealt Float.MAX_VALUE
         * damage from one of the level's damage sources; other mobs take only the blast.
         */
        @Override
        public void m_6742_(LivingEntity eater, int amplifier) {
            if (!eater.m_9236_().f_46443_ && eater.m_6084_()) {
                eater.m_9236_().m_255391_(
                        eater,
                        eater.m_20185_(),
                        eater.m_20227_(0.5D),
                        eater.m_20189_(),
                        3.0F,
                        false,
                        Level.ExplosionInteraction.NONE
                );
                if (eater instanceof Player && eater.m_6084_()) {
                    eater.m_6469_(eater.m_269291_().m_287172_(), Float.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Pressure plate that explodes when a living entity touches it; other entities work the plate
     * as usual.
     */
    static final class MineBlock extends PressurePlateBlock {
        MineBlock() {
            super(
                    Sensitivity.EVERYTHING,
                    BlockBehaviour.Properties.m_284310_()
                            .m_60978_(0.5F)
                            .m_60918_(SoundType.f_56743_)
                            .m_60910_(),
                    BlockSetType.f_271479_
            );
        }

        private void detonate(Level level, BlockPos pos, Entity entity) {
            // The block is removed before the 4-power blast so the mine cannot go off twice from
            // the same contact.
            if (
                    !level.f_46443_
                            && entity instanceof LivingEntity
                            && level.m_8055_(pos).m_60734_() instanceof MineBlock
            ) {
                level.m_7471_(pos, false);
                level.m_255391_(
                        null,
                        pos.m_123341_() + 0.5D,
                        pos.m_123342_() + 0.1D,
                        pos.m_123343_() + 0.5D,
                        4.0F,
                        false,
                        Level.ExplosionInteraction.NONE
                );
            }
        }

        @Override
        public void m_7892_(
                BlockState state,
                Level level,
                BlockPos pos,
                Entity entity
        ) {
            detonate(level, pos, entity);
            // After a detonation the block is gone and the plate logic is skipped. For non-living
            // entities the block remains and the plate behaves normally.
            if (level.m_8055_(pos).m_60734_() instanceof MineBlock) {
                super.m_7892_(state, level, pos, entity);
            }
        }

        @Override
        public void m_141947_(
                Level level,
                BlockPos pos,
                BlockState state,
                Entity entity
        ) {
            detonate(level, pos, entity);
            if (level.m_8055_(pos).m_60734_() instanceof MineBlock) {
                super.m_141947_(level, pos, state, entity);
            }
        }
    }

    /**
     * Chicken-based mob that hunts hostile mobs and explodes next to them without dying, then
     * waits 60 ticks before it can explode again. Players tame it with tagged items, one chance in
     * three per try. A tame bird can be healed and told to sit, and it follows its owner. The
     * owner is made invulnerable during its blasts.
     */
    static final class ScragbirdEntity extends Chicken {
        private int explosionCooldown;
        private boolean ownExplosion;
        private boolean orderedToSit;
        @Nullable
        private UUID ownerUUID;
        float flap;
        float oFlap;
        float flapSpeed;
        float oFlapSpeed;
        float flapping = 1.0F;

        ScragbirdEntity(EntityType<? extends ScragbirdEntity> type, Level level) {
            super(type, level);
        }

        /**
         * Attributes start from the mob defaults. The second value, 0.27, is the movement speed
         * that readAdditional forces back on load.
         */
        public static AttributeSupplier.Builder m_28263_() {
            return Mob.m_21552_()
                    .m_22268_(Attributes.f_22276_, 18.0D)
                    .m_22268_(Attributes.f_22279_, 0.27D)
                    .m_22268_(Attributes.f_22281_, 2.0D)
                    .m_22268_(Attributes.f_22277_, 16.0D);
        }

        /**
         * Natural spawns are refused when four or more untamed scragbirds are within a 96-block
         * box. Otherwise the block below needs a solid top face, the spawn cell and the one above
         * it must be air, and the brightness there must exceed 7.
         */
        static boolean canSpawn(
                EntityType<ScragbirdEntity> type,
                ServerLevelAccessor level,
                MobSpawnType reason,
                BlockPos pos,
                RandomSource random
        ) {
            BlockPos ground = pos.m_7495_();
            if (
                    reason == MobSpawnType.NATURAL
                            && level instanceof ServerLevel server
                            && server.m_6443_(
                            ScragbirdEntity.class,
                            new AABB(pos).m_82400_(96.0D),
                            bird -> !bird.isTame()
                    ).size() >= 4
            ) {
                return false;
            }
            return level.m_8055_(ground).m_60783_(level, ground, Direction.UP)
                    && level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && level.m_46803_(pos) > 7;
        }

        @Override
        protected void m_8099_() {
            // Lower numbers take precedence. Sitting and panic share priority 1 and fleeing
            // players is 2. Breeding and tempting come next, hunting and following the owner share
            // 4, and wandering and looking around come last.
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            this.f_21345_.m_25352_(1, new CockikazeSitGoal(this));
            this.f_21345_.m_25352_(1, new PanicGoal(this, 1.4D));
            this.f_21345_.m_25352_(2, new FleePlayerGoal(this));
            this.f_21345_.m_25352_(3, new BreedGoal(this, 1.0D));
            this.f_21345_.m_25352_(3, new TemptGoal(
                    this,
                    1.0D,
                    Ingredient.m_204132_(SCRAGBIRD_TAMING_ITEMS),
                    false
            ));
            this.f_21345_.m_25352_(4, new WildExplodeGoal(this));
            this.f_21345_.m_25352_(4, new CockikazeFollowOwnerGoal(this));
            this.f_21345_.m_25352_(5, new FollowParentGoal(this, 1.1D));
            this.f_21345_.m_25352_(
                    6,
                    new WaterAvoidingRandomStrollGoal(this, 1.0D)
            );
            this.f_21345_.m_25352_(7, new LookAtPlayerGoal(
                    this,
                    Player.class,
                    6.0F
            ));
            this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        }

        @Override
        public void m_8119_() {
            // The cooldown counts down on both sides; clients only add a particle every 40 ticks.
            super.m_8119_();
            if (this.explosionCooldown > 0) {
                this.explosionCooldown--;
            }
            if (this.m_9236_().f_46443_) {
                if (this.f_19797_ % 40 == 0) {
                    this.m_9236_().m_7106_(
                            ParticleTypes.f_175834_,
                            this.m_20185_(),
                            this.m_20186_() + 0.55D,
                            this.m_20189_(),
                            (this.f_19796_.m_188500_() - 0.5D) * 0.02D,
                            0.025D,
                            (this.f_19796_.m_188500_() - 0.5D) * 0.02D
                    );
                }
                return;
            }
            // A tame bird never keeps a player as its target.
            if (this.isTame() && this.m_5448_() instanceof Player) {
                this.m_6710_(null);
            }
            LivingEntity target = this.m_5448_();
            // Explodes when the target is within 2.5 blocks (squared distance 6.25) and the
            // cooldown is over.
            if (
                    target != null
                            && target.m_6084_()
                            && this.m_20280_(target) <= 6.25D
                            && this.explosionCooldown <= 0
            ) {
                this.explodeAndSurvive();
            }
        }

        @Override
        public void m_8107_() {
            // Flap animation values, as for a chicken. flapSpeed rises while airborne and falls on
            // the ground, clamped to 0..1, and flap advances by the decaying flapping amount.
            super.m_8107_();
            this.oFlap = this.flap;
            this.oFlapSpeed = this.flapSpeed;
            this.flapSpeed += (this.m_20096_() ? -1.0F : 4.0F) * 0.3F;
            this.flapSpeed = Mth.m_14036_(this.flapSpeed, 0.0F, 1.0F);
            if (!this.m_20096_() && this.flapping < 1.0F) {
                this.flapping = 1.0F;
            }
            this.flapping *= 0.9F;
            this.flap += this.flapping * 2.0F;
        }

        /**
         * Interpolates the flap between the last two ticks for rendering.
         */
        float getFlap(float partial) {
            return Mth.m_14179_(partial, this.oFlap, this.flap);
        }

        /**
         * Never takes fall damage.
         */
        @Override
        public boolean m_142535_(
                float distance,
                float multiplier,
                DamageSource source
        ) {
            return false;
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // Falls back to the older "Owner" / "Sitting" keys.
            this.ownerUUID = tag.m_128403_("CockikazeOwner")
                    ? tag.m_128342_("CockikazeOwner")
                    : tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
            // Sitting falls back the same way, and a missing key reads as false.
            this.orderedToSit = tag.m_128441_("CockikazeSitting")
                    ? tag.m_128471_("CockikazeSitting")
                    : tag.m_128471_("Sitting");
            this.explosionCooldown = tag.m_128451_("ExplosionCooldown");
            AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
            // Movement speed is forced back to 0.27 on load so a different saved base value does
            // not stay.
            if (speed != null && speed.m_22115_() != 0.27D) {
                speed.m_22100_(0.27D);
            }
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            if (this.ownerUUID != null) {
                tag.m_128362_("CockikazeOwner", this.ownerUUID);
            }
            tag.m_128379_("CockikazeSitting", this.orderedToSit);
            tag.m_128405_("ExplosionCooldown", this.explosionCooldown);
        }

        /**
         * Being tame means only having an owner UUID.
         */
        boolean isTame() {
            return this.ownerUUID != null;
        }

        void tame(Player player) {
            this.ownerUUID = player.m_20148_();
            this.orderedToSit = false;
        }

        boolean isOwnedBy(Player player) {
            return this.ownerUUID != null
                    && this.ownerUUID.equals(player.m_20148_());
        }

        void setOrderedToSit(boolean sit) {
            this.orderedToSit = sit;
            if (sit) {
                // Sitting stops the current navigation at once.
                this.m_21573_().m_26573_();
            }
        }

        boolean isOrderedToSit() {
            return this.orderedToSit;
        }

        /**
         * Resolved by UUID on the server only; clients and absent owners get null.
         */
        @Nullable
        LivingEntity getOwner() {
            return this.ownerUUID != null
                    && this.m_9236_() instanceof ServerLevel server
                    && server.m_8791_(this.ownerUUID)
                    instanceof LivingEntity living
                    ? living
                    : null;
        }

        private void explodeAndSurvive() {
            this.ownExplosion = true;
            // Blocks break only if mob griefing allows it for this bird.
            Level.ExplosionInteraction interaction =
                    ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this)
                            ? Level.ExplosionInteraction.MOB
                            : Level.ExplosionInteraction.NONE;
            // The owner is kept invulnerable for the duration of the blast.
            LivingEntity owner = this.isTame() ? this.getOwner() : null;
            // The owner's previous invulnerability is restored in finally, even if the explosion
            // throws.
            boolean ownerWasInvulnerable =
                    owner != null && owner.m_20147_();
            if (owner != null) {
                owner.m_20331_(true);
            }
            try {
                this.m_9236_().m_254849_(
                        this,
                        this.m_20185_(),
                        this.m_20186_() + 0.35D,
                        this.m_20189_(),
                        3.4F,
                        interaction
                );
            } finally {
                if (owner != null) {
                    owner.m_20331_(ownerWasInvulnerable);
                }
                this.ownExplosion = false;
            }
            // After a blast: a 60-tick cooldown, target and path cleared, 4 health restored, and
            // speed cut to 20 per cent.
            this.explosionCooldown = 60;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_5634_(4.0F);
            this.m_20256_(this.m_20184_().m_82490_(0.2D));
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Ignores explosion damage while its own blast is going off.
            if (
                    this.ownExplosion
                            && source.m_269533_(DamageTypeTags.f_268415_)
            ) {
                return false;
            }
            return super.m_6469_(source, amount);
        }

        @Override
        public InteractionResult m_6071_(
                Player player,
                InteractionHand hand
        ) {
            ItemStack stack = player.m_21120_(hand);
            boolean taming = isTamingItem(stack);
            // Wild bird, taming item and sneaking: one item is used up unless the player has
            // instabuild. On the server, one chance in three tames the bird, sending entity event
            // 7 on success and 6 on failure.
            if (!this.isTame() && taming && player.m_6144_()) {
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                if (!this.m_9236_().f_46443_) {
                    if (this.f_19796_.m_188503_(3) == 0) {
                        this.tame(player);
                        this.setOrderedToSit(false);
                        this.m_9236_().m_7605_(this, (byte) 7);
                    } else {
                        this.m_9236_().m_7605_(this, (byte) 6);
                    }
                }
                return InteractionResult.m_19078_(
                        this.m_9236_().f_46443_
                );
            }
            // An owner feeding a taming item to a hurt bird heals it by 4.
            if (
                    this.isTame()
                            && this.isOwnedBy(player)
                            && taming
                            && this.m_21223_() < this.m_21233_()
            ) {
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }
                this.m_5634_(4.0F);
                return InteractionResult.m_19078_(
                        this.m_9236_().f_46443_
                );
            }
            // An owner sneaking with any other item toggles sitting; this is checked after the
            // healing case.
            if (
                    this.isTame()
                            && this.isOwnedBy(player)
                            && player.m_6144_()
            ) {
                if (!this.m_9236_().f_46443_) {
                    this.setOrderedToSit(!this.isOrderedToSit());
                }
                return InteractionResult.m_19078_(
                        this.m_9236_().f_46443_
                );
            }
            return super.m_6071_(player, hand);
        }

        private static boolean isTamingItem(ItemStack stack) {
            return stack.m_204117_(SCRAGBIRD_TAMING_ITEMS);
        }

        @Override
        public boolean m_6898_(ItemStack stack) {
            // Breeding food is the taming tag.
            return isTamingItem(stack);
        }

        @Override
        @Nullable
        public Chicken m_142606_(
                ServerLevel level,
                AgeableMob mate
        ) {
            // Offspring is always another scragbird.
            return SCRAGBIRD.get().m_20615_(level);
        }

        @Override
        @Nullable
        protected SoundEvent m_7515_() {
            return SoundEvents.f_11750_;
        }

        @Override
        protected SoundEvent m_7975_(DamageSource source) {
            return SoundEvents.f_11753_;
        }

        @Override
        protected SoundEvent m_5592_() {
            return SoundEvents.f_11751_;
        }

        /**
         * Hunts mobs that implement Enemy. It rescans at most every 40 to 60 ticks for the nearest
         * valid target within a 16-block box and under squared distance 256. It keeps chasing
         * while the target stays within 20 blocks, repathing every 12 ticks at speed 0.9, and tick
         * sets off the explosion once the bird is close.
         */
        private static final class WildExplodeGoal extends Goal {
            private final ScragbirdEntity bird;
            private int nextScan;
            private int nextPath;

            private WildExplodeGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                if (
                        this.bird.explosionCooldown > 0
                                || this.bird.isOrderedToSit()
                ) {
                    return false;
                }
                LivingEntity current = this.bird.m_5448_();
                if (this.valid(current)) {
                    return true;
                }
                if (
                        this.bird.f_19797_ < this.nextScan
                                || !(this.bird.m_9236_() instanceof ServerLevel server)
                ) {
                    return false;
                }
                this.nextScan = this.bird.f_19797_
                        + 40
                        + this.bird.f_19796_.m_188503_(21);
                LivingEntity nearest = null;
                double nearestDistance = 256.0D;
                for (
                        LivingEntity living : server.m_6443_(
                        LivingEntity.class,
                        this.bird.m_20191_().m_82400_(16.0D),
                        this::valid
                )
                ) {
                    double distance = this.bird.m_20280_(living);
                    if (distance < nearestDistance) {
                        nearest = living;
                        nearestDistance = distance;
                    }
                }
                this.bird.m_6710_(nearest);
                return nearest != null;
            }

            private boolean valid(@Nullable LivingEntity living) {
                // The Enemy check also rejects null, ahead of the explicit null test.
                if (!(living instanceof Enemy)) {
                    return false;
                }
                return living != null
                        && living.m_6084_()
                        && living.m_5789_()
                        && !(living instanceof Player)
                        && !(living instanceof ArmorStand)
                        && !(living instanceof ScragbirdEntity)
                        && this.bird.m_6779_(living);
            }

            @Override
            public boolean m_8045_() {
                LivingEntity target = this.bird.m_5448_();
                return !this.bird.isOrderedToSit()
                        && this.bird.explosionCooldown <= 0
                        && this.valid(target)
                        && this.bird.m_20280_(target) <= 400.0D;
            }

            @Override
            public void m_8056_() {
                this.nextPath = 0;
            }

            @Override
            public void m_8037_() {
                LivingEntity target = this.bird.m_5448_();
                if (target == null) {
                    return;
                }
                this.bird.m_21563_().m_24960_(target, 20.0F, 20.0F);
                if (--this.nextPath <= 0) {
                    this.nextPath = 12;
                    this.bird.m_21573_().m_5624_(target, 0.9D);
                }
            }

            @Override
            public void m_8041_() {
                // The target is cleared only when the goal ends under a blast cooldown.
                this.bird.m_21573_().m_26573_();
                if (this.bird.explosionCooldown > 0) {
                    this.bird.m_6710_(null);
                }
            }
        }

        /**
         * While sitting, the goal holds the MOVE and JUMP flags so lower-priority movement goals
         * cannot run.
         */
        private static final class CockikazeSitGoal extends Goal {
            private final ScragbirdEntity bird;

            private CockikazeSitGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
            }

            @Override
            public boolean m_8036_() {
                return this.bird.isTame() && this.bird.isOrderedToSit();
            }

            @Override
            public boolean m_8045_() {
                return this.m_8036_();
            }

            @Override
            public void m_8056_() {
                this.bird.m_21573_().m_26573_();
                this.bird.m_6710_(null);
            }
        }

        /**
         * Walks to the owner when they are more than 4 blocks away (squared 16) and stops within 2
         * blocks (squared 4), unless the bird is sitting or has a target. It repaths every 10
         * ticks.
         */
        private static final class CockikazeFollowOwnerGoal extends Goal {
            private final ScragbirdEntity bird;
            @Nullable
            private LivingEntity owner;
            private int repath;

            private CockikazeFollowOwnerGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            }

            @Override
            public boolean m_8036_() {
                this.owner = this.bird.getOwner();
                return this.bird.isTame()
                        && !this.bird.isOrderedToSit()
                        && this.owner != null
                        && this.bird.m_20280_(this.owner) > 16.0D
                        && this.bird.m_5448_() == null;
            }

            @Override
            public boolean m_8045_() {
                return this.owner != null
                        && this.owner.m_6084_()
                        && !this.bird.isOrderedToSit()
                        && this.bird.m_5448_() == null
                        && this.bird.m_20280_(this.owner) > 4.0D;
            }

            @Override
            public void m_8037_() {
                if (this.owner == null) {
                    return;
                }
                this.bird.m_21563_().m_24960_(this.owner, 10.0F, 20.0F);
                if (--this.repath <= 0) {
                    this.repath = 10;
                    this.bird.m_21573_().m_5624_(this.owner, 1.0D);
                }
            }

            @Override
            public void m_8041_() {
                this.owner = null;
                this.bird.m_21573_().m_26573_();
            }
        }

        /**
         * Wild birds flee the nearest non-spectator player within 11 blocks. They head 12 blocks
         * directly away, re-aiming every 16 ticks, until the player is 14 blocks off (squared
         * 196).
         */
        private static final class FleePlayerGoal extends Goal {
            private final ScragbirdEntity bird;
            @Nullable
            private Player player;

            private FleePlayerGoal(ScragbirdEntity bird) {
                this.bird = bird;
                this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
            }

            @Override
            public boolean m_8036_() {
                if (this.bird.isTame()) {
                    return false;
                }
                this.player = this.bird.m_9236_().m_45930_(this.bird, 11.0D);
                return this.player != null && !this.player.m_5833_();
            }

            @Override
            public boolean m_8045_() {
                return this.player != null
                        && !this.bird.isTame()
                        && this.player.m_6084_()
                        && this.bird.m_20280_(this.player) < 196.0D;
            }

            @Override
            public void m_8056_() {
                this.moveAway();
            }

            @Override
            public void m_8037_() {
                if (this.bird.f_19797_ % 16 == 0) {
                    this.moveAway();
                }
            }

            private void moveAway() {
                if (this.player == null) {
                    return;
                }
                Vec3 away = this.bird.m_20182_()
                        .m_82546_(this.player.m_20182_());
                // When the bird is on top of the player, a fixed x direction is used.
                if (away.m_82556_() < 0.01D) {
                    away = new Vec3(1.0D, 0.0D, 0.0D);
                }
                Vec3 destination = this.bird.m_20182_()
                        .m_82549_(away.m_82541_().m_82490_(12.0D));
                this.bird.m_21573_().m_26519_(
                        destination.f_82479_,
                        destination.f_82480_,
                        destination.f_82481_,
                        1.05D
                );
            }

            @Override
            public void m_8041_() {
                this.player = null;
            }
        }
    }

}
