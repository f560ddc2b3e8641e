// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent: the context handed to a packet's handler.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        // the host delivers packets on the game thread, so the work runs at once
        public void enqueueWork(Runnable work) {
            // Forge's enqueueWork returns a CompletableFuture; this one returns nothing.
            work.run();
        }

        // the host does not report unhandled packets, so it does not look at this
        public void setPacketHandled(boolean handled) {
        }
    }
}
