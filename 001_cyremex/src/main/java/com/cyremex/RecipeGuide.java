package com.cyremex;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public final class RecipeGuide {
    private RecipeGuide() {}

    /**
     * Does nothing; it registers no listeners on the bus.
     */
    public static void bootstrap(IEventBus bus) {
    }

    /**
     * Does nothing; it adds no entries to the creative tab.
     */
    public static void creative(BuildCreativeModeTabContentsEvent event) {
    }
}
