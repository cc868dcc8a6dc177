/*
 * Registers the sulfur item through a deferred register and offers it to one creative tab.
 */
package com.cyremex;

import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class CraftingMaterials {
	public static Item SULFUR;
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tnt_ultra");

	static {
		// SULFUR is assigned only when the registry runs this supplier, so it stays null until
		// bootstrap has attached the register and registration has happened.
		ITEMS.register("sulfur", () -> SULFUR = new Item(new Item.Properties()));
	}

	static void bootstrap(IEventBus bus) {
		ITEMS.register(bus);
	}

	static void creative(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().m_135782_().toString().equals("tnt_ultra:tnt_tab")) event.accept(() -> SULFUR);
	}
}
