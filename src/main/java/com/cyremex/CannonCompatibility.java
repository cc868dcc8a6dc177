/*
 * Fires a TNT block from a cannon. On the server it lets the block prime itself at the muzzle,
 * then finds and launches the primed TNT that call produced. New entities are told apart by
 * recording every entity id before priming. Any new PrimedTnt within 3.5 blocks of the origin is
 * moved there, given the velocity times 1.9 and, if it is the reflected charged type, shown as the
 * fired state. If none is found, a VisualPrimedTnt is spawned with the same settings instead.
 */
package com.cyremex;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CannonCompatibility {
    /**
     * Looked up once when the class loads; it is null when the charged TNT class or its method
     * cannot be found, which turns the display update off.
     */
    private static final Method SET_DISPLAY = resolveDisplayUpdater();

    private CannonCompatibility() { }

    public static void fire(TntBlock tnt, BlockState state, Level level, Vec3 origin, Vec3 velocity, Player player) {
        if (level.f_46443_ || !(level instanceof ServerLevel server)) {
            return;
        }
        // onCaughtFire returns nothing, so the entities it creates can only be found as the
        // difference from this snapshot.
        Set<Integer> before = new HashSet<>();
        for (Entity entity : server.m_8583_()) {
            before.add(entity.m_19879_());
        }

        // No block stands at the muzzle: the block primes as the state it was fired as.
        BlockPos muzzle = BlockPos.m_274561_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        tnt.onCaughtFire(state, level, muzzle, null, player);

        int activated = 0;
        // A zero-size box at the origin grown by 3.5 covers a 7-block cube around the muzzle.
        List<Entity> nearby = level.m_45976_(Entity.class, new AABB(origin, origin).m_82400_(3.5));
        for (Entity entity : nearby) {
            if (before.contains(entity.m_19879_()) || !(entity instanceof PrimedTnt primed)) {
                continue;
            }

            primed.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            // Entities whose payload tag reads bouncing_betty keep the m_32085_ value they were
            // primed with; all others get 100.
            if (!isBetty(primed)) {
                primed.m_32085_(100);
            }
            // Example: a velocity of (0, 0.5, 1) becomes (0, 0.95, 1.9).
            primed.m_20256_(velocity.m_82490_(1.9));

            // The class name is compared as a string, so this works without a compile-time link to
            // that class.
            if (SET_DISPLAY != null && entity.getClass().getName().equals("com.cyremex.CyreMexMod$ChargedTntEntity")) {
                try {
                    SET_DISPLAY.invoke(entity, state);
                } catch (ReflectiveOperationException ignored) {
                }
            }
            activated++;
        }

        // Runs only when the box held no new primed TNT, so a cannon shot still launches something
        // visible.
        if (activated == 0) {
            PrimedTnt fallback = VisualPrimedTnt.create(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, player, state);
            fallback.m_32085_(100);
            fallback.m_20256_(velocity.m_82490_(1.9));
            level.m_7967_(fallback);
        }
    }

    private static boolean isBetty(PrimedTnt primed) {
        return primed.getPersistentData().m_128461_("CyreMexNewPayload").equals("bouncing_betty");
    }

    private static Method resolveDisplayUpdater() {
        try {
            Method method = Class.forName("com.cyremex.CyreMexMod$ChargedTntEntity")
                    .getDeclaredMethod("setDisplayState", BlockState.class);
            // Making it accessible lets the invoke succeed even when the method is not public.
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
