// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, kept in memory by name.
// Each value is loaded through its own load function from the tag it last saved, so it behaves as
// if read back from disk.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> loaded = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = loaded.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag == null ? create.get() : load.apply(tag);
            loaded.put(name, data);
        }
        return (T) data;
    }

    /** Writes every value to its tag and forgets the live objects, as a save and reload would; returns how many were written. */
    public int save() {
        loaded.forEach((name, data) -> saved.put(name, data.m_7176_(new CompoundTag())));
        int written = loaded.size();
        // Minecraft keeps loaded data after saving; this stub drops it, so the next lookup loads
        // it again from its tag.
        loaded.clear();
        return written;
    }
}
