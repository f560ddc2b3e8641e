// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderBuffers: the client's shared buffer source.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    /**
     * Minecraft gives some render types fixed buffers of their own; here one builder serves every
     * type.
     */
    private final MultiBufferSource.BufferSource f_110094_ = MultiBufferSource.m_109898_(new BufferBuilder(256)); // bufferSource

    // bufferSource
    public MultiBufferSource.BufferSource m_110104_() {
        return f_110094_;
    }
}
