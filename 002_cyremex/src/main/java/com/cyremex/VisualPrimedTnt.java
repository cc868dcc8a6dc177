package com.cyremex;

import java.lang.reflect.Constructor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Builds the mod's charged TNT by reflection, with a given block state as its look, without a
 * compile-time dependency on its constructor.
 */
final class VisualPrimedTnt {
    private static final Constructor<?> CONSTRUCTOR;
    private static final Object BLAST;

    static {
        Constructor<?> constructor = null;
        Object blast = null;
        try {
            Class<?> chargedClass = Class.forName("com.cyremex.CyreMexMod$ChargedTntEntity");
            @SuppressWarnings({ "unchecked", "rawtypes" })
            Class<? extends Enum> chargeModeClass = (Class<? extends Enum>) Class.forName("com.cyremex.ChargeMode");
            constructor = chargedClass.getDeclaredConstructor(
                    net.minecraft.world.level.Level.class,
                    double.class,
                    double.class,
                    double.class,
                    LivingEntity.class,
                    float.class,
                    chargeModeClass,
                    int.class,
                    BlockState.class);
            constructor.setAccessible(true);
            // BLAST must resolve along with the constructor; if either lookup throws, both stay
            // null.
            blast = Enum.valueOf(chargeModeClass, "BLAST");
        } catch (ReflectiveOperationException ignored) {
            // Without the charged TNT class, create() falls back to vanilla primed TNT.
        }
        CONSTRUCTOR = constructor;
        BLAST = blast;
    }

    static PrimedTnt create(Level level, double x, double y, double z,
                            LivingEntity owner, BlockState visualState) {
        if (CONSTRUCTOR != null) {
            try {
                // The arguments follow the looked-up signature: owner, then 0.0F, BLAST, 0 and the
                // visual state. The cast assumes the charged entity extends PrimedTnt.
                return (PrimedTnt) CONSTRUCTOR.newInstance(level, x, y, z, owner,
                        0.0F, BLAST, 0, visualState);
            } catch (ReflectiveOperationException ignored) {
                // Fall back to vanilla primed TNT below.
            }
        }
        return new PrimedTnt(level, x, y, z, owner);
    }
}
