// Stand-in for Epic Fight's yesman.epicfight.network.EpicFightNetworkManager: hands packets to a transport the host plugs in.
package yesman.epicfight.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EpicFightNetworkManager {
    // Delivers packet objects; the receiver calls the packet's handle method.
    public interface Transport {
        void toServer(Object packet);

        void toPlayer(Object packet, ServerPlayer player);

        // Every player tracking the entity, not the entity itself.
        void toTracking(Object packet, Entity entity);
    }

    // Set by the host; packets sent while unset are dropped, as with no connection.
    public static Transport transport;

    private EpicFightNetworkManager() {
    }

    public static void sendToServer(Object packet) {
        if (transport != null) {
            transport.toServer(packet);
        }
    }

    public static void sendToPlayer(Object packet, ServerPlayer player, Object... others) {
        if (transport != null) {
            transport.toPlayer(packet, player);
            for (Object other : others) {
                transport.toPlayer(other, player);
            }
        }
    }

    public static void sendToAllPlayerTrackingThisEntity(Object packet, Entity entity, Object... others) {
        if (transport != null) {
            transport.toTracking(packet, entity);
            for (Object other : others) {
                transport.toTracking(other, entity);
            }
        }
    }

    // Packets gathered to be sent together, first one leading.
    public static class PayloadBundleBuilder {
        private final Object first;
        private final List<Object> others = new ArrayList<>();

        private PayloadBundleBuilder(Object first) {
            this.first = first;
        }

        public static PayloadBundleBuilder beginWith(Object first) {
            return new PayloadBundleBuilder(first);
        }

        public PayloadBundleBuilder and(Object packet) {
            this.others.add(packet);
            return this;
        }

        public void send(BiConsumer<Object, Object[]> sender) {
            sender.accept(this.first, this.others.toArray());
        }
    }
}
