// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.texture.TextureManager: handed to post chains and
// particle render types; the stand-in binds no texture files.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
