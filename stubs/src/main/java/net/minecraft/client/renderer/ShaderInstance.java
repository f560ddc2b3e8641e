// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.ShaderInstance: a core shader program, read from
// <ns>:shaders/core/<name>.json and linked the same way as a post-effect program.
package net.minecraft.client.renderer;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

public class ShaderInstance extends EffectInstance {
    public ShaderInstance(ResourceManager resources, String name) throws IOException {
        super(resources, name, "core");
    }
}
