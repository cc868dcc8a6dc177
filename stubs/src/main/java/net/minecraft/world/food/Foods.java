// Stand-in for Minecraft's Foods.
package net.minecraft.world.food;

public final class Foods {
    public static final FoodProperties f_38801_ = new FoodProperties(8, 0.3F);

    private Foods() { }
}
