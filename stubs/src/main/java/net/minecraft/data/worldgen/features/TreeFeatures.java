// Stand-in for Minecraft's TreeFeatures: the keys of the tree features the mod plants, each a
// plain tree of its wood.
package net.minecraft.data.worldgen.features;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public final class TreeFeatures {
    public static final Map<ResourceKey<ConfiguredFeature<?, ?>>, String> WOOD = new LinkedHashMap<>();
    /**
     * The game's huge mushrooms have mushroom-block caps and stems; this stub makes them oak
     * trees.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195121_ = key("huge_brown_mushroom", "oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195122_ = key("huge_red_mushroom", "oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195123_ = key("oak", "oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195124_ = key("dark_oak", "dark_oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195125_ = key("birch", "birch");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195126_ = key("acacia", "acacia");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195127_ = key("spruce", "spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195128_ = key("pine", "spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195129_ = key("jungle_tree", "jungle");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195130_ = key("fancy_oak", "oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195131_ = key("jungle_tree_no_vine", "jungle");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195132_ = key("mega_jungle_tree", "jungle");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195133_ = key("mega_spruce", "spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195134_ = key("mega_pine", "spruce");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195135_ = key("super_birch_bees_0002", "birch");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195137_ = key("swamp_oak", "oak");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_236762_ = key("mangrove", "mangrove");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_236763_ = key("tall_mangrove", "mangrove");
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_271469_ = key("cherry", "cherry");

    private TreeFeatures() { }

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String id, String wood) {
        ResourceKey<ConfiguredFeature<?, ?>> key = ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", id));
        WOOD.put(key, wood);
        return key;
    }

    /** Fills a level's feature registry with every tree above. */
    public static void bootstrap(Registry<ConfiguredFeature<?, ?>> registry) {
        // Each tree gets only a log and a leaves block; the game's features also set trunk and
        // foliage shapes and add extras such as vines, bee nests and mangrove roots.
        WOOD.forEach((key, wood) -> registry.register(key.m_135782_(),
                new ConfiguredFeature<>(Blocks.byId(wood + "_log"), Blocks.byId(wood + "_leaves"))));
    }
}
