// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.shaders.BlendMode: the blend state a shader program asks for.
package com.mojang.blaze3d.shaders;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.opengl.GL14;

public class BlendMode {
    public static BlendMode f_85499_; // lastApplied
    private final boolean opaque;
    private final int srcColor;
    private final int dstColor;
    private final int srcAlpha;
    private final int dstAlpha;
    private final int func;

    // no blending
    public BlendMode() {
        this(true, 1, 0, 1, 0, GL14.GL_FUNC_ADD);
    }

    public BlendMode(int srcColor, int dstColor, int srcAlpha, int dstAlpha, int func) {
        this(false, srcColor, dstColor, srcAlpha, dstAlpha, func);
    }

    private BlendMode(boolean opaque, int srcColor, int dstColor, int srcAlpha, int dstAlpha, int func) {
        this.opaque = opaque;
        this.srcColor = srcColor;
        this.dstColor = dstColor;
        this.srcAlpha = srcAlpha;
        this.dstAlpha = dstAlpha;
        this.func = func;
    }

    // apply, skipped when this mode is already the last applied one
    public void m_85526_() {
        // Skips only when this very object was the last one applied; Minecraft compares with
        // equals over the blend fields, so an equal but distinct mode is skipped there but re-sent
        // here.
        if (this == f_85499_) {
            return;
        }
        f_85499_ = this;
        if (opaque) {
            RenderSystem.disableBlend();
            return;
        }
        RenderSystem.enableBlend();
        GL14.glBlendEquation(func);
        RenderSystem.blendFuncSeparate(srcColor, dstColor, srcAlpha, dstAlpha);
    }
}
