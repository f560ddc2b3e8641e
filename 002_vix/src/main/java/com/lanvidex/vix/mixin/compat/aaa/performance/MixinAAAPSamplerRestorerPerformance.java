/*
 * When the sampler option is on, replaces SamplerRestorer's record and recover steps with direct
 * OpenGL calls. Record saves the sampler bound to each texture unit into the shadowed SAMPLERS
 * array, and recover rebinds them from it, so recover depends on record having filled the array
 * first.
 */
package com.lanvidex.vix.mixin.compat.aaa.performance;

import com.lanvidex.vix.config.VIXClientConfig;

import mod.chloeprime.aaaparticles.client.render.SamplerRestorer;

import org.lwjgl.opengl.GL33C;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        value = SamplerRestorer.class,
        remap = false
)
public abstract class MixinAAAPSamplerRestorerPerformance {
    @Shadow
    @Final
    private static int[] SAMPLERS;

    @Inject(
            method = "recordSamplers",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$recordSamplersDirectly(CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_OPTIMIZE_SAMPLER_STATE)) {
            return;
        }

        // GL_SAMPLER_BINDING is state of the active texture unit, not an indexed query
        int activeTexture = GL33C.glGetInteger(GL33C.GL_ACTIVE_TEXTURE);
        // Each unit is made active in turn to read its binding; with four entries, units
        // GL_TEXTURE0 to GL_TEXTURE0 + 3 are visited.
        for (int unit = 0; unit < SAMPLERS.length; unit++) {
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0 + unit);
            SAMPLERS[unit] = GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING);
        }
        // Restoring the saved active unit matters because the loop leaves the last visited unit
        // active.
        GL33C.glActiveTexture(activeTexture);
        // Cancelling stops the original record body from running on this call.
        ci.cancel();
    }

    @Inject(
            method = "recoverSamplers",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void vix$restoreSamplersDirectly(CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_OPTIMIZE_SAMPLER_STATE)) {
            return;
        }

        for (int unit = 0; unit < SAMPLERS.length; unit++) {
            // glBindSampler takes the unit index directly, so restoring needs no active-texture
            // switching.
            GL33C.glBindSampler(unit, SAMPLERS[unit]);
        }
        ci.cancel();
    }
}
