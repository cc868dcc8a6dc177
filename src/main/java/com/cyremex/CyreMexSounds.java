/*
 * Registers one sound event, nuke_siren, under the tnt_ultra namespace through a deferred register
 * that bootstrap attaches to the mod event bus.
 */
package com.cyremex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class CyreMexSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tnt_ultra");

    public static SoundEvent NUKE_SIREN;

    static {
        // NUKE_SIREN stays null until the registry runs this supplier, which stores the created
        // event in the field.
        SOUNDS.register("nuke_siren", () -> NUKE_SIREN =
                SoundEvent.m_262824_(new ResourceLocation("tnt_ultra", "nuke_siren")));
    }

    private CyreMexSounds() {
    }

    static void bootstrap(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
