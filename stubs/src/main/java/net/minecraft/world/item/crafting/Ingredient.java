// Stand-in for Minecraft's Ingredient: the stacks that fit one recipe slot.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient {
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0]);
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    public ItemStack[] m_43908_() { return items; }

    public static Ingredient of(Item... items) {
        ItemStack[] stacks = new ItemStack[items.length];
        // Air is kept here as a stack, while Minecraft drops empty stacks from an ingredient.
        for (int i = 0; i < items.length; i++) stacks[i] = new ItemStack(items[i]);
        return new Ingredient(stacks);
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ResourceLocation id : tag.values()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item != null) stacks.add(new ItemStack(item));
        }
        return new Ingredient(stacks.toArray(new ItemStack[0]));
    }
}
