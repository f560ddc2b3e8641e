// The stand-in's frame record (no Minecraft counterpart): every recorded draw of the frame (BufferSource batches,
// Tesselator and BufferUploader draws, post passes) with its name, vertices, bounds and the uniforms GL holds for
// the program in use. The host begins a frame;
// tests and the console's `frame` command read it.
package com.mojang.blaze3d.vertex;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryStack;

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
        FRAME.add(new Draw(name, buffer.vertices(), min, max, program == null ? Map.of() : uniforms()));
    }

    // The active uniforms of the bound GL program, each as read back from GL (up to 16 floats).
    private static Map<String, float[]> uniforms() {
        Map<String, float[]> uniforms = new TreeMap<>();
        int current = GL20.glGetInteger(GL20.GL_CURRENT_PROGRAM);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer size = stack.mallocInt(1);
            IntBuffer type = stack.mallocInt(1);
            for (int i = current == 0 ? 0 : GL20.glGetProgrami(current, GL20.GL_ACTIVE_UNIFORMS); i > 0; i--) {
                String uniform = GL20.glGetActiveUniform(current, i - 1, size, type);
                float[] values = new float[16];
                GL20.glGetUniformfv(current, GL20.glGetUniformLocation(current, uniform), values);
                uniforms.put(uniform, values);
            }
        }
        return uniforms;
    }

    public record Draw(String name, List<BufferBuilder.Vertex> vertices, Vector3f min, Vector3f max, Map<String, float[]> uniforms) {
        public int vertexCount() {
            return vertices.size();
        }
    }
}
