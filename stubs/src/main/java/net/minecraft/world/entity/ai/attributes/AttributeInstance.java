// Stand-in for Minecraft's AttributeInstance: one entity's value of an attribute.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) { this.base = base; }

    public double m_22115_() { return base; }
    public void m_22100_(double value) { base = value; }
    /**
     * Modifiers are left out in this stub; Minecraft's applies them.
     */
    public double getValue() { return base; }
}
