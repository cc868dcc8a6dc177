package com.cyremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

class LoadingTest {
    @Test
    @SuppressWarnings("unchecked")
    void creativeTabListsEveryItemInTheOrganizersOrder() throws ReflectiveOperationException {
        new World();
        Field field = TabOrganizer.class.getDeclaredField("ORDER");
        field.setAccessible(true);
        List<String> order = ((List<String>) field.get(null)).stream().filter(id -> !id.endsWith("_shell")).toList();
        List<ItemStack> tab = ModLoader.tabs().values().iterator().next();
        List<String> ids = tab.stream().map(stack -> ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_()).toList();
        assertEquals(order, ids.subList(0, order.size()));
        assertTrue(ids.stream().noneMatch(id -> id.endsWith("_shell")), ids.toString());
    }

    @Test
    void removedSpongeChargesRemapToTheNearestRemainingOnes() {
        new World();
        List<ResourceLocation> missing = List.of(new ResourceLocation("tnt_ultra", "tnt_2x_sponge"), new ResourceLocation("tnt_ultra", "tnt_10x_sponge"));
        MissingMappingsEvent blocks = ModLoader.remapMissing(Registries.f_256747_, missing);
        MissingMappingsEvent items = ModLoader.remapMissing(Registries.f_256913_, missing);
        assertEquals(List.of("tnt_ultra:tnt_sponge", "tnt_ultra:tnt_5x_sponge"),
                blocks.getAllMappings().stream().map(m -> String.valueOf(ForgeRegistries.BLOCKS.getKey((net.minecraft.world.level.block.Block) m.getTarget()))).toList());
        assertEquals(List.of("tnt_ultra:tnt_sponge", "tnt_ultra:tnt_5x_sponge"),
                items.getAllMappings().stream().map(m -> String.valueOf(ForgeRegistries.ITEMS.getKey((net.minecraft.world.item.Item) m.getTarget()))).toList());
    }
}
