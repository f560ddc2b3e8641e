// Stand-in for Forge 47's net.minecraftforge.eventbus.api.IEventBus: registers listeners and posts events.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    // an instance registers its non-static @SubscribeEvent methods, a Class its static ones
    void register(Object target);

    // returns true if the event was canceled
    boolean post(Event event);
}
