// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferBuilder: collects the vertices written between
// begin and end into a RenderedBuffer, which the stand-in records instead of uploading. A vertex keeps its position,
// alpha and packed light (what the frame record is read for); the other attributes are taken and dropped.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private boolean building;
    private float x, y, z;
    private float alpha = 1.0F;
    private int light;

    // The capacity is the byte size the real builder preallocates; the recorded list grows as needed.
    public BufferBuilder(int capacity) {
    }

    // begin
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        vertices.clear();
    }

    // end
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        RenderedBuffer buffer = new RenderedBuffer(List.copyOf(vertices));
        vertices.clear();
        return buffer;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        this.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int packedOverlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int packedLight) {
        this.light = packedLight;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
        // Attributes left unwritten keep defaults (alpha 1, light 0), while Minecraft's throws
        // when a vertex misses an element.
        vertices.add(new Vertex(x, y, z, alpha, light));
        alpha = 1.0F;
        light = 0;
    }

    public record Vertex(float x, float y, float z, float alpha, int light) {
    }

    public record RenderedBuffer(List<Vertex> vertices) {
    }
}
