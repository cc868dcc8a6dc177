// Stand-in for Forge's SimpleChannel: messages by index; sending to the server encodes the message,
// decodes it again and hands it to its handler with the sending player, in the same process. A
// side that does not accept the channel's protocol version gets nothing.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> client;
    private final Predicate<String> server;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> client, Predicate<String> server) {
        this.name = name;
        this.version = version;
        this.client = client;
        this.server = server;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (Message<?> other : messages.values()) if (other.index == index) throw new IllegalArgumentException("message index " + index + " taken on " + name);
        messages.put(type, new Message<>(index, encoder, decoder, handler));
    }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        // A version the predicates reject drops the message silently here, whereas Forge checks
        // versions when the connection is made.
        if (!client.test(version.get()) || !server.test(version.get())) return;
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null) throw new IllegalArgumentException("unregistered message " + message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registered.encoder.accept(message, buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(MinecraftServer.current().player());
        M received = registered.decoder.apply(buffer);
        // The handler runs at once on the sending thread, not on a network thread as in Forge.
        registered.handler.accept(received, () -> context);
    }
}
