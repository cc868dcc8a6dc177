// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result (smelting).
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Concrete here, and holds no experience or cooking time, unlike Minecraft's abstract class.
 */
public class AbstractCookingRecipe implements Recipe<Object> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;

    public AbstractCookingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
    }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { NonNullList<Ingredient> list = new NonNullList<>(); list.add(ingredient); return list; }
}
