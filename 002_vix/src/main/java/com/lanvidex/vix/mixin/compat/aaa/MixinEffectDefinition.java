/*
 * Brackets each run of the instance EffectDefinition.draw with the post-process dispatcher. At the
 * start, begin is told which definition, emitter type and partial tick are drawing. The inner
 * EffekseerManager.draw call is then handed to the dispatcher instead of running directly, so the
 * dispatcher decides when and with which manager the real draw happens through the callback it
 * gets. Finally, end closes the pass at return. Pseudo with remap off lets the mixin name the
 * optional particle mod's class as a plain string.
 */
package com.lanvidex.vix.mixin.compat.aaa;

import com.lanvidex.vix.client.aaaeffect.AAAEffectPostProcessDispatcher;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderTarget;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "mod.chloeprime.aaaparticles.api.client.EffectDefinition",
        remap = false
)
public abstract class MixinEffectDefinition {
    @Inject(
            method = "draw",
            at = @At("HEAD")
    )
    private void vix$beginPostProcess(
            ParticleEmitter.Type type,
            Vector3f front,
            Vector3f position,
            int screenWidth,
            int screenHeight,
            float[] camera,
            float[] projection,
            float deltaFrames,
            float partialTick,
            RenderTarget background,
            CallbackInfo callbackInfo
    ) {
        // The double cast through Object is needed because the mixin class is not a subtype of
        // EffectDefinition at compile time; at runtime this is the target instance.
        AAAEffectPostProcessDispatcher.begin((EffectDefinition) (Object) this, type, partialTick);
    }

    @WrapOperation(
            method = "draw",
            at = @At(
                    value = "INVOKE",
                    target = "Lmod/chloeprime/aaaparticles/api/client/effekseer/EffekseerManager;draw()V"
            )
    )
    private void vix$routeEffekseerDraw(
            EffekseerManager effekseerManager,
            Operation<Void> original
    ) {
        // The lambda forwards whatever manager the dispatcher passes back, which need not be the
        // one the target called with; original.call runs the real draw on it.
        AAAEffectPostProcessDispatcher.draw(
                effekseerManager,
                requestedManager -> original.call(requestedManager)
        );
    }

    @Inject(
            method = "draw",
            at = @At("RETURN")
    )
    private void vix$endPostProcess(
            ParticleEmitter.Type type,
            Vector3f front,
            Vector3f position,
            int screenWidth,
            int screenHeight,
            float[] camera,
            float[] projection,
            float deltaFrames,
            float partialTick,
            RenderTarget background,
            CallbackInfo callbackInfo
    ) {
        AAAEffectPostProcessDispatcher.end();
    }
}
