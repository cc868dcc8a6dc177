/*
 * Starts content registration once on the mod event bus: each content class registers its entries
 * first, then the creative tab listeners are added.
 */
package com.cyremex;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ExplosiveGadgetsContent {
	private static boolean initialized;

	public static void bootstrap() {
		// The flag turns repeated calls into no-ops, so no register or listener is added twice.
		if (initialized) return;
		initialized = true;
		IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
		WebTnt.bootstrap(modEventBus);
		FlatTnt.bootstrap(modEventBus);
		RedLinkedLever.bootstrap(modEventBus);
		CraftingMaterials.bootstrap(modEventBus);
		CyreMexSounds.bootstrap(modEventBus);
		GadgetTnts.bootstrap(modEventBus);
		NewExplosives.bootstrap(modEventBus);
		RecipeGuide.bootstrap(modEventBus);
		// Creative tab listeners; the organizer runs last at lowest priority.
		modEventBus.addListener(FlatTnt::creative);
		modEventBus.addListener(GadgetTnts::creative);
		modEventBus.addListener(CraftingMaterials::creative);
		modEventBus.addListener(NewExplosives::creative);
		modEventBus.addListener(RecipeGuide::creative);
		modEventBus.addListener(EventPriority.LOWEST, TabOrganizer::organize);
	}
}
