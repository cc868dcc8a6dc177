// Stand-in for Forge's NetworkHooks: client and server share one process, so no spawn packet is
// needed.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public final class NetworkHooks {
    private NetworkHooks() { }

    /**
     * An empty packet, unlike Forge's.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) { return new Packet<>() { }; }
}
