// Stand-in for Forge's MissingMappingsEvent: ids a saved world names that no longer exist, which
// listeners may remap to a registered value.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registry;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    public MissingMappingsEvent(ResourceKey<? extends Registry<?>> registry, List<ResourceLocation> missing) {
        this.registry = registry;
        for (ResourceLocation id : missing) mappings.add(new Mapping<>(id));
    }

    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> key, String modid) {
        List<Mapping<T>> found = new ArrayList<>();
        if (!key.equals(registry)) return found;
        for (Mapping<?> mapping : mappings) if (mapping.getKey().m_135827_().equals(modid)) found.add((Mapping<T>) mapping);
        return found;
    }

    public List<Mapping<?>> getAllMappings() { return mappings; }

    /**
     * Only remapping exists here; Forge's Mapping also offers ignore, warn and fail.
     */
    public static final class Mapping<T> {
        private final ResourceLocation key;
        private T target;

        Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }
        public void remap(T target) { this.target = target; }
        public T getTarget() { return target; }
    }
}
