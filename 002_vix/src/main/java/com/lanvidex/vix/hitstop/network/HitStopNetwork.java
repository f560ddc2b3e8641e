/*
 * Opens the vix:hit_stop SimpleChannel with one client-bound message type and sends hit-stop
 * packets over it. register() must run before sendTrackingAndSelf, because channel stays null
 * until then.
 */
package com.lanvidex.vix.hitstop.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class HitStopNetwork {
    /**
     * Both sides accept only a peer whose channel version equals this exact string, so changing
     * the packet layout should come with a new value here.
     */
    private static final String PROTOCOL_VERSION = "2";
    private static SimpleChannel channel;

    private HitStopNetwork() {
    }

    public static void register() {
        channel = NetworkRegistry.ChannelBuilder
                .named(ResourceLocation.fromNamespaceAndPath("vix", "hit_stop"))
                .networkProtocolVersion(() -> PROTOCOL_VERSION)
                .clientAcceptedVersions(PROTOCOL_VERSION::equals)
                .serverAcceptedVersions(PROTOCOL_VERSION::equals)
                .simpleChannel();
        // Uses message discriminator 0 and the play-to-client direction only; decoding uses the
        // buffer constructor, and handling is routed through consumerMainThread.
        channel.messageBuilder(ClientboundHitStopPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ClientboundHitStopPacket::encode)
                .decoder(ClientboundHitStopPacket::new)
                .consumerMainThread(ClientboundHitStopPacket::handle)
                .add();
    }

    public static void sendTrackingAndSelf(Entity entity, ClientboundHitStopPacket packet) {
        // Reaches every player tracking the entity, plus the entity itself when it is a player.
        channel.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), packet);
    }
}
