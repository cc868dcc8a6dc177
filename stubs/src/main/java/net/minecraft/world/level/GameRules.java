// Stand-in for Minecraft's GameRules: boolean rules at their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final String MOB_GRIEFING = "mobGriefing";
    private final Map<String, Boolean> values = new HashMap<>(Map.of(MOB_GRIEFING, true));

    /**
     * Any other rule reads false here, unlike Minecraft's own defaults.
     */
    public boolean getBoolean(String rule) { return values.getOrDefault(rule, false); }
}
