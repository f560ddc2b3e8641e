// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferUploader: a finished buffer goes to the frame
// record under the program in use instead of to GL.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    // draw
    public static void m_231209_(BufferBuilder.RenderedBuffer buffer) {
        DrawRecorder.record(DrawRecorder.program(), buffer);
    }
}
