// Stand-in for Minecraft's Item: stack size, food, use in the air and on blocks, finishing a use,
// its tooltip and its id-based name.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable private final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    @Override public Item m_5456_() { return this; }
    public int getMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public ItemStack m_7968_() { return new ItemStack(this); }
    /**
     * Food always takes 32 ticks here; Minecraft gives fast food 16.
     */
    public int getUseDuration(ItemStack stack) { return food != null ? 32 : 0; }
    public boolean m_5812_(ItemStack stack) { return false; }

    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component getName(ItemStack stack) { return Component.m_237115_(m_5524_()); }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (food == null) return InteractionResultHolder.pass(stack);
        // Passes false, so always-edible food is refused when the player is not hungry, unlike
        // Minecraft.
        if (!player.m_36391_(false)) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** A finished use: food is eaten, one of the stack goes. */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Only players are fed, with no food effects or sounds, unlike Minecraft's eating for any
        // living entity.
        if (food != null && user instanceof Player player) {
            player.m_36324_().eat(food.nutrition(), food.saturationModifier());
            if (!player.m_7500_()) stack.m_41774_(1);
        }
        return stack;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) { }

    @Override public String toString() { return String.valueOf(ForgeRegistries.ITEMS.getKey(this)); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties food;

        /**
         * There is no check against durability here, where Minecraft rejects that pairing with an
         * exception.
         */
        public Properties m_41487_(int size) { maxStackSize = size; return this; }
        public Properties m_41489_(FoodProperties food) { this.food = food; return this; }
        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
    }
}
