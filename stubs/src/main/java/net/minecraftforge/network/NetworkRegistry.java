// Stand-in for Forge 47's net.minecraftforge.network.NetworkRegistry: named channels, with the host's hooks for packet bytes.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    // where encoded packets go; the host sets it and carries the bytes to the target's side
    public interface PacketSink {
        void send(ResourceLocation channel, PacketDistributor.PacketTarget target, FriendlyByteBuf data);
    }

    public static PacketSink sink = (channel, target, data) -> {
    };

    // the host hands over bytes that arrived on the client
    public static void receive(ResourceLocation channel, FriendlyByteBuf data) {
        CHANNELS.get(channel).receive(data, new NetworkEvent.Context());
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version;
        private Predicate<String> clientAccepted;
        private Predicate<String> serverAccepted;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        // the integrated client and server share this version, so both sides must accept it as in the login handshake
        public SimpleChannel simpleChannel() {
            if (!clientAccepted.test(version.get()) || !serverAccepted.test(version.get())) {
                throw new IllegalStateException("Channel " + name + " does not accept its own version " + version.get());
            }
            SimpleChannel channel = new SimpleChannel(name);
            // A second channel of the same name replaces the first here; Forge throws
            // IllegalArgumentException instead.
            CHANNELS.put(name, channel);
            return channel;
        }
    }
}
