/*
 * Tags guard hold-start requests with a marker int that carries no other payload. hasMarker peeks
 * at the first int without consuming it, and isValid also requires the buffer to hold nothing
 * else. arguments builds a standalone marker-only buffer, while createPacket writes the marker
 * into a HOLD_START request.
 */
package com.hm.efn.skill.guard;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.skill.SkillContainer;

public final class WeaponGuardRequest {

    private static final int MARKER = 0xBAB9B1B9;

    private WeaponGuardRequest() {
    }

    public static boolean hasMarker(FriendlyByteBuf buffer) {
        return buffer != null && buffer.readableBytes() >= Integer.BYTES && buffer.getInt(buffer.readerIndex()) == MARKER;
    }

    public static boolean isValid(FriendlyByteBuf buffer) {
        // Exactly 4 readable bytes, so a marker followed by extra data is rejected.
        return hasMarker(buffer) && buffer.readableBytes() == Integer.BYTES;
    }

    public static FriendlyByteBuf arguments() {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer(Integer.BYTES));
        buffer.writeInt(MARKER);
        return buffer;
    }

    public static CPSkillRequest createPacket(SkillContainer container) {
        CPSkillRequest packet = new CPSkillRequest(container.getSlot(), CPSkillRequest.WorkType.HOLD_START);
        packet.getBuffer().writeInt(MARKER);
        return packet;
    }
}
