// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel: indexed message types encoded into FriendlyByteBufs.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

/**
 * The message direction is dropped, so nothing checks which side a packet arrives on; Forge keeps
 * the direction given to messageBuilder and rejects a packet that travels the other way.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, MessageBuilder<?>> byType = new ConcurrentHashMap<>();
    private final Map<Integer, MessageBuilder<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(type, index);
    }

    // encodes the message (index, then its own bytes) and hands the bytes to the host's sink
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        MessageBuilder<M> type = (MessageBuilder<M>) byType.get(message.getClass());
        FriendlyByteBuf data = new FriendlyByteBuf(Unpooled.buffer());
        data.m_130130_(type.index);
        type.encoder.accept(message, data);
        NetworkRegistry.sink.send(name, target, data);
    }

    // decodes received bytes and runs the message's handler
    @SuppressWarnings("unchecked")
    public void receive(FriendlyByteBuf data, NetworkEvent.Context context) {
        MessageBuilder<Object> type = (MessageBuilder<Object>) byIndex.get(data.m_130242_());
        type.consumer.accept(type.decoder.apply(data), () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int index;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int index) {
            this.type = type;
            this.index = index;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * The consumer is stored as given and called directly on receive, with no
         * setPacketHandled(true); Forge's consumerMainThread wraps it to enqueue the work on the
         * main thread and then marks the packet handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            byType.put(type, this);
            byIndex.put(index, this);
        }
    }
}
