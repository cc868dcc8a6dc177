// Stand-in for Minecraft's BlockState: a block with one value for each of its properties. Its
// queries hand on to the block's behaviour.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<?, ?> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<?, ?> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(ForgeRegistries.BLOCKS.getKey(block)); }
    public boolean m_60795_() { return block.properties().air; }
    public boolean m_247087_() { return block.properties().replaceable; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.properties().hardness; }
    public boolean m_60710_(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    /**
     * Ignores the face and shape, so any block marked solid counts as sturdy on every side, while
     * Minecraft tests that face of the block's shape.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return block.properties().solid; }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return block.m_5939_(this, level, pos, CollisionContext.empty()); }
    public FluidState m_60819_() { return block.getFluidState(this); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }
    public Collection<Property<?>> m_61147_() { return values.keySet(); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        BlockState state = definition.with(changed);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        return state;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        // Prints the registry key alone, where Minecraft wraps it as Block{...} before the
        // property list.
        StringBuilder text = new StringBuilder(String.valueOf(ForgeRegistries.BLOCKS.getKey(block)));
        if (!values.isEmpty()) {
            text.append('[');
            values.forEach((property, value) -> text.append(text.charAt(text.length() - 1) == '[' ? "" : ",")
                    .append(property.m_61708_()).append('=').append(((Property) property).getName(value)));
            text.append(']');
        }
        return text.toString();
    }
}
