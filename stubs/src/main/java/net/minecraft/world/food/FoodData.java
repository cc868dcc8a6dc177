// Stand-in for Minecraft's FoodData: hunger.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
    public void m_38705_(int level) { foodLevel = level; }
    /**
     * Saturation is ignored in this stub, unlike in Minecraft.
     */
    public void m_38717_(float level) { }

    public void eat(int nutrition, float saturationModifier) { foodLevel = Math.min(foodLevel + nutrition, 20); }
}
