// Stand-in for AAA Particles' RenderStateCapture: depth snapshots of the world (before the hand) and of the hand pass.
package mod.chloeprime.aaaparticles.client.internal;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import mod.chloeprime.aaaparticles.client.render.RenderUtil;

import net.minecraft.client.Minecraft;

public final class RenderStateCapture {
    public static final RenderTarget CAPTURED_WORLD_DEPTH_BUFFER = create();
    public static final RenderTarget CAPTURED_HAND_DEPTH_BUFFER = create();

    private RenderStateCapture() {
    }

    // Called by the host once the world is drawn and before the hand is drawn.
    public static void captureWorldDepth() {
        RenderUtil.copyCurrentDepthTo(CAPTURED_WORLD_DEPTH_BUFFER);
    }

    private static RenderTarget create() {
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        return new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
    }
}
