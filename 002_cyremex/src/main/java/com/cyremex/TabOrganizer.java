package com.cyremex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class TabOrganizer {
	private static final List<String> ORDER = List.of(
			"tnt_tiny", "tnt_2x", "tnt_5x", "tnt_10x", "tnt_20x", "tnt_50x", "tnt_75x", "tnt_100x", "tnt_nitro", "tnt_mining",
			"tnt_tunnel_straight", "tnt_tunnel_cross", "tnt_flat_compact", "tnt_flat", "tnt_tree_removal", "tnt_forest",
			"tnt_sponge", "tnt_5x_sponge", "tnt_20x_sponge", "tnt_water", "tnt_water_5x", "tnt_water_20x", "tnt_lava",
			"tnt_lava_5x", "tnt_lava_20x", "tnt_splash", "tnt_fire", "tnt_blizzard", "tnt_lightning", "tnt_poison",
			"tnt_decay", "tnt_starvation", "tnt_web", "tnt_push", "tnt_chicken", "tnt_explosive_chicken", "tnt_warden",
			"tnt_creepers", "tnt_undead", "scragbird_spawn_egg", "tnt_rain", "tnt_tornado", "tnt_nuclear", "tnt_black_hole",
			"mine", "black_glass_tnt_pressure_plate", "red_linked_lever", "mortar_launcher", "tnt_cannon", "detonator_x",
			"sulfur", "dynamite", "molotov", "napalm", "airstrike_flare", "mortar_shell", "napalm_shell", "explosive_pumpkin_pie",
			"explosive_cake"
	);

	static void organize(BuildCreativeModeTabContentsEvent event) {
		// Only the mod's own tab is reordered; every other tab is left as built.
		if (!event.getTabKey().m_135782_().toString().equals("tnt_ultra:tnt_tab")) return;
		List<Entry> entries = new ArrayList<>();
		int index = 0;
		for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> entry : event.getEntries()) {
			ResourceLocation key = ForgeRegistries.ITEMS.getKey(entry.getKey().m_41720_());
			// index counts every entry, not just this mod's, so original keeps the position among
			// all entries.
			if (key != null && key.m_135827_().equals("tnt_ultra")) entries.add(new Entry(entry.getKey(), entry.getValue(), index));
			index++;
		}
		// Entries are removed and re-added because the map keeps insertion order, which is the
		// display order.
		entries.forEach(entry -> event.getEntries().remove(entry.stack()));
		// Listed items come first in ORDER; unlisted ones follow in their original order
		entries.sort(Comparator.comparingInt(entry -> {
			ResourceLocation key = ForgeRegistries.ITEMS.getKey(entry.stack().m_41720_());
			int order = key == null ? -1 : ORDER.indexOf(key.m_135815_());
			// Unlisted items get 1000 plus their old index, placing them after every listed item,
			// since ORDER holds far fewer than 1000 names.
			return order < 0 ? 1000 + entry.original() : order;
		}));
		entries.forEach(entry -> event.getEntries().put(entry.stack(), entry.visibility()));
	}

	private record Entry(ItemStack stack, CreativeModeTab.TabVisibility visibility, int original) {
	}
}
