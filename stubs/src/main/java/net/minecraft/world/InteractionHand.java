// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionHand: the hand holding an item (the main one).
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}
