/*
 * Listens for server-side block placements and, when the placed block's registry id is the mortar
 * launcher or the TNT cannon, reflectively calls CyreMexMod's static ensureLauncherControl with
 * the level, position and a mortar flag. If that call returns an entity, a value derived from the
 * block state's facing direction is passed to it. The reflective handle is resolved once at class
 * load and shared by every event.
 */
package com.cyremex;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LauncherPersistence {
    /**
     * Stays null when the class or method cannot be found or made accessible, and placed then
     * returns early.
     */
    private static final Method ENSURE;
    static {
        Method m = null;
        try {
            m = Class.forName("com.cyremex.CyreMexMod").getDeclaredMethod(
                    "ensureLauncherControl", ServerLevel.class, BlockPos.class, boolean.class);
            m.setAccessible(true);
        } catch (ReflectiveOperationException ignored) { }
        ENSURE = m;
    }

    private LauncherPersistence() {}

    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        // Client-side levels are skipped.
        if (!(event.getLevel() instanceof ServerLevel world) || ENSURE == null) return;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_());
        if (id == null) return;
        // The flag passed on is true only for the mortar, so the cannon gets false.
        boolean mortar = id.toString().equals("tnt_ultra:mortar_launcher");
        boolean cannon = id.toString().equals("tnt_ultra:tnt_cannon");
        if (!mortar && !cannon) return;
        try {
            // The receiver is null because the target is static; a reflective failure, including
            // an exception thrown inside the target, is swallowed and leaves the placement as it
            // is.
            Object control = ENSURE.invoke(null, world, event.getPos(), mortar);
            if (control instanceof Entity launcher) {
                launcher.m_146922_(placedFacing(event.getPlacedBlock()).m_122435_());
            }
        } catch (ReflectiveOperationException ignored) { }
    }

    // Reads the state's "facing" property by name; north if there is none.
    private static Direction placedFacing(BlockState state) {
        // The first property named facing whose value is a Direction wins; one of that name
        // holding another type is skipped.
        for (Property<?> property : state.m_61147_()) {
            if ("facing".equals(property.m_61708_())
                    && state.m_61143_(property) instanceof Direction direction) return direction;
        }
        return Direction.NORTH;
    }
}
