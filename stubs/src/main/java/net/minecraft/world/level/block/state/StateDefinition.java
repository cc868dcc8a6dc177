// Stand-in for Minecraft's StateDefinition: every combination of a block's property values, made
// once, so that a state changed back and forth is the same object.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final List<BlockState> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    StateDefinition(Block owner, List<Property<?>> properties) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        // Properties combine in the order added, while Minecraft orders them by name, so state
        // order and printed order can differ.
        for (Property<?> property : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combo);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            BlockState state = new BlockState(owner, combo, this);
            states.add(state);
            byValues.put(combo, state);
        }
    }

    @SuppressWarnings("unchecked")
    public S m_61090_() { return (S) states.get(0); }


    BlockState with(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        public Builder<O, S> m_61104_(Property<?>... added) {
            // Skips a property added twice, where Minecraft throws on a duplicate name.
            for (Property<?> property : added) if (!properties.contains(property)) properties.add(property);
            return this;
        }

        public StateDefinition<O, S> build() { return new StateDefinition<>((Block) owner, properties); }
    }
}
