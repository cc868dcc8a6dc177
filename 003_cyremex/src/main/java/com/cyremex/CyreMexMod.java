package com.cyremex;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegistryObject;

@Mod("tnt_ultra")
public final class CyreMexMod {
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
     * Maps a registry id to its block in insertion order. The creative tab lists blocks in this
     * order, and other code looks blocks up here by id, such as the tab icon and the
     * missing-mapping remaps.
     */
    private static final Map<String, RegistryObject<Block>> DISPLAY = new LinkedHashMap<>();
    /**
     * Client and server must both report protocol "1", or the connection is refused on this
     * channel. Change all three strings together when the packet format changes.
     */
    private static final SimpleChannel NETWORK = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("tnt_ultra", "control"))
            .networkProtocolVersion(() -> "1")
            .clientAcceptedVersions("1"::equals)
            .serverAcceptedVersions("1"::equals)
            .simpleChannel();
    public static final RegistryObject<Item> DETONATOR = ITEMS.register("detonator_x",
            () -> new DetonatorItem(new Item.Properties().m_41487_(1)));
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
    public static final RegistryObject<Item> EXPLOSIVE_PUMPKIN_PIE =
            ITEMS.register("explosive_pumpkin_pie",
                    () -> new ExplosivePieItem(
                            new Item.Properties().m_41489_(Foods.f_38801_)));
    public static final RegistryObject<Item> EXPLOSIVE_CAKE =
            ITEMS.register("explosive_cake",
                    () -> new ExplosiveCakeItem(EXPLOSIVE_CAKE_BLOCK.get(),
                            new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SCRAGBIRD_SPAWN_EGG = ITEMS.register("scragbird_spawn_egg",
            () -> new ForgeSpawnEggItem(SCRAGBIRD, 0x8C3138, 0xF0A13E,
                    new Item.Properties()));
    public static final RegistryObject<Item> MORTAR_SHELL =
            ITEMS.register("mortar_shell",
                    () -> new DescribedItem(new Item.Properties().m_41487_(32)));
    public static final RegistryObject<Item> NAPALM_SHELL =
            ITEMS.register("napalm_shell",
                    () -> new DescribedItem(new Item.Properties().m_41487_(32)));
    public static final RegistryObject<CreativeModeTab> TAB;

    static final class DescribedBlockItem extends BlockItem {
        DescribedBlockItem(Block block, Item.Properties properties) {
            super(block, properties);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level,
                List<Component> lines, TooltipFlag flag) {
            // The tooltip key is the item's description id followed by ".tooltip", so each
            // described item needs that key in the language files.
            lines.add(Component.m_237115_(m_5524_() + ".tooltip")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    static final class TunnelTntBlock extends ChargedTntBlock {
        static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

        TunnelTntBlock(BlockBehaviour.Properties properties, ChargeMode mode) {
            // Tunnel charges pass power 0 and radius 0, so they carry no blast strength of their
            // own. Their effect comes entirely from the charge mode.
            super(properties, 0.0F, mode, 0);
            // The default state faces north. Placement replaces this with the direction the
            // context reports.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH));
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            return m_49966_().m_61124_(FACING,
                    context.m_8125_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // Calls the parent builder first so that the parent's state properties stay registered
            // alongside FACING.
            super.m_7926_(builder);
            builder.m_61104_(FACING);
        }
    }

    static {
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
        // Added to DISPLAY by hand because this block is registered elsewhere. Its position here
        // decides where it appears in the tab, after the charges and before the launchers.
        DISPLAY.put("black_glass_tnt_pressure_plate", BLACK_GLASS_TNT_PLATE);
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

    private static void charge(String id, float power, ChargeMode mode, int radius,
            boolean display) {
        RegistryObject<Block> object = BLOCKS.register(id, () -> new ChargedTntBlock(
                BlockBehaviour.Properties.m_284310_()
                        .m_284180_(MapColor.f_283927_).m_60978_(0.0F)
                        .m_60918_(SoundType.f_56740_), power, mode, radius));
        ITEMS.register(id, () -> new DescribedBlockItem(object.get(),
                new Item.Properties()));
        // Only charges registered with display set to true can be found through DISPLAY and appear
        // in the creative tab. Every call here passes true.
        if (display) {
            DISPLAY.put(id, object);
        }
    }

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

    public CyreMexMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        EFFECTS.register(bus);
        TABS.register(bus);
        ENTITIES.register(bus);
        bus.addListener(CyreMexMod::createAttributes);
        bus.addListener(CyreMexMod::commonSetup);
        // Message index 0 identifies LauncherFirePacket on the wire, so each message added later
        // needs its own distinct index.
        NETWORK.registerMessage(0, LauncherFirePacket.class, LauncherFirePacket::encode,
                LauncherFirePacket::decode, LauncherFirePacket::handle);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::processJobs);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onEntityJoin);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onLevelUnload);
        MinecraftForge.EVENT_BUS.addListener(CyreMexMod::onMissingMappings);
        ExplosiveGadgetsContent.bootstrap();
    }

    private static void createAttributes(EntityAttributeCreationEvent event) {
        event.put(SCRAGBIRD.get(), ScragbirdEntity.m_28263_().m_22265_());
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Spawn placement registration is deferred with enqueueWork rather than run directly on
        // the setup event thread. Scragbirds spawn on the ground, using the heightmap that ignores
        // leaves.
        event.enqueueWork(() -> SpawnPlacements.m_21754_(SCRAGBIRD.get(),
                SpawnPlacements.Type.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                ScragbirdEntity::canSpawn));
    }

    /**
     * Saved worlds may still name the removed tnt_2x_sponge and tnt_10x_sponge. This remaps their
     * blocks and items to tnt_sponge and tnt_5x_sponge, so those entries load as the nearest
     * remaining sponge charges. Both remap targets are looked up in DISPLAY, so those two ids must
     * stay registered with display set to true.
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
        // Items are remapped separately from blocks, using each replacement block's item form, so
        // inventories and placed blocks resolve to the same charge.
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(
                Registries.f_256913_, "tnt_ultra")) {
            if (mapping.getKey().m_135815_().equals("tnt_2x_sponge")) {
                mapping.remap(DISPLAY.get("tnt_sponge").get().m_5456_());
            } else if (mapping.getKey().m_135815_().equals("tnt_10x_sponge")) {
                mapping.remap(DISPLAY.get("tnt_5x_sponge").get().m_5456_());
            }
        }
    }

    private static void processJobs(TickEvent.LevelTickEvent event) {
        // Runs once per level tick, in the END phase, and only on the server side. Client levels
        // and the START phase return without touching any job map.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        processAirstrikes(level);
        processMortarVolleys(level);
        processTntRain(level);
        processNukeSirens(level);
        processBlackHoles(level);
        // Counts only the queues that have pending work in this level, so an idle queue does not
        // take a share of the block budget.
        int activeBlockCaches = (hasJobs(CRATER_JOBS, level) ? 1 : 0)
                + (hasJobs(TREE_REMOVAL_JOBS, level) ? 1 : 0)
                + (hasJobs(MINING_JOBS, level) ? 1 : 0)
                + (hasJobs(SPONGE_JOBS, level) ? 1 : 0)
                + (hasJobs(BLIZZARD_JOBS, level) ? 1 : 0)
                + (hasJobs(TUNNEL_JOBS, level) ? 1 : 0)
                + (hasJobs(FLUID_FILL_JOBS, level) ? 1 : 0)
                + (hasJobs(NUCLEAR_SPHERE_JOBS, level) ? 1 : 0);
        // Splits a shared per-tick block budget of 96 evenly across the block queues that have
        // work, with a floor of 8 each. For example, 1 active queue gets 96, 3 get 32 each, and 20
        // would still get 8 each, so the total can go above 96 when many queues are busy. With no
        // active queues the budget is 0 and none of the guarded calls below run.
        int blockBudget = activeBlockCaches == 0 ? 0
                : Math.max(8, 96 / activeBlockCaches);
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
        processForests(level);
        processLightning(level);
        processBlizzardWind(level);
        processChickens(level);
        processChickenExplosions(level);
        processRemoteDetonations(level);
    }

    /**
     * Drops every per-level job queue for a server level as it unloads, so no job outlives its
     * level or keeps that level referenced. Any new per-level job map needs a matching remove
     * here.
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
     * A block can be carved only if it is not air and its destroy speed is not negative. It also
     * must not carry the PROTECTED_FROM_CARVING tag. When preserveOres is set, blocks tagged as
     * Forge ores are kept as well.
     */
    private static boolean canCarve(ServerLevel level, BlockPos pos, BlockState state,
            boolean preserveOres) {
        return !state.m_60795_() && state.m_60800_(level, pos) >= 0.0F
                && !state.m_204336_(PROTECTED_FROM_CARVING)
                && (!preserveOres || !state.m_204336_(Tags.Blocks.ORES));
    }

    /**
     * True only when the level has a queue and that queue holds at least one job. A missing entry
     * counts as no work.
     */
    private static <T> boolean hasJobs(Map<ServerLevel, ArrayDeque<T>> jobs,
            ServerLevel level) {
        ArrayDeque<T> queue = jobs.get(level);
        return queue != null && !queue.isEmpty();
    }

    private static void queueCrater(ServerLevel level, BlockPos center, int radius) {
        // Creates the per-level queue on first use. New craters go to the tail, and processCraters
        // only ever works on the head.
        CRATER_JOBS.computeIfAbsent(level, ignored -> new ArrayDeque<>())
                .addLast(new CraterJob(center, radius));
    }

    private static void processCraters(ServerLevel level, int blocksPerTick) {
        ArrayDeque<CraterJob> jobs = CRATER_JOBS.get(level);
        if (jobs == null || jobs.isEmpty()) {
            return;
        }
        // Only the head job of a level's queue advances each tick. Later craters wait until the
        // current one reports finished, so craters carve strictly in the order they were queued.
        CraterJob job = jobs.peekFirst();
        job.process(level, blocksPerTick);
        if (job.finished()) {
            jobs.removeFirst();
        }
        // Drops the level's entry once its queue is empty, so hasJobs sees no entry and the budget
        // count stops including craters.
        if (jobs.isEmpty()) {
            CRATER_JOBS.remove(level);
        }
    }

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

}
