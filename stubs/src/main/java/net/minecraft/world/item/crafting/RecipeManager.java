// Stand-in for Minecraft's RecipeManager: reads every data/<ns>/recipes/*.json on the classpath
// (shaped, shapeless and smelting; other kinds are skipped).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.Resources;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    private List<Recipe<?>> recipes;

    public Collection<Recipe<?>> m_44051_() {
        if (recipes == null) {
            recipes = new ArrayList<>();
            for (String path : Resources.list("data")) {
                String[] parts = path.split("/", 4);
                if (parts.length < 4 || !parts[2].equals("recipes") || !path.endsWith(".json")) continue;
                ResourceLocation id = new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
                // A file that fails to parse throws out of this loop and stops all loading, where
                // Minecraft logs it and skips only that recipe.
                Recipe<?> recipe = parse(id, Resources.json(path).getAsJsonObject());
                if (recipe != null) recipes.add(recipe);
            }
        }
        return recipes;
    }

    private static Recipe<?> parse(ResourceLocation id, JsonObject json) {
        String type = json.get("type").getAsString();
        switch (type) {
            case "minecraft:crafting_shaped" -> {
                List<String> pattern = new ArrayList<>();
                for (JsonElement row : json.getAsJsonArray("pattern")) pattern.add(row.getAsString());
                JsonObject key = json.getAsJsonObject("key");
                // Rows are not trimmed of blank edges or checked for equal width as Minecraft
                // does, so the grid keeps the pattern as written.
                int width = pattern.get(0).length();
                NonNullList<Ingredient> ingredients = new NonNullList<>();
                for (String row : pattern) {
                    for (char c : row.toCharArray()) ingredients.add(c == ' ' ? Ingredient.f_43901_ : ingredient(key.get(String.valueOf(c))));
                }
                return new ShapedRecipe(id, width, pattern.size(), ingredients, result(json.get("result")));
            }
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = new NonNullList<>();
                for (JsonElement entry : json.getAsJsonArray("ingredients")) ingredients.add(ingredient(entry));
                return new ShapelessRecipe(id, ingredients, result(json.get("result")));
            }
            case "minecraft:smelting" -> { return new AbstractCookingRecipe(id, ingredient(json.get("ingredient")), result(json.get("result"))); }
            default -> { return null; }
        }
    }

    private static Ingredient ingredient(JsonElement json) {
        // An array of alternatives, which Minecraft accepts, fails here.
        JsonObject object = json.getAsJsonObject();
        if (object.has("tag")) return Ingredient.m_204132_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(object.get("tag").getAsString())));
        return Ingredient.of(item(object.get("item").getAsString()));
    }

    private static ItemStack result(JsonElement json) {
        if (json.isJsonPrimitive()) return new ItemStack(item(json.getAsString()));
        JsonObject object = json.getAsJsonObject();
        return new ItemStack(item(object.get("item").getAsString()), object.has("count") ? object.get("count").getAsInt() : 1);
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return item;
    }
}
