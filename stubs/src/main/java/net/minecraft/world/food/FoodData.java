// Stand-in for Minecraft's FoodData: hunger and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0F;

    public int getFoodLevel() { return foodLevel; }
    public void m_38705_(int level) { foodLevel = level; }
    public void m_38717_(float level) { saturation = level; }

    public void eat(int nutrition, float saturationModifier) {
        foodLevel = Math.min(foodLevel + nutrition, 20);
        saturation = Math.min(saturation + nutrition * saturationModifier * 2.0F, foodLevel);
    }
}
