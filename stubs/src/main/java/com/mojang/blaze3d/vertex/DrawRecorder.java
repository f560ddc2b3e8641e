// The stand-in's frame record (no Minecraft counterpart): every recorded draw of the frame (BufferSource batches,
// Tesselator and BufferUploader draws, post passes) with its name, vertices and bounds. The host begins a frame;
// tests and the console's `frame` command read it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public final class DrawRecorder {
    private static final List<Draw> FRAME = new ArrayList<>();
    private static String program;

    private DrawRecorder() {
    }

    public static synchronized void beginFrame() {
        FRAME.clear();
    }

    public static synchronized List<Draw> frame() {
        return List.copyOf(FRAME);
    }

    // Names the program the next direct draws use (null when none).
    public static void useProgram(String name) {
        program = name;
    }

    static String program() {
        return program == null ? "immediate" : program;
    }

    public static synchronized void record(String name, BufferBuilder.RenderedBuffer buffer) {
        if (buffer.vertices().isEmpty()) {
            return;
        }
        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        for (BufferBuilder.Vertex vertex : buffer.vertices()) {
            Vector3f position = new Vector3f(vertex.x(), vertex.y(), vertex.z());
            min.min(position);
            max.max(position);
        }
        FRAME.add(new Draw(name, buffer.mode(), buffer.vertices(), min, max));
    }

    public record Draw(String name, VertexFormat.Mode mode, List<BufferBuilder.Vertex> vertices, Vector3f min, Vector3f max) {
        public int vertexCount() {
            return vertices.size();
        }
    }
}
