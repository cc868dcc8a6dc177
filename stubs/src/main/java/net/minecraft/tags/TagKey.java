// Stand-in for Minecraft's TagKey: a named set of ids, read from data/<ns>/tags/<kind>/<path>.json
// on the classpath (every copy, merged), where "#ns:name" includes another tag.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.Resources;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<String, Set<ResourceLocation>> LOADED = new HashMap<>();

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }

    public boolean contains(ResourceLocation id) { return id != null && values().contains(id); }

    public Set<ResourceLocation> values() {
        String kind = registry.m_135782_().m_135815_();
        return load(kind.equals("block") || kind.equals("item") || kind.equals("entity_type") ? kind + "s" : kind, location, new HashSet<>());
    }

    private static synchronized Set<ResourceLocation> load(String kind, ResourceLocation tag, Set<ResourceLocation> visiting) {
        String path = "data/" + tag.m_135827_() + "/tags/" + kind + "/" + tag.m_135815_() + ".json";
        Set<ResourceLocation> cached = LOADED.get(path);
        if (cached != null || !visiting.add(tag)) return cached == null ? Set.of() : cached;
        Set<ResourceLocation> values = new HashSet<>();
        // Every copy on the classpath is merged; Minecraft honours a file's replace flag, which
        // clears what earlier packs added.
        for (JsonElement file : Resources.all(path)) {
            for (JsonElement entry : file.getAsJsonObject().getAsJsonArray("values")) {
                // The required field is not read, so an optional id is added whether or not it
                // exists, where Minecraft skips a missing optional entry.
                String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                if (id.startsWith("#")) values.addAll(load(kind, new ResourceLocation(id.substring(1)), visiting));
                else values.add(new ResourceLocation(id));
            }
        }
        LOADED.put(path, values);
        return values;
    }
}
