/*
 * Checks that ShaderSkinnedMesh skins a one-triangle mesh by joint poses and draws it with the
 * shader its supplier returns. The same mesh is drawn both directly and through a post-effect
 * pipeline. The supplier records which framebuffer is bound each time it is called, which tells
 * the direct draw, made on the client's own target, from the pipeline draw, made on the pipeline's
 * target. The triangle, armature, poses and texture are package-visible and reused by
 * ShaderPackFallbackTest. The previous global shader is restored and the test's shader closed in
 * finally. A mesh built without a supplier must refuse to give a render type.
 */
package com.lanvidex.vix.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_BINDING;
import static org.lwjgl.opengl.GL30.glGetInteger;

import com.lanvidex.vix.client.lib.ScreenEffectsTest;
import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.lanvidex.vix.client.targets.TargetManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DrawRecorder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.MeshPartDefinition;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.VertexBuilder;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;

/** Issue 11: ShaderSkinnedMesh drawn with its shader, posed, and through a post-effect pipeline. */
class ShaderSkinnedMeshTest {
    /**
     * Texture shared by both model tests for the mesh's render type and the vanilla comparison
     * type.
     */
    static final ResourceLocation TEXTURE = new ResourceLocation("vix", "textures/mesh.png");
    /**
     * Shared with POSES, which holds one matrix per joint index 0 and 1 used in the weights.
     */
    static final Armature ARMATURE = new Armature(2);
    // joint 0 lifts by 2, joint 1 moves 3 along x
    static final OpenMatrix4f[] POSES = {new OpenMatrix4f(new Matrix4f().translation(0.0F, 2.0F, 0.0F)),
            new OpenMatrix4f(new Matrix4f().translation(3.0F, 0.0F, 0.0F))};

    // One triangle: its first corner on joint 0, the second half on each joint, the third on joint 1.
    static SkinnedMesh triangle() {
        // vcounts gives each corner's number of influences (1, 2, 1), and vindices lists them as
        // joint and weight-index pairs. Corner 0 is (0,0), that is joint 0 with weight 1. Corner 1
        // is (0,1) and (1,1), that is joints 0 and 1 with 0.5 each. Corner 2 is (1,0), that is
        // joint 1 with weight 1.
        Map<String, Number[]> arrays = Map.of("positions", new Number[] {0, 0, 0, 1, 0, 0, 0, 1, 0},
                "uvs", new Number[] {0, 0}, "normals", new Number[] {0, 0, 1}, "weights", new Number[] {1, 0.5},
                "vcounts", new Number[] {1, 2, 1}, "vindices", new Number[] {0, 0, 0, 1, 1, 1, 1, 0});
        return new SkinnedMesh(arrays, Map.of(new MeshPartDefinition("body"),
                List.of(new VertexBuilder(0, 0, 0), new VertexBuilder(1, 0, 0), new VertexBuilder(2, 0, 0))),
                null, new Mesh.RenderProperties(false));
    }

    @Test
    void aMeshIsDrawnPosedWithItsShaderDirectlyAndThroughAPipeline() throws Exception {
        ScreenEffectsTest.boot();
        // a program as the mesh's core shader
        ShaderInstance shader = new ShaderInstance(location -> Minecraft.m_91087_().m_91098_().m_213713_(
                new ResourceLocation(location.m_135827_(), location.m_135815_().replace("/core/", "/program/"))), "vix:aaa_copy_replace");
        // A one-element array lets the supplier lambda write to it. Each call overwrites it, so
        // after both draws it holds the pipeline draw's binding.
        int[] boundWhenUsed = new int[1];
        ShaderSkinnedMesh mesh = new ShaderSkinnedMesh(triangle(), () -> {
            boundWhenUsed[0] = glGetInteger(GL_FRAMEBUFFER_BINDING);
            return shader;
        });
        RenderType type = mesh.renderType("vix_mesh", TEXTURE, true);
        PostEffectPipelines.Pipeline pipeline = new PostEffectPipelines.Pipeline(ScreenEffectsTest.COPY);
        int[] bound = new int[1];
        // Drawing leaves the mesh's shader as the global one (checked below), so the old one is
        // kept for restoring in finally.
        ShaderInstance previous = RenderSystem.getShader();
        try {
            ScreenEffectsTest.tickDrawing(buffers -> {
                mesh.draw(new PoseStack(), buffers, type, 0xF000F0, 1.0F, 1.0F, 1.0F, 1.0F, 0, ARMATURE, POSES);
                buffers.m_109911_();
                // Copied between the two draws, so bound keeps the direct draw's framebuffer
                // before the pipeline draw overwrites boundWhenUsed.
                bound[0] = boundWhenUsed[0];
                mesh.drawPostProcessed(new PoseStack(), buffers, type, 0xF000F0, 1.0F, 1.0F, 1.0F, 1.0F, 0, ARMATURE, POSES, pipeline);
            });
            // Three draws: the direct mesh draw, the mesh drawn into the pipeline's target, then
            // the pipeline's pass, named after its program.
            assertEquals(List.of("vix_mesh_triangulated", "vix_mesh_triangulated", "vix:aaa_copy_replace"), ScreenEffectsTest.drawn());
            // Both mesh draws must carry the posed corners. Corner 0 is (0,0) lifted by 2, giving
            // (0,2). Corner 1 is half of (1,0)+(0,2) plus half of (1,0)+(3,0), giving (2.5,1).
            // Corner 2 is (0,1) moved 3 along x, giving (3,1).
            for (DrawRecorder.Draw draw : DrawRecorder.frame().subList(0, 2)) {
                List<BufferBuilder.Vertex> v = draw.vertices();
                assertEquals(List.of(0.0F, 2.0F, 2.5F, 1.0F, 3.0F, 1.0F),
                        List.of(v.get(0).x(), v.get(0).y(), v.get(1).x(), v.get(1).y(), v.get(2).x(), v.get(2).y()));
            }
            assertSame(shader, RenderSystem.getShader());
            // The direct draw asked for its shader while the client's own target was bound. The
            // pipeline draw asked while the target that TargetManager holds under the pipeline's
            // name was bound.
            assertEquals(Minecraft.m_91087_().m_91385_().f_83920_, bound[0]);
            assertEquals(TargetManager.getTarget(pipeline.name).f_83920_, boundWhenUsed[0]);
        } finally {
            // setShader takes a supplier, so the saved shader is wrapped in a lambda.
            RenderSystem.setShader(() -> previous);
            shader.close();
        }
        // A mesh made without a shader supplier throws IllegalStateException as soon as a render
        // type is asked for.
        assertThrows(IllegalStateException.class, () -> new ShaderSkinnedMesh(triangle()).renderType("vix_plain", TEXTURE, false));
    }
}
