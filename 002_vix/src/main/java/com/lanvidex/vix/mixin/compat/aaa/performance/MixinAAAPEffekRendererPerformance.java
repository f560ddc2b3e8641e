/*
 * Lets AAA particle rendering skip passes that have nothing to draw. renderWorldEffeks first
 * prunes detached hand emitters. Then, if the skip option is on, it cancels the whole call when
 * the world type has nothing to render and hand rendering is off or has no emitters. Each draw
 * opens a requirements context for its emitter type, which the RenderUtil hooks read during the
 * pass, and closes it at return.
 */
package com.lanvidex.vix.mixin.compat.aaa.performance;

import com.lanvidex.vix.client.aaaperformance.AAAEffectRenderOptimizer;
import com.lanvidex.vix.client.aaaperformance.AAAEffectRenderRequirements;
import com.lanvidex.vix.config.VIXClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.render.EffekRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.ItemInHandRenderer;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        value = EffekRenderer.class,
        remap = false
)
public abstract class MixinAAAPEffekRendererPerformance {
    @Inject(
            method = "renderWorldEffeks(FZLnet/minecraft/client/renderer/ItemInHandRenderer;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$skipEmptyDeferredDispatch(
            float partialTick,
            boolean renderHand,
            ItemInHandRenderer itemInHandRenderer,
            CallbackInfo ci
    ) {
        // Runs before the config check, so this cleanup happens even when skipping is disabled.
        AAAEffectRenderOptimizer.cleanupDetachedHandEmittersIfNeeded();
        if (!VIXClientConfig.isAAAPOptimizationEnabled(VIXClientConfig.AAA_SKIP_EMPTY_RENDER_PASSES)) {
            return;
        }

        boolean renderWorld = AAAEffectRenderOptimizer.shouldRender(ParticleEmitter.Type.WORLD);
        // Example: with renderHand false, hand emitters being present still gives false here, so
        // only the world check can keep the call from being cancelled.
        boolean renderFirstPerson = renderHand && AAAEffectRenderOptimizer.hasHandEmitters();
        if (!renderWorld && !renderFirstPerson) {
            ci.cancel();
        }
    }

    @Inject(
            method = "draw",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$skipEmptyRenderContext(
            ParticleEmitter.Type type,
            float partialTick,
            PoseStack poseStack,
            Matrix4f projection,
            Camera camera,
            CallbackInfo ci
    ) {
        // The context is opened before the skip test so that both the cancel path and the normal
        // return path can close it.
        AAAEffectRenderRequirements.beginContext(type);
        if (VIXClientConfig.isAAAPOptimizationEnabled(VIXClientConfig.AAA_SKIP_EMPTY_RENDER_PASSES)
                && !AAAEffectRenderOptimizer.shouldRender(type)) {
            // Cancelling at HEAD returns before the RETURN hook can run, so the context must be
            // closed here or it would stay open for later depth and background checks.
            AAAEffectRenderRequirements.endContext();
            ci.cancel();
        }
    }

    @Inject(
            method = "draw",
            at = @At("RETURN")
    )
    private static void vix$clearRenderRequirements(
            ParticleEmitter.Type type,
            float partialTick,
            PoseStack poseStack,
            Matrix4f projection,
            Camera camera,
            CallbackInfo ci
    ) {
        AAAEffectRenderRequirements.endContext();
    }
}
