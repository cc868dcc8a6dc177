// Stand-in for Minecraft's block state Property: a name and the values it may take.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * No equals here, so properties match by identity, where Minecraft compares name, value class and
 * values.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public String m_61708_() { return name; }
    public Collection<T> getPossibleValues() { return values; }

    public String getName(T value) { return value.toString().toLowerCase(java.util.Locale.ROOT); }

    public Optional<T> getValue(String text) {
        for (T value : values) if (getName(value).equals(text)) return Optional.of(value);
        return Optional.empty();
    }

    @Override public String toString() { return name; }
}
