// Stand-in for Forge's NetworkRegistry: builds a named channel with its protocol version checks.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private NetworkRegistry() { }

    public static final class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "";
        private Predicate<String> client = v -> true;
        private Predicate<String> server = v -> true;

        private ChannelBuilder(ResourceLocation name) { this.name = name; }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { this.version = version; return this; }
        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) { client = accepted; return this; }
        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) { server = accepted; return this; }

        /**
         * No record of built channels is kept, so building one name twice gives two channels,
         * while Forge refuses a channel name already registered.
         */
        public SimpleChannel simpleChannel() { return new SimpleChannel(name, version, client, server); }
    }
}
