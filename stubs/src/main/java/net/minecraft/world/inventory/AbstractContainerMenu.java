// Stand-in for Minecraft's AbstractContainerMenu: the open menu; changes are seen at once here.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void m_38946_() { }
}
