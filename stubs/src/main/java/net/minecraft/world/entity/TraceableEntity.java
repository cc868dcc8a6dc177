// Stand-in for Minecraft's TraceableEntity: an entity with an owner (thrown items, primed TNT).
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity m_19749_();
}
