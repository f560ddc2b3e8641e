/*
 * Skips RenderUtil buffer copies that the current AAA effect pass will not use. Depth and
 * background copies are cancelled only inside an open requirements context whose type does not
 * need them; outside a context they run as usual. Depth captures and restores are matched by
 * identity against the captured world and hand depth buffers. They are cancelled when that kind of
 * emitter has nothing to render. Each check is gated by its own config option.
 */
package com.lanvidex.vix.mixin.compat.aaa.performance;

import com.lanvidex.vix.client.aaaperformance.AAAEffectRenderOptimizer;
import com.lanvidex.vix.client.aaaperformance.AAAEffectRenderRequirements;
import com.lanvidex.vix.config.VIXClientConfig;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.Optional;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.internal.RenderStateCapture;
import mod.chloeprime.aaaparticles.client.render.RenderUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        value = RenderUtil.class,
        remap = false
)
public abstract class MixinAAAPRenderUtilPerformance {
    @Inject(
            method = "copyDepthSafely(Lcom/mojang/blaze3d/pipeline/RenderTarget;Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$skipUnusedDepthCopy(
            RenderTarget source,
            RenderTarget target,
            CallbackInfo ci
    ) {
        // With no active context the whole condition is false, so copies made outside an
        // EffekRenderer draw are not skipped.
        if (VIXClientConfig.isAAAPOptimizationEnabled(VIXClientConfig.AAA_SKIP_UNUSED_DEPTH_COPIES)
                && AAAEffectRenderRequirements.hasActiveContext()
                && !AAAEffectRenderRequirements.currentContextRequiresDepth()) {
            ci.cancel();
        }
    }

    @Inject(
            method = "prepareBackgroundBuffer",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$skipUnusedBackgroundCopy(
            CallbackInfoReturnable<Optional<RenderTarget>> cir
    ) {
        if (VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_SKIP_UNUSED_BACKGROUND_COPIES)
                && AAAEffectRenderRequirements.hasActiveContext()
                && !AAAEffectRenderRequirements.currentContextRequiresBackground()) {
            // Setting a return value also cancels the method, so the caller receives no background
            // target, as if none had been prepared.
            cir.setReturnValue(Optional.empty());
        }
    }

    @Inject(
            method = "copyCurrentDepthTo",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$skipUnusedDepthCapture(RenderTarget target, CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_SKIP_UNUSED_DEPTH_COPIES)) {
            return;
        }
        // Targets are compared by reference, and a buffer other than the two captured ones is
        // always copied. Unlike the copies above, this does not depend on an open context.
        if (target == RenderStateCapture.CAPTURED_WORLD_DEPTH_BUFFER
                && !AAAEffectRenderOptimizer.shouldRender(ParticleEmitter.Type.WORLD)) {
            ci.cancel();
        } else if (target == RenderStateCapture.CAPTURED_HAND_DEPTH_BUFFER
                && !AAAEffectRenderOptimizer.hasHandEmitters()) {
            // The hand buffer is kept whenever any hand emitter exists, whether or not hand
            // rendering happens this frame.
            ci.cancel();
        }
    }

    @Inject(
            method = "pasteToCurrentDepthFrom",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$skipUnusedDepthRestore(RenderTarget source, CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_SKIP_UNUSED_DEPTH_COPIES)) {
            return;
        }
        // Mirrors the capture check, so while emitter state is unchanged between them, a skipped
        // capture pairs with a skipped restore of the same buffer.
        if (source == RenderStateCapture.CAPTURED_WORLD_DEPTH_BUFFER
                && !AAAEffectRenderOptimizer.shouldRender(ParticleEmitter.Type.WORLD)) {
            ci.cancel();
        } else if (source == RenderStateCapture.CAPTURED_HAND_DEPTH_BUFFER
                && !AAAEffectRenderOptimizer.hasHandEmitters()) {
            ci.cancel();
        }
    }
}
