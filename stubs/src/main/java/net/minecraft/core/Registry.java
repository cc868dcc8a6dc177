// Stand-in for Minecraft's Registry: values by id, and holders for them.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    protected final ResourceKey<? extends Registry<T>> key;
    protected final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /**
     * A repeated id silently replaces the value; the game's registry throws on duplicates.
     */
    public void register(ResourceLocation id, T value) { values.put(id, value); }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) {
        T value = values.get(id.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(id, value));
    }
}
