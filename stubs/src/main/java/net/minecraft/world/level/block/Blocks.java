// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its data name, registered under
// their ids, with plain behaviour (solid, passable, replaceable, needing ground below).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    public static final Block STONE = register("stone", solid(1.5F));
    public static final Block BEDROCK = register("bedrock", solid(-1.0F));
    public static final Block DIRT = register("dirt", solid(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", solid(0.6F));
    public static final Block f_49990_ = register("water", new LiquidBlock(() -> Fluids.f_76193_, Properties.m_284310_().m_60978_(100.0F).replaceable()));
    public static final Block LAVA = register("lava", new LiquidBlock(() -> Fluids.f_76195_, Properties.m_284310_().m_60978_(100.0F).replaceable()));
    public static final Block f_50083_ = register("fire", new FireBlock(Properties.m_284310_().replaceable()));
    public static final Block f_50084_ = register("soul_fire", new FireBlock(Properties.m_284310_().replaceable()) { });
    public static final Block f_50077_ = register("tnt", new TntBlock(Properties.m_284310_()));
    public static final Block f_50126_ = register("ice", solid(0.5F));
    public static final Block f_50354_ = register("packed_ice", solid(0.5F));
    public static final Block f_50568_ = register("blue_ice", solid(2.8F));
    /**
     * A plain solid block here; in the game magma hurts entities that stand on it.
     */
    public static final Block f_50449_ = register("magma_block", solid(0.5F));
    public static final Block f_50125_ = register("snow", supported(Properties.m_284310_().m_60978_(0.1F).replaceable()));
    public static final Block f_50127_ = register("snow_block", solid(0.2F));
    public static final Block f_50145_ = register("cake", new CakeBlock(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_152559_ = register("polished_deepslate", solid(3.5F));
    public static final Block f_152510_ = register("copper_block", solid(3.0F));

    static {
        // Each is a plain solid cube of hardness 1, or 50 for obsidian; in the game sand and
        // gravel fall, cactus hurts and powder snow lets entities sink.
        for (String id : new String[] {"sand", "red_sand", "gravel", "coarse_dirt", "podzol", "rooted_dirt", "mycelium", "mud",
                "cobblestone", "oak_planks", "oak_log", "birch_log", "spruce_log", "jungle_log", "acacia_log", "dark_oak_log",
                "mangrove_log", "cherry_log", "glass", "black_stained_glass", "sponge", "piston", "dispenser", "smooth_stone",
                "iron_block", "diamond_block", "sculk", "bell", "obsidian", "coal_ore", "iron_ore", "gold_ore", "copper_ore",
                "redstone_ore", "lapis_ore", "diamond_ore", "emerald_ore", "deepslate_iron_ore", "deepslate_diamond_ore",
                "white_wool", "red_wool", "orange_wool", "yellow_wool", "lime_wool", "green_wool", "blue_wool", "purple_wool",
                "lightning_rod", "cactus", "powder_snow"}) {
            register(id, solid(id.equals("obsidian") ? 50.0F : 1.0F));
        }
        for (String id : new String[] {"oak_leaves", "birch_leaves", "spruce_leaves", "jungle_leaves", "acacia_leaves",
                "dark_oak_leaves", "mangrove_leaves", "cherry_leaves"}) {
            register(id, new Block(Properties.m_284310_().m_60978_(0.2F).notSolid()));
        }
        for (String id : new String[] {"short_grass", "tall_grass", "fern", "large_fern", "dead_bush", "oak_sapling", "wither_rose",
                "pointed_dripstone"}) {
            register(id, supported(Properties.m_284310_().replaceable()));
        }
        register("cobweb", new Block(Properties.m_284310_().m_60978_(4.0F).m_60910_()));
        register("sweet_berry_bush", new SweetBerryBushBlock(Properties.m_284310_().m_60910_()));
        register("redstone_block", new Block(Properties.m_284310_().m_60978_(5.0F)) {
            @Override public int signal(BlockState state) { return 15; }
        });
        register("lever", new LeverBlock(Properties.m_284310_().m_60978_(0.5F).m_60910_()));
        register("stone_pressure_plate", new PressurePlateBlock(PressurePlateBlock.Sensitivity.MOBS,
                Properties.m_284310_().m_60978_(0.5F).m_60910_(), net.minecraft.world.level.block.state.properties.BlockSetType.f_271479_));
    }

    private Blocks() { }

    private static Block solid(float hardness) { return new Block(Properties.m_284310_().m_60978_(hardness)); }

    /** A block that stands only on solid ground, as snow layers and plants do. */
    private static Block supported(BlockBehaviour.Properties properties) {
        return new Block(properties) {
            @Override
            public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
                // Any solid block below will do; in the game plants need dirt-like ground and snow
                // layers will not rest on ice or packed ice.
                return level.m_8055_(pos.m_7495_()).m_60734_().properties().solid;
            }
        };
    }

    private static Block register(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    public static boolean isLeaves(BlockState state) { return state.m_204336_(net.minecraft.tags.BlockTags.f_13047_); }

    public static Block byId(String id) { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id)); }
}
