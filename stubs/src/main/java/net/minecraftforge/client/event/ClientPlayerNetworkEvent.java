// Stand-in for Forge 47's net.minecraftforge.client.event.ClientPlayerNetworkEvent: the local player's connection to a world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    // the local player leaves the world
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
