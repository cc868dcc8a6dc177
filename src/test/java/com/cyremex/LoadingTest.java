/*
 * Tests that loading the mod gives the creative tab in the organizer's order, remaps removed
 * sponge charges and brings a saved scene back intact. Each test builds its own World and drives
 * it with console commands through run, then reads the returned text or queries entities, so no
 * state passes between tests.
 */
package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

class LoadingTest {
    @Test
    @SuppressWarnings("unchecked")
    void creativeTabListsEveryItemInTheOrganizersOrder() throws ReflectiveOperationException {
        // The World is built only so that loading runs and fills the tab.
        new World();
        Field field = TabOrganizer.class.getDeclaredField("ORDER");
        field.setAccessible(true);
        // ORDER is private, so it is read by reflection; shell ids are dropped because the tab
        // must hold none of them.
        List<String> order = ((List<String>) field.get(null)).stream().filter(id -> !id.endsWith("_shell")).toList();
        // Only the first tab the loader reports is checked.
        List<ItemStack> tab = ModLoader.tabs().values().iterator().next();
        List<String> ids = tab.stream().map(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_()).toList();
        // Only the first order.size() entries are compared, so the tab may hold extra items after
        // the ordered ones but not before them.
        assertEquals(order, ids.subList(0, order.size()));
        assertTrue(ids.stream().noneMatch(id -> id.endsWith("_shell")), ids.toString());
    }

    @Test
    void removedSpongeChargesRemapToTheNearestRemainingOnes() {
        World world = new World();
        // Each remap prints a block line and an item line: 2x maps down to the plain sponge and
        // 10x to 5x, while 3x has no replacement and stays missing.
        assertEquals("block tnt_ultra:tnt_sponge\nitem tnt_ultra:tnt_sponge\n", world.run("remap tnt_ultra:tnt_2x_sponge"));
        assertEquals("block tnt_ultra:tnt_5x_sponge\nitem tnt_ultra:tnt_5x_sponge\n", world.run("remap tnt_ultra:tnt_10x_sponge"));
        assertEquals("block stays missing\nitem stays missing\n", world.run("remap tnt_ultra:tnt_3x_sponge"));
    }

    @Test
    void savedWorldComesBackWithLooksLoadedAmmoTamedBirdsAndFuses() {
        World w = new World();
        // Builds the scene to save: camo TNT drawn as oak planks at 3 64 0, a cannon at 0 64 2
        // with a 5x charge used on it, and a wild bird.
        w.run("give tnt_camo", "use 3 63 0 up", "give minecraft:oak_planks", "use 3 64 0 up", "tp 0 64 0 270 0", "give tnt_cannon",
                "use 0 63 2 up", "give tnt_5x", "use 0 64 2 north", "summon tnt_ultra:scragbird 6 64 6");
        int bird = w.entities(CyreMexMod.ScragbirdEntity.class, 32).get(0).m_19879_();
        // The first gunpowder tames the bird, and the sneaking second one sits it down.
        w.run("give minecraft:gunpowder", "interact " + bird, "sneak on", "give minecraft:gunpowder", "interact " + bird, "sneak off");
        w.placeAndLight("tnt_tiny", -40, 0);
        w.run("tick 10");
        // Cuts the tiny charge's remaining fuse out of the listing so it can be compared after the
        // save.
        String fuse = w.run("entities 64").replaceAll("(?s).*tnt_ultra:charged_tnt at [^\n]* fuse (\\d+).*", "$1");
        // The counts are exact, so any extra entity or block entity in the scene changes this
        // line.
        assertEquals("saved 0 saved data, 1 block entities, 3 entities\n", w.run("save"));
        assertTrue(w.run("block 3 64 0").contains("drawn as minecraft:oak_planks"));
        // The fuse is unchanged, so no ticks pass while saving.
        assertTrue(w.run("entities 64").contains(" fuse " + fuse + "\n"));
        // The bird is looked up again rather than reusing the earlier object.
        CyreMexMod.ScragbirdEntity reloaded = w.entities(CyreMexMod.ScragbirdEntity.class, 32).get(0);
        assertTrue(w.run("give minecraft:air", "interact " + reloaded.m_19879_()).contains("[message] Cockikaze: Following and protecting"));
        w.run("setblock 0 64 3 minecraft:redstone_block", "tick 1");
        // The tiny charge at x -40 is outside the 20-block search, so the single match is the shot
        // the cannon fires when its neighbour gets the redstone block.
        assertEquals(1, w.entities(CyreMexMod.ChargedTntEntity.class, 20).size());
    }
}
