// Stand-in for Forge's IForgeRegistry: values by id both ways, in registration order.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    T getValue(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Collection<T> getValues();

    Set<ResourceLocation> getKeys();

    ResourceKey<Registry<T>> getRegistryKey();

    void register(ResourceLocation id, T value);

    final class Simple<T> implements IForgeRegistry<T> {
        private final ResourceKey<Registry<T>> key;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

        public Simple(ResourceKey<Registry<T>> key) { this.key = key; }

        /**
         * A missing id gives null here, while Forge's defaulted registries, such as blocks and
         * items, give their default value.
         */
        @Override public T getValue(ResourceLocation id) { return byId.get(id); }
        @Override public ResourceLocation getKey(T value) { return byValue.get(value); }
        @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
        @Override public Collection<T> getValues() { return byId.values(); }
        @Override public Set<ResourceLocation> getKeys() { return byId.keySet(); }
        @Override public ResourceKey<Registry<T>> getRegistryKey() { return key; }

        @Override
        public void register(ResourceLocation id, T value) {
            if (byId.containsKey(id)) throw new IllegalStateException("duplicate registration " + id + " in " + key.m_135782_());
            byId.put(id, value);
            byValue.put(value, id);
        }
    }
}
