// Stand-in for Minecraft's Inventory: 36 slots (the first is the hand), the offhand and armor.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> items = new NonNullList<>(java.util.Collections.nCopies(36, ItemStack.f_41583_));
    public final NonNullList<ItemStack> offhand = new NonNullList<>(java.util.Collections.nCopies(1, ItemStack.f_41583_));
    public final NonNullList<ItemStack> armor = new NonNullList<>(java.util.Collections.nCopies(4, ItemStack.f_41583_));
    public int selected;
    private int changes;

    public ItemStack getSelected() { return items.get(selected); }

    /**
     * Matches by item alone in this stub; Minecraft's check also compares the stacks' tags.
     */
    public boolean m_36063_(ItemStack wanted) {
        for (List<ItemStack> part : List.of(items, offhand, armor)) {
            for (ItemStack stack : part) if (!stack.m_41619_() && stack.m_41720_() == wanted.m_41720_()) return true;
        }
        return false;
    }

    /** Puts a stack into matching stacks, then the first free slots; true when all of it went in. */
    public boolean add(ItemStack stack) {
        // Stacks that carry tags never merge in this stub, and the hand gets no priority;
        // Minecraft tries the selected slot and the offhand first and merges stacks with equal
        // tags.
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            ItemStack slot = items.get(i);
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && slot.m_41783_() == null && stack.m_41783_() == null) {
                int moved = Math.min(stack.m_41613_(), slot.getMaxStackSize() - slot.m_41613_());
                slot.grow(moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    public void m_6596_() { changes++; }

    public List<ItemStack> all() {
        List<ItemStack> stacks = new ArrayList<>(items);
        stacks.addAll(offhand);
        stacks.addAll(armor);
        return stacks;
    }
}
