/*
 * Reorders this mod's items in the tnt_ultra:tnt_tab creative tab. It collects each entry whose
 * item is in the tnt_ultra namespace, along with its visibility and its position among all
 * entries. It removes them all, drops the mortar and napalm shells, sorts the rest by their place
 * in ORDER and puts them back with their original visibility. Entries from other namespaces are
 * not taken out.
 */
package com.cyremex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class TabOrganizer{
	/**
	 * Position in this list is the sort key. Items not listed sort after all listed ones by 1000
	 * plus their original index: tnt_2x gets 1, while an unlisted item first seen at index 5 gets
	 * 1005.
	 */
	private static final List<String> ORDER=List.of(
		"tnt_tiny","tnt_2x","tnt_5x","tnt_10x","tnt_20x","tnt_50x","tnt_75x","tnt_100x","tnt_nitro",
		"tnt_mining","tnt_tunnel_straight","tnt_tunnel_cross","tnt_flat_compact","tnt_flat","tnt_tree_removal","tnt_forest",
		"tnt_sponge","tnt_5x_sponge","tnt_20x_sponge","tnt_water","tnt_water_5x","tnt_water_20x",
		"tnt_lava","tnt_lava_5x","tnt_lava_20x","tnt_splash","tnt_fire","tnt_blizzard","tnt_lightning","tnt_poison","tnt_decay",
		"tnt_starvation","tnt_web","tnt_thorn_bush","tnt_push","tnt_chicken","tnt_explosive_chicken","tnt_warden","tnt_creepers",
		"tnt_undead","scragbird_spawn_egg","tnt_rain","tnt_tornado","tnt_nuclear","tnt_black_hole",
		"mine","black_glass_tnt_pressure_plate","red_linked_lever","mortar_launcher","tnt_cannon",
		"detonator_x",
		"sulfur","dynamite","starvation_dynamite","splash_dynamite","chicken_dynamite","explosive_chicken_dynamite",
		"web_dynamite","thorn_bush_dynamite","cactus_wall_dynamite","creeper_dynamite","reverse_time_dynamite","bouncing_betty","snowball_dynamite",
		"molotov","napalm","airstrike_flare","explosive_gadgets_guide","mortar_shell","napalm_shell","explosive_pumpkin_pie","explosive_cake"
	);

////ENTRY POINTS////

	static void organize(BuildCreativeModeTabContentsEvent event){
		if(!event.getTabKey().m_135782_().toString().equals("tnt_ultra:tnt_tab"))return;
		List<Entry> mine=new ArrayList<>();int index=0;
		// index counts every entry in the tab, including other namespaces, so original records the
		// position in the full list.
		for(var current:event.getEntries()){ResourceLocation id=ForgeRegistries.ITEMS.getKey(current.getKey().m_41720_());if(id!=null&&id.m_135827_().equals("tnt_ultra"))mine.add(new Entry(current.getKey(),current.getValue(),index));index++;}
		// Every collected entry is removed before any is put back, so the put calls at the end add
		// them in the sorted order.
		mine.forEach(entry -> event.getEntries().remove(entry.stack));
		// The shells are taken out of the tab and never put back.
		mine.removeIf(entry -> {ResourceLocation id=ForgeRegistries.ITEMS.getKey(entry.stack.m_41720_());return id!=null&&(id.m_135815_().equals("mortar_shell")||id.m_135815_().equals("napalm_shell"));});
		mine.sort(Comparator.comparingInt(entry -> {ResourceLocation id=ForgeRegistries.ITEMS.getKey(entry.stack.m_41720_());int found=id==null?-1:ORDER.indexOf(id.m_135815_());return found<0?1000+entry.original:found;}));
		mine.forEach(entry -> event.getEntries().put(entry.stack,entry.visibility));
	}

	/**
	 * original is only a tie-breaker for items missing from ORDER.
	 */
	private record Entry(ItemStack stack,CreativeModeTab.TabVisibility visibility,int original){}
}
