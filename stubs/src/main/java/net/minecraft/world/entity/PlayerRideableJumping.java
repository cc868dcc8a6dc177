// Stand-in for Minecraft's PlayerRideableJumping: a vehicle that takes the rider's jump key.
package net.minecraft.world.entity;

public interface PlayerRideableJumping {
    void m_7888_(int strength);

    boolean m_7132_();

    void m_7199_(int strength);

    void m_8012_();
}
