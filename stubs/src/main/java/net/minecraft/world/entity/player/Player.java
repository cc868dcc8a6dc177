// Stand-in for Minecraft's Player: inventory and hands, sneaking, food, item use over time,
// cooldowns, riding, and messages shown to the player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile profile;
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    private boolean sneaking;
    private InteractionHand usingHand;
    private int useTicksLeft;
    /** Every message shown to the player, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, BlockPos pos, float yaw, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yaw, 0.0F);
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public GameProfile m_36316_() { return profile; }
    public boolean m_7500_() { return abilities.f_35937_; }
    /**
     * Never a spectator in this stub; in Minecraft this depends on the game mode.
     */
    @Override public boolean m_5833_() { return false; }
    @Override public boolean m_6144_() { return sneaking; }
    public void setShiftKeyDown(boolean value) { sneaking = value; }
    /** Whether the player may eat: hungry, the food always edible, or in creative. */
    public boolean m_36391_(boolean alwaysEdible) { return alwaysEdible || m_7500_() || foodData.getFoodLevel() < 20; }
    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    @Override public String getScoreboardName() { return profile.getName(); }

    /**
     * Only appended to messages in this stub, and the actionBar flag is ignored; nothing is shown
     * on screen.
     */
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }

    public boolean m_36356_(ItemStack stack) { return inventory.add(stack); }

    /**
     * The randomly flag is ignored, and the stack is spawned where the player is rather than
     * thrown from eye height as in Minecraft.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean randomly) { return m_19983_(stack); }

    /** Starts using the item in a hand (eating); it finishes after its use duration. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || usingHand != null) return;
        usingHand = hand;
        useTicksLeft = stack.m_41720_().getUseDuration(stack);
    }


    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.tick();
        if (usingHand != null && --useTicksLeft <= 0) {
            InteractionHand hand = usingHand;
            usingHand = null;
            ItemStack stack = m_21120_(hand);
            if (!stack.m_41619_()) setItemInHand(hand, stack.m_41720_().m_5922_(stack, m_9236_(), this));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
