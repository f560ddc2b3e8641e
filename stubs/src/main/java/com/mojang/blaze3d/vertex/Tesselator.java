// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.Tesselator: the shared builder; end() records its draw.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder(2097152);

    // getInstance
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    // getBuilder
    public BufferBuilder m_85915_() {
        return builder;
    }

    // end: draw what the builder holds
    public void m_85914_() {
        BufferUploader.m_231209_(builder.m_231175_());
    }
}
