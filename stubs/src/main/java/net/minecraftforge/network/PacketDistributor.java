// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor: who a packet is sent to; the host resolves the players.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    // the players tracking the entity, and the entity itself if it is a player
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(input.get());
    }

    // the resolved input (the host sends every packet to its one client, whatever the distributor)
    public record PacketTarget(Object argument) {
    }
}
