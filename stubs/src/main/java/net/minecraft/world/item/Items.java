// Stand-in for Minecraft's Items: the vanilla items the mod and its recipes name, plus an item for
// every vanilla block.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.Foods;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().durability(238)));
    public static final Item f_42687_ = register("pumpkin_pie", new Item(new Item.Properties().m_41489_(Foods.f_38801_)));
    public static final Item FLINT_AND_STEEL = register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().durability(64)));
    public static final Item FIRE_CHARGE = register("fire_charge", new FireChargeItem(new Item.Properties()));
    public static final Item SNOWBALL = register("snowball", new SnowballItem(new Item.Properties().m_41487_(16)));
    public static final Item WRITTEN_BOOK = register("written_book", new WrittenBookItem(new Item.Properties().m_41487_(16)));
    public static final Item f_42502_;

    static {
        for (String id : new String[] {"gunpowder", "paper", "string", "redstone", "iron_ingot", "copper_ingot", "charcoal",
                "writable_book", "feather", "egg", "rotten_flesh", "water_bucket", "lava_bucket", "sweet_berries", "blaze_powder",
                "blue_dye", "red_dye", "bone_meal", "slime_ball", "ender_pearl", "clock", "poisonous_potato", "echo_shard", "stick",
                "quartz", "diamond", "bow", "iron_pickaxe", "iron_sword"}) {
            // These are plain 64-stacks with no use; Minecraft stacks buckets to 1 and eggs and
            // ender pearls to 16, and gives the bow and tools durability.
            register(id, new Item(new Item.Properties()));
        }
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            if (!java.util.Set.of("air", "water", "lava", "fire", "soul_fire").contains(id.m_135815_())) {
                register(id.m_135815_(), new BlockItem(block, new Item.Properties()));
            }
        }
        // Cake comes from the block loop, so it stacks to 64, not 1.
        f_42502_ = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "cake"));
    }

    private Items() { }

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }
}
