// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayer extends Player {
    // what the HUD has shown the player (chat or action bar), in order
    public final List<Component> shownMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(level, pos, yRot, gameProfile);
    }

    // displayClientMessage
    public void m_5661_(Component message, boolean actionBar) {
        // Unlike Minecraft, actionBar is ignored, so chat and action bar messages share one list.
        shownMessages.add(message);
    }
}
