// Stand-in for Forge 47's net.minecraftforge.network.NetworkDirection: which way a play packet travels (the mods'
// channel packets all go to the client).
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT
}
