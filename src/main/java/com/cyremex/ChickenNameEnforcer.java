/*
 * Whenever a chicken with the CyreMexChicken flag in its persistent data joins a server level, it
 * is named chicken and m_20340_(true) is applied, so the name is set again on every join.
 */
package com.cyremex;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tnt_ultra", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ChickenNameEnforcer {
    private ChickenNameEnforcer() {
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof Chicken chicken)) {
            return;
        }
        if (!chicken.getPersistentData().m_128471_("CyreMexChicken")) {
            return;
        }
        chicken.m_6593_(Component.m_237113_("chicken"));
        chicken.m_20340_(true);
    }
}
