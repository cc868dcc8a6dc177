/*
 * Builds a PrimedTnt, preferring the ChargedTntEntity constructor found by reflection, which is
 * called with the BLAST mode constant, zero for its float and int arguments, and the given block
 * state. If that constructor was not found or construction throws a reflective exception, a plain
 * PrimedTnt with the same position and source is returned.
 */
package com.cyremex;

import java.lang.reflect.Constructor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

final class VisualPrimedTnt {
    private static final Constructor<?> CONSTRUCTOR;
    private static final Object BLAST;

    static {
        Constructor<?> constructor = null;
        Object blast = null;
        try {
            // Both classes are loaded by name; if either lookup fails, CONSTRUCTOR stays null and
            // create always falls back.
            Class<?> entity = Class.forName("com.cyremex.CyreMexMod$ChargedTntEntity");
            @SuppressWarnings({"rawtypes", "unchecked"})
            Class mode = Class.forName("com.cyremex.ChargeMode");
            constructor = entity.getDeclaredConstructor(Level.class, double.class, double.class,
                    double.class, LivingEntity.class, float.class, mode, int.class, BlockState.class);
            constructor.setAccessible(true);
            blast = Enum.valueOf(mode, "BLAST");
        } catch (ReflectiveOperationException ignored) {}
        CONSTRUCTOR = constructor;
        BLAST = blast;
    }

    private VisualPrimedTnt() {}

    static PrimedTnt create(Level level, double x, double y, double z, LivingEntity source, BlockState look) {
        if (CONSTRUCTOR != null) {
            try {
                return (PrimedTnt) CONSTRUCTOR.newInstance(level, x, y, z, source, 0f, BLAST, 0, look);
            } catch (ReflectiveOperationException ignored) {}
        }
        return new PrimedTnt(level, x, y, z, source);
    }
}
