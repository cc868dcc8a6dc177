// Stand-in for Minecraft's Inventory: 36 slots (the first is the hand), the offhand and armor.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = new NonNullList<>(java.util.Collections.nCopies(36, ItemStack.f_41583_));
    public final NonNullList<ItemStack> f_35976_ = new NonNullList<>(java.util.Collections.nCopies(1, ItemStack.f_41583_));
    public final NonNullList<ItemStack> f_35975_ = new NonNullList<>(java.util.Collections.nCopies(4, ItemStack.f_41583_));
    public int f_35977_;
    private int changes;

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    public boolean m_36063_(ItemStack wanted) {
        for (List<ItemStack> part : List.of(f_35974_, f_35976_, f_35975_)) {
            for (ItemStack stack : part) if (!stack.m_41619_() && stack.m_41720_() == wanted.m_41720_()) return true;
        }
        return false;
    }

    /** Puts a stack into matching stacks, then the first free slots; true when all of it went in. */
    public boolean m_36054_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && slot.m_41720_() == stack.m_41720_() && slot.m_41783_() == null && stack.m_41783_() == null) {
                int moved = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                slot.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    public void m_6596_() { changes++; }

    public List<ItemStack> all() {
        List<ItemStack> stacks = new ArrayList<>(f_35974_);
        stacks.addAll(f_35976_);
        stacks.addAll(f_35975_);
        return stacks;
    }
}
