// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexFormat: a vertex layout (the stand-in's buffers
// keep the same attributes whatever the layout, so it holds no elements), and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /**
     * Minecraft's Mode also has line and fan modes.
     */
    public enum Mode {
        QUADS,
        TRIANGLES,
        TRIANGLE_STRIP
    }
}
