// Stand-in for Forge's NetworkEvent: the context a packet is handled in.
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        @Nullable private final ServerPlayer sender;

        public Context(@Nullable ServerPlayer sender) { this.sender = sender; }

        @Nullable public ServerPlayer getSender() { return sender; }

        /** Runs the work on the server's main thread, at the start of its next tick. */
        public java.util.concurrent.CompletableFuture<Void> enqueueWork(Runnable work) {
            MinecraftServer.current().execute(work);
            return java.util.concurrent.CompletableFuture.completedFuture(null);
        }

        /**
         * Does nothing here; Forge records the flag.
         */
        public void setPacketHandled(boolean value) { }
    }
}
