package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.locale.Language;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.fml.loading.Resources;
import net.minecraftforge.registries.ForgeRegistries;

class RecipeJobsTest {
    @Test
    void guideListsEveryRecipeBySection() {
        World world = new World();
        world.run("give explosive_gadgets_guide", "use");
        String shown = world.run("player");
        assertTrue(shown.contains("EXPLOSIVE GADGETS") && shown.contains("TNT 5x x1") && shown.contains("Shapeless") && shown.contains("Furnace / processing"), shown);
        ListTag tags = world.player.m_21205_().m_41783_().m_128437_("pages", 8);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) pages.add(JsonParser.parseString(tags.getString(i)).getAsJsonObject().get("text").getAsString());
        List<String> headers = pages.stream().filter(page -> page.contains("Recipes are sorted")).map(page -> page.substring(0, page.indexOf('\n'))).toList();
        assertEquals(List.of("TNTs", "Throwables", "Gadgets", "Launchers"), headers);
        assertEquals(1 + 4 + recipeOutputs(world).size(), pages.size());
        String fiveX = pages.stream().filter(page -> page.startsWith("TNTs\nTNT 5x x1")).findFirst().orElseThrow();
        // TNT 2x, sulfur, TNT 2x on the grid's first row, drawn with the icon font; every ingredient has its glyph
        assertTrue(fiveX.contains("\uE037 \uE035 \uE037 ") && tags.getString(2).contains("\"font\":\"tnt_ultra:recipe_icons\""), fiveX);
        assertTrue(pages.stream().noneMatch(page -> page.contains("•") || page.contains("\u0000")), pages.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyTabItemButShellsAndGuideHasOneRecipeAndTheFontAGlyphPerIcon() throws ReflectiveOperationException {
        World world = new World();
        Field order = TabOrganizer.class.getDeclaredField("ORDER");
        order.setAccessible(true);
        List<String> expected = ((List<String>) order.get(null)).stream()
                .filter(id -> !id.endsWith("_shell") && !id.equals("explosive_gadgets_guide")).sorted().toList();
        assertEquals(expected, recipeOutputs(world));
        Field icons = RecipeGuide.class.getDeclaredField("ICON_IDS");
        icons.setAccessible(true);
        StringBuilder glyphs = new StringBuilder();
        for (int i = 0; i < ((String[]) icons.get(null)).length; i++) glyphs.append((char) (0xE000 + i));
        StringBuilder cells = new StringBuilder();
        for (JsonElement row : Resources.json("assets/tnt_ultra/font/recipe_icons.json").getAsJsonObject().getAsJsonArray("providers")
                .get(0).getAsJsonObject().getAsJsonArray("chars")) cells.append(row.getAsString().replace("\u0000", ""));
        assertEquals(glyphs.toString(), cells.toString());
        assertTrue(Resources.list("assets").contains("assets/tnt_ultra/textures/font/recipe_icons.png"));
    }

    @Test
    void carryingGunpowderShowsTheModsRecipes() {
        World world = new World();
        String before = world.run("tick 20", "player");
        String carrying = world.run("give minecraft:gunpowder", "tick 20", "player");
        String dropped = world.run("give minecraft:stick", "tick 20", "player");
        assertTrue(before.contains("recipes known: 0"), before);
        assertTrue(carrying.contains("recipes known: " + recipeOutputs(world).size()), carrying);
        assertTrue(dropped.contains("recipes known: 0"), dropped);
    }

    @Test
    void tooltipsAndMessagesReadInEnglish() {
        World world = new World();
        assertEquals("TNT 5x\nA wide crater\n", world.run("tooltip tnt_5x"));
        String linked = world.run("setblock 2 64 0 minecraft:tnt", "give detonator_x", "use 2 64 0 up");
        assertTrue(linked.contains("[message] Linked TNT at 2 64 0 (1 linked)"), linked);
    }

    @Test
    void everyKeyTheModBuildsHasAnEntry() throws IOException {
        World world = new World();
        Set<String> raw = new TreeSet<>();
        ForgeRegistries.BLOCKS.getKeys().stream().filter(RecipeJobsTest::mine).map(id -> ForgeRegistries.BLOCKS.getValue(id).m_7705_()).forEach(key -> check(key, raw));
        ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(RecipeJobsTest::mine).map(id -> ForgeRegistries.ENTITY_TYPES.getValue(id).getDescriptionId()).forEach(key -> check(key, raw));
        ForgeRegistries.MOB_EFFECTS.getKeys().stream().filter(RecipeJobsTest::mine).map(id -> ForgeRegistries.MOB_EFFECTS.getValue(id).getDescriptionId()).forEach(key -> check(key, raw));
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys().stream().filter(RecipeJobsTest::mine).toList()) {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
            List<Component> lines = new ArrayList<>(List.of(stack.m_41786_()));
            stack.m_41720_().m_7373_(stack, world.level, lines, TooltipFlag.NORMAL);
            lines.stream().map(Component::getString).filter(text -> text.contains("tnt_ultra.")).forEach(raw::add);
        }
        // keys written out whole in the code: messages, the tab title, the link counts
        Pattern literal = Pattern.compile("\"((?:message|item_group|block|item)\\.tnt_ultra\\.[a-z0-9_.]*[a-z0-9_])\"");
        try (Stream<Path> files = javaFiles(".")) {
            for (Path file : files.toList()) for (Matcher m = literal.matcher(Files.readString(file)); m.find(); ) check(m.group(1), raw);
        }
        assertTrue(raw.isEmpty(), "no English for " + raw);
    }

    private static void check(String key, Set<String> raw) { if (Language.get(key).equals(key)) raw.add(key); }

    private static boolean mine(ResourceLocation id) { return id.m_135827_().equals("tnt_ultra"); }

    private static Stream<Path> javaFiles(String root) {
        try { return Files.walk(Path.of(root, "src/main/java")).filter(path -> path.toString().endsWith(".java")).toList().stream(); }
        catch (IOException failure) { throw new IllegalStateException(failure); }
    }

    /** Output ids of the tnt_ultra recipes the level loaded, sorted. */
    private static List<String> recipeOutputs(World world) {
        return world.level.m_7465_().m_44051_().stream().filter(recipe -> recipe.m_6423_().m_135827_().equals("tnt_ultra"))
                .map(recipe -> ForgeRegistries.ITEMS.getKey(recipe.m_8043_(world.level.m_9598_()).m_41720_()).m_135815_()).sorted().collect(Collectors.toList());
    }
}
