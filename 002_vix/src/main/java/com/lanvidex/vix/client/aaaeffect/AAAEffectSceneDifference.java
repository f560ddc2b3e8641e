/*
 * Produces, in one shared target, the difference between a before and an after snapshot. It does
 * this with a shader pass over the after snapshot, with the before snapshot bound as
 * BeforeSampler. The shader and output target are made lazily and kept matched to the input's
 * f_83915_ and f_83916_. A separate reusable target backs empty. invalidate drops all three, so
 * the next use builds them again.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;

import org.lwjgl.opengl.GL11;

/**
 * Extracts the difference between two scene snapshots with the {@code vix:aaa_scene_difference} shader.
 */
final class AAAEffectSceneDifference {
    private static EffectInstance effect;
    /**
     * Shared output that each extract overwrites, so a result holds only until the next call.
     */
    private static TextureTarget target;
    private static TextureTarget emptyTarget;

    private AAAEffectSceneDifference() {
    }

    static RenderTarget extract(RenderTarget beforeTarget, RenderTarget afterTarget) {
        ensureResources(afterTarget.f_83915_, afterTarget.f_83916_);
        AAAEffectFullscreenPass.draw(effect, afterTarget, target, true,
                shader -> shader.m_108954_("BeforeSampler", beforeTarget::m_83975_));
        return target;
    }

    /** Returns a cleared target of the given size. */
    static RenderTarget empty(int width, int height) {
        if (emptyTarget == null) {
            emptyTarget = new TextureTarget(width, height, false, Minecraft.f_91002_);
            emptyTarget.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            emptyTarget.m_83936_(GL11.GL_LINEAR);
        } else if (emptyTarget.f_83915_ != width || emptyTarget.f_83916_ != height) {
            emptyTarget.m_83941_(width, height, Minecraft.f_91002_);
            emptyTarget.m_83936_(GL11.GL_LINEAR);
        }
        // m_83954_ runs on every call, reused targets included.
        emptyTarget.m_83954_(Minecraft.f_91002_);
        return emptyTarget;
    }

    static void invalidate() {
        // The fields are cleared at once and the old objects kept in locals, so later calls build
        // fresh resources even while the release waits in the render-thread queue.
        EffectInstance currentEffect = effect;
        TextureTarget currentTarget = target;
        TextureTarget currentEmptyTarget = emptyTarget;
        effect = null;
        target = null;
        emptyTarget = null;
        Runnable release = () -> {
            if (currentEffect != null) {
                currentEffect.close();
            }
            if (currentTarget != null) {
                currentTarget.m_83930_();
            }
            if (currentEmptyTarget != null) {
                currentEmptyTarget.m_83930_();
            }
        };
        if (RenderSystem.isOnRenderThread()) {
            release.run();
        } else {
            RenderSystem.recordRenderCall(release::run);
        }
    }

    private static void ensureResources(int width, int height) {
        if (effect == null) {
            try {
                effect = new EffectInstance(Minecraft.m_91087_().m_91098_(), "vix:aaa_scene_difference");
            } catch (IOException exception) {
                throw new IllegalStateException("Unable to load AAA scene difference shader", exception);
            }
        }
        if (target == null) {
            target = new TextureTarget(width, height, false, Minecraft.f_91002_);
            target.m_83931_(0.0F, 0.0F, 0.0F, 0.0F);
            target.m_83936_(GL11.GL_LINEAR);
        } else if (target.f_83915_ != width || target.f_83916_ != height) {
            target.m_83941_(width, height, Minecraft.f_91002_);
            target.m_83936_(GL11.GL_LINEAR);
        }
    }
}
