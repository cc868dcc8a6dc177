// Stand-in for Minecraft's SynchedEntityData: an entity's defined values by key. (Client and server
// share one process, so nothing is sent.)
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.merge(owner, 1, Integer::sum);
        // Ids here hash the class name, unlike Minecraft's small ids, which continue from the
        // superclass's.
        return new EntityDataAccessor<>(owner.getName().hashCode() * 31 + id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key)) throw new IllegalArgumentException("Duplicate id value for " + key);
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown data key " + key);
        return (T) values.get(key);
    }

    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown data key " + key);
        // This stub only stores the value; Minecraft also notifies the entity and marks the value
        // dirty.
        values.put(key, value);
    }
}
