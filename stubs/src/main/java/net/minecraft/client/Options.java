// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options: the vanilla key mappings the project touches.
package net.minecraft.client;

public class Options {
    // keySprint (left control)
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
}
