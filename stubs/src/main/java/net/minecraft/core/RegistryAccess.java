// Stand-in for Minecraft's RegistryAccess: the level's data registries (configured features).
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        // Makes an empty registry where the game throws.
        return (Registry<T>) registries.computeIfAbsent(key, k -> new Registry<>((ResourceKey) k));
    }
}
