/*
 * Carries an entity id and a hit-stop profile from server to client. encode writes the id, freeze
 * ticks, speed and recovery ticks, and the buffer constructor reads them back in that same order.
 * handle queues the profile to be applied to the client-side state map.
 */
package com.lanvidex.vix.hitstop.network;

import com.lanvidex.vix.api.hitstop.HitStopProfile;
import com.lanvidex.vix.hitstop.HitStopStateManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class ClientboundHitStopPacket {
    /**
     * Holds whichever entity the hit stop applies to; the damage handler sends both attacker and
     * target ids through this field.
     */
    private final int attackerId;
    private final HitStopProfile profile;

    public ClientboundHitStopPacket(int attackerId, HitStopProfile profile) {
        this.attackerId = attackerId;
        this.profile = profile;
    }

    /**
     * The reads must mirror encode's write order exactly; reordering either side would shift every
     * field after the id.
     */
    public ClientboundHitStopPacket(FriendlyByteBuf buffer) {
        this.attackerId = buffer.m_130242_();
        this.profile = HitStopProfile.builder(buffer.m_130242_())
                .animationSpeed(buffer.readFloat())
                .recoveryTicks(buffer.m_130242_())
                .build();
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(attackerId);
        buffer.m_130130_(profile.freezeTicks());
        buffer.writeFloat(profile.animationSpeed());
        buffer.m_130130_(profile.recoveryTicks());
    }

    public static void handle(ClientboundHitStopPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers applyClient to the client's main thread rather than running it on the
        // network thread.
        context.enqueueWork(() -> HitStopStateManager.applyClient(packet.attackerId, packet.profile));
        context.setPacketHandled(true);
    }

    public int attackerId() {
        return attackerId;
    }

    public HitStopProfile profile() {
        return profile;
    }
}
