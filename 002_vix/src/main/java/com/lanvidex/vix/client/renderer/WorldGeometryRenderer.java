/*
 * Draws translucent marker shapes from position-and-color vertices: flat fading rings, an open
 * cylinder that fades upward, a latitude-longitude sphere and a flat rotated quad. Each method
 * reads the current pose matrix and offsets its vertices from worldPos. It writes them into the
 * shared Tesselator's builder and begins and ends that batch within the call, so calls must not be
 * interleaved. Blending, depth and shader state are not set here.
 */
package com.lanvidex.vix.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class WorldGeometryRenderer {
    
    /**
     * Builds a flat ring in the horizontal plane at worldPos.y as one triangle strip. It
     * alternates an outer vertex with alpha 0 and an inner vertex with alpha a, so the band fades
     * outward. The loop runs segments + 1 times so the last pair repeats angle 2π and closes the
     * seam. For example, segments = 4 gives angles 0, π/2, π, 3π/2, 2π and ten vertices. segments
     * must be positive.
     */
    public static void renderBillboardRing(PoseStack poseStack, Vector3f worldPos, float innerRadius, float outerRadius, float r, float g, float b, float a, int segments) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        
        builder.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        
        for (int i = 0; i <= segments; i++) {
            float angle = (float) (2.0 * Math.PI * i / segments);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            
            float outerX = cos * outerRadius;
            float outerZ = sin * outerRadius;
            builder.m_252986_(matrix, worldPos.x() + outerX, worldPos.y(), worldPos.z() + outerZ)
                    .m_85950_(r, g, b, 0f).m_5752_();

            float innerX = cos * innerRadius;
            float innerZ = sin * innerRadius;
            builder.m_252986_(matrix, worldPos.x() + innerX, worldPos.y(), worldPos.z() + innerZ)
                    .m_85950_(r, g, b, a).m_5752_();
        }
        tesselator.m_85914_();
    }
    /**
     * Uses the same fading strip as renderBillboardRing, but the ring is given by a centre radius
     * and a thickness and is raised by yOffset. For example, radius 1 with thickness 0.2 gives
     * inner 0.9 and outer 1.1.
     */
    public static void renderHorizontalRing(PoseStack poseStack, Vector3f worldPos, float radius, float thickness, float yOffset, float r, float g, float b, float a, int segments) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();
        
        // The inner radius is clamped at zero. Radius 0.5 with thickness 2 gives inner 0 and outer
        // 1.5, so the ring becomes a disc that fades out from its centre.
        float innerRadius = Math.max(0.0f, radius - (thickness / 2f));
        float outerRadius = radius + (thickness / 2f);
        
        builder.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        
        for (int i = 0; i <= segments; i++) {
            float angle = (float) (2.0 * Math.PI * i / segments);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            
            // 投射出的全透明外部环节点
            float outerX = cos * outerRadius;
            float outerZ = sin * outerRadius;
            builder.m_252986_(matrix, worldPos.x() + outerX, worldPos.y() + yOffset, worldPos.z() + outerZ)
                    .m_85950_(r, g, b, 0f).m_5752_();

            // 核心高亮内部环节点
            float innerX = cos * innerRadius;
            float innerZ = sin * innerRadius;
            builder.m_252986_(matrix, worldPos.x() + innerX, worldPos.y() + yOffset, worldPos.z() + innerZ)
                    .m_85950_(r, g, b, a).m_5752_();
        }
        tesselator.m_85914_();
    }

    /**
     * Draws only the side wall of a cylinder, from worldPos.y up to worldPos.y + height, with no
     * caps. Each pair puts a transparent top vertex above an opaque bottom one, so the wall fades
     * upward. A negative height puts the transparent edge below worldPos.
     */
    public static void renderVerticalBeam(PoseStack poseStack, Vector3f worldPos, float radius, float height, float r, float g, float b, float a, int segments) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();

        builder.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);

        for (int i = 0; i <= segments; i++) {
            float angle = (float) (2.0 * Math.PI * i / segments);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);

            // 顶部：完全透明
            float offsetX = cos * radius;
            float offsetZ = sin * radius;
            builder.m_252986_(matrix, worldPos.x() + offsetX, worldPos.y() + height, worldPos.z() + offsetZ)
                    .m_85950_(r, g, b, 0f).m_5752_();

            // 底部：使用传入的不透明度
            builder.m_252986_(matrix, worldPos.x() + offsetX, worldPos.y(), worldPos.z() + offsetZ)
                    .m_85950_(r, g, b, a).m_5752_();
        }
        tesselator.m_85914_();
    }

    /**
     * Draws a sphere as stacks horizontal bands over slices + 1 columns. phi runs from 0 at the
     * top pole to π at the bottom, so the first and last bands each meet at a ring of radius zero.
     */
    public static void renderSphere(PoseStack poseStack, Vector3f worldPos, float radius, float r, float g, float b, float a, int stacks, int slices) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();

        // Pre-calculate horizontal angles for slices
        float[] sinTheta = new float[slices + 1];
        float[] cosTheta = new float[slices + 1];
        for (int j = 0; j <= slices; j++) {
            float theta = (float) (2.0 * Math.PI * j / slices);
            sinTheta[j] = (float) Math.sin(theta);
            cosTheta[j] = (float) Math.cos(theta);
        }

        // Render layers of sphere as triangle strips
        float alphaInner = a;
        // Each interior ring is drawn twice: with alpha a/2 as the lower edge of one band and with
        // full a as the upper edge of the next.
        float alphaOuter = a * 0.5f; // Softer derivative area

        for (int i = 0; i < stacks; i++) {
            // Phi goes from 0 (top) to PI (bottom)
            float phi1 = (float) (Math.PI * i / stacks);
            float phi2 = (float) (Math.PI * (i + 1) / stacks);

            float sinPhi1 = (float) Math.sin(phi1);
            float cosPhi1 = (float) Math.cos(phi1);

            float sinPhi2 = (float) Math.sin(phi2);
            float cosPhi2 = (float) Math.cos(phi2);

            float sinPhi1R = sinPhi1 * radius;
            float sinPhi2R = sinPhi2 * radius;
            float cosPhi1R = cosPhi1 * radius;
            float cosPhi2R = cosPhi2 * radius;

            // Each band begins and ends its own strip, because one continuous strip would join the
            // end of one band to the start of the next with stray triangles.
            builder.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            for (int j = 0; j <= slices; j++) {
                float x1 = sinPhi1R * cosTheta[j];
                float y1 = cosPhi1R;
                float z1 = sinPhi1R * sinTheta[j];

                float x2 = sinPhi2R * cosTheta[j];
                float y2 = cosPhi2R;
                float z2 = sinPhi2R * sinTheta[j];

                // Upper vertex uses full alpha, lower vertex uses half alpha
                builder.m_252986_(matrix, worldPos.x() + x1, worldPos.y() + y1, worldPos.z() + z1)
                        .m_85950_(r, g, b, alphaInner).m_5752_();
                builder.m_252986_(matrix, worldPos.x() + x2, worldPos.y() + y2, worldPos.z() + z2)
                        .m_85950_(r, g, b, alphaOuter).m_5752_();
            }
            tesselator.m_85914_();
        }
    }

    /**
     * Renders a horizontal quad that rotates around the Y axis.
     *
     * @param poseStack PoseStack for matrix operations.
     * @param worldPos World position to draw the object at.
     * @param rotation Radian angle to rotate around Y axis.
     * @param width Width of the quad (X axis size).
     * @param height Height of the quad (Z axis size).
     * @param r Red color (0.0 - 1.0).
     * @param g Green color (0.0 - 1.0).
     * @param b Blue color (0.0 - 1.0).
     * @param a Alpha color (0.0 - 1.0).
     */
    public static void renderRotatedQuad(PoseStack poseStack, Vector3f worldPos, float rotation, float width, float height, float r, float g, float b, float a) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder builder = tesselator.m_85915_();

        // A single QUADS batch of four vertices. The corners must be listed around the edge, not
        // across it, or the quad folds into a bow tie.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // Precalculate sin and cos
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);

        // Half dimensions
        float hw = width / 2f;
        float hh = height / 2f;

        // Top-Left (Oriented horizontally)
        float x1 = -hw * cos + hh * sin;
        float z1 = -hw * sin - hh * cos;

        // Top-Right
        float x2 = hw * cos + hh * sin;
        float z2 = hw * sin - hh * cos;

        // Bottom-Right
        float x3 = hw * cos - hh * sin;
        float z3 = hw * sin + hh * cos;

        // Bottom-Left
        float x4 = -hw * cos - hh * sin;
        float z4 = -hw * sin + hh * cos;

        // Render 4 vertices
        builder.m_252986_(matrix, worldPos.x() + x1, worldPos.y(), worldPos.z() + z1).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, worldPos.x() + x2, worldPos.y(), worldPos.z() + z2).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, worldPos.x() + x3, worldPos.y(), worldPos.z() + z3).m_85950_(r, g, b, a).m_5752_();
        builder.m_252986_(matrix, worldPos.x() + x4, worldPos.y(), worldPos.z() + z4).m_85950_(r, g, b, a).m_5752_();

        tesselator.m_85914_();
    }
}
