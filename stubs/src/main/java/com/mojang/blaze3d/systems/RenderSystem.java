// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem: GL state calls forwarded to LWJGL, plus the
// state others query (projection matrix, current shader, render thread, queued render calls).
package com.mojang.blaze3d.systems;

import static org.lwjgl.opengl.GL30.*;

import com.mojang.blaze3d.vertex.DrawRecorder;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static final Queue<Runnable> RECORDED_CALLS = new ConcurrentLinkedQueue<>();
    private static volatile Thread renderThread;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static ShaderInstance shader;

    private RenderSystem() {
    }

    // The host calls this on the thread that made the GL context.
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static void recordRenderCall(Runnable call) {
        RECORDED_CALLS.add(call);
    }

    // Runs the queued render calls; the host calls it on the render thread once a frame.
    public static void replayQueue() {
        Runnable call;
        while ((call = RECORDED_CALLS.poll()) != null) {
            call.run();
        }
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    public static void setProjectionMatrix(Matrix4f matrix) {
        projectionMatrix = new Matrix4f(matrix);
    }

    /**
     * This runs at once on any thread, while Minecraft's defers with recordRenderCall when called
     * off the render thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
        DrawRecorder.useProgram(shader == null ? null : shader.toString());
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    // The stand-in loads no texture files, so there is nothing to bind.
    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    /**
     * The GL calls below check no thread, while Minecraft's assert the render thread first.
     */
    public static void viewport(int x, int y, int width, int height) {
        glViewport(x, y, width, height);
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        glColorMask(red, green, blue, alpha);
    }

    public static void depthMask(boolean flag) {
        glDepthMask(flag);
    }

    public static void depthFunc(int func) {
        glDepthFunc(func);
    }

    public static void enableDepthTest() {
        glEnable(GL_DEPTH_TEST);
    }

    public static void disableDepthTest() {
        glDisable(GL_DEPTH_TEST);
    }

    public static void enableCull() {
        glEnable(GL_CULL_FACE);
    }

    public static void disableCull() {
        glDisable(GL_CULL_FACE);
    }

    public static void enableBlend() {
        glEnable(GL_BLEND);
    }

    public static void disableBlend() {
        glDisable(GL_BLEND);
    }

    public static void blendFuncSeparate(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
        glBlendFuncSeparate(srcColor, dstColor, srcAlpha, dstAlpha);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA, GL_ONE, GL_ZERO);
    }

    public static void activeTexture(int unit) {
        glActiveTexture(unit);
    }

    public static void bindTexture(int texture) {
        glBindTexture(GL_TEXTURE_2D, texture);
    }
}
