/*
 * Packs a dodge request into an Epic Fight skill-request buffer behind a leading marker int, and
 * unpacks it on the other side. isDodgeRequest only peeks at the marker without moving the reader
 * index. read also demands the exact payload size and in-range fields, returning null for anything
 * malformed.
 */
package com.hm.efn.skill.dodge;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.skill.SkillContainer;

public record WeaponDodgeRequest(int type, int direction, float yaw, boolean forward) {

    private static final int MARKER = 0xBAB9B1BC;
    /**
     * 17 bytes: marker, type, direction (three ints), the yaw float, and one byte for the boolean.
     */
    private static final int PACKET_SIZE = Integer.BYTES * 3 + Float.BYTES + Byte.BYTES;

    public static boolean isDodgeRequest(FriendlyByteBuf buffer) {
        return buffer != null && buffer.readableBytes() >= Integer.BYTES && buffer.getInt(buffer.readerIndex()) == MARKER;
    }

    public static WeaponDodgeRequest read(FriendlyByteBuf buffer) {
        if (!isDodgeRequest(buffer) || buffer.readableBytes() != PACKET_SIZE) {
            return null;
        }

        // Absolute getters leave the reader index untouched; reading starts just past the marker.
        int offset = buffer.readerIndex() + Integer.BYTES;
        int type = buffer.getInt(offset);
        offset += Integer.BYTES;
        int direction = buffer.getInt(offset);
        offset += Integer.BYTES;
        float yaw = buffer.getFloat(offset);
        offset += Float.BYTES;
        int forward = buffer.getUnsignedByte(offset);
        // Accepts type 0 or 1, direction 0 to 5, a finite yaw, and a forward byte of 0 or 1.
        if (type < 0 || type > 1 || direction < 0 || direction > 5 || !Float.isFinite(yaw) || forward > 1) {
            return null;
        }
        return new WeaponDodgeRequest(type, direction, yaw, forward != 0);
    }

    public CPSkillRequest createPacket(SkillContainer container) {
        CPSkillRequest packet = new CPSkillRequest(container.getSlot());
        // Write order must match the offsets that read walks through.
        packet.getBuffer().writeInt(MARKER).writeInt(this.type).writeInt(this.direction).writeFloat(this.yaw).writeBoolean(this.forward);
        return packet;
    }
}
