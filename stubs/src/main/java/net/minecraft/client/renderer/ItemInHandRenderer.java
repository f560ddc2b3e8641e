// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ItemInHandRenderer: the first-person hand renderer,
// passed along to the AAA effect renderer (the stand-in draws no hand).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
