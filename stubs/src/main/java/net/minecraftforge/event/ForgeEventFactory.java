// Stand-in for Forge's ForgeEventFactory: whether mobs may grief (the mobGriefing game rule).
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class ForgeEventFactory {
    private ForgeEventFactory() { }

    /**
     * This reads only the game rule, with no Forge event to override it.
     */
    public static boolean getMobGriefingEvent(Level level, Entity entity) { return level.gameRules().getBoolean(GameRules.MOB_GRIEFING); }
}
