/*
 * Cuts native and transform work on each AAA particle emitter. The native Exists query is cached
 * per game tick, so repeated exists() checks within one tick cost one native call, and stop()
 * clears that cache. setPosition, setRotation and setScale are cancelled when their three floats
 * match, bit for bit, the last values that passed through, so only changed transforms reach the
 * original setter. Each behaviour has its own config flag; when a flag is off, the original call
 * runs unchanged.
 */
package com.lanvidex.vix.mixin.compat.aaa.performance;

import Effekseer.swig.EffekseerManagerCore;

import com.lanvidex.vix.config.VIXClientConfig;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = "mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter",
        remap = false
)
public abstract class MixinAAAPParticleEmitterPerformance {
    /**
     * Tick whose native result is held in vix$cachedExists; Long.MIN_VALUE means there is no
     * usable cached result.
     */
    @Unique
    private long vix$existsCheckTick = Long.MIN_VALUE;

    @Unique
    private boolean vix$cachedExists;

    @Unique
    private int vix$positionX = Integer.MIN_VALUE;

    @Unique
    private int vix$positionY = Integer.MIN_VALUE;

    @Unique
    private int vix$positionZ = Integer.MIN_VALUE;

    /**
     * Needed because the sentinel Integer.MIN_VALUE is itself the bit pattern of -0.0f, so without
     * the flag a first call of setPosition(-0f, -0f, -0f) would be skipped.
     */
    @Unique
    private boolean vix$positionInitialized;

    @Unique
    private int vix$rotationX = Integer.MIN_VALUE;

    @Unique
    private int vix$rotationY = Integer.MIN_VALUE;

    @Unique
    private int vix$rotationZ = Integer.MIN_VALUE;

    @Unique
    private boolean vix$rotationInitialized;

    @Unique
    private int vix$scaleX = Integer.MIN_VALUE;

    @Unique
    private int vix$scaleY = Integer.MIN_VALUE;

    @Unique
    private int vix$scaleZ = Integer.MIN_VALUE;

    @Unique
    private boolean vix$scaleInitialized;

    @Redirect(
            method = "exists",
            at = @At(
                    value = "INVOKE",
                    target = "LEffekseer/swig/EffekseerManagerCore;Exists(I)Z"
            ),
            require = 1
    )
    private boolean vix$cacheNativeExists(EffekseerManagerCore core, int nativeHandle) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(VIXClientConfig.AAA_CACHE_EMITTER_EXISTS)) {
            return core.Exists(nativeHandle);
        }

        Minecraft minecraft = Minecraft.m_91087_();
        long currentTick = minecraft.f_91073_ == null ? Long.MIN_VALUE : minecraft.f_91073_.m_46467_();
        // When that reference is null, currentTick stays Long.MIN_VALUE and the first check forces
        // a native query on every call. Example: two calls at tick 100 make one native query, and
        // a third at tick 101 makes another.
        if (currentTick == Long.MIN_VALUE || vix$existsCheckTick != currentTick) {
            vix$cachedExists = core.Exists(nativeHandle);
            vix$existsCheckTick = currentTick;
        }
        return vix$cachedExists;
    }

    @Inject(
            method = "stop",
            at = @At("HEAD")
    )
    private void vix$invalidateExistsCache(CallbackInfo ci) {
        // Resetting the tick makes the next exists() go to the native core again after stop,
        // rather than reusing a result from earlier in the same tick.
        vix$cachedExists = false;
        vix$existsCheckTick = Long.MIN_VALUE;
    }

    @Inject(
            method = "setPosition",
            at = @At("HEAD"),
            cancellable = true
    )
    private void vix$skipUnchangedPosition(float x, float y, float z, CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_DEDUPLICATE_EMITTER_TRANSFORMS
        )) {
            return;
        }

        // Comparing floatToIntBits values treats 0.0f and -0.0f as different and all NaNs as
        // equal, unlike a float == comparison.
        int bitsX = Float.floatToIntBits(x);
        int bitsY = Float.floatToIntBits(y);
        int bitsZ = Float.floatToIntBits(z);
        if (vix$positionInitialized
                && bitsX == vix$positionX
                && bitsY == vix$positionY
                && bitsZ == vix$positionZ) {
            // Cancelling skips the original setter, so the emitter keeps the transform it already
            // has.
            ci.cancel();
            return;
        }

        // Reached only on the first call or when a value changed, so the stored bits match the
        // last values forwarded while the option was on.
        vix$positionInitialized = true;
        vix$positionX = bitsX;
        vix$positionY = bitsY;
        vix$positionZ = bitsZ;
    }

    @Inject(
            method = "setRotation",
            at = @At("HEAD"),
            cancellable = true
    )
    private void vix$skipUnchangedRotation(float x, float y, float z, CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_DEDUPLICATE_EMITTER_TRANSFORMS
        )) {
            return;
        }

        int bitsX = Float.floatToIntBits(x);
        int bitsY = Float.floatToIntBits(y);
        int bitsZ = Float.floatToIntBits(z);
        // Same check as for position, with its own initialized flag and stored bits.
        if (vix$rotationInitialized
                && bitsX == vix$rotationX
                && bitsY == vix$rotationY
                && bitsZ == vix$rotationZ) {
            ci.cancel();
            return;
        }

        vix$rotationInitialized = true;
        vix$rotationX = bitsX;
        vix$rotationY = bitsY;
        vix$rotationZ = bitsZ;
    }

    @Inject(
            method = "setScale",
            at = @At("HEAD"),
            cancellable = true
    )
    private void vix$skipUnchangedScale(float x, float y, float z, CallbackInfo ci) {
        if (!VIXClientConfig.isAAAPOptimizationEnabled(
                VIXClientConfig.AAA_DEDUPLICATE_EMITTER_TRANSFORMS
        )) {
            return;
        }

        int bitsX = Float.floatToIntBits(x);
        int bitsY = Float.floatToIntBits(y);
        int bitsZ = Float.floatToIntBits(z);
        // Same check again for scale; the three transforms are tracked independently.
        if (vix$scaleInitialized
                && bitsX == vix$scaleX
                && bitsY == vix$scaleY
                && bitsZ == vix$scaleZ) {
            ci.cancel();
            return;
        }

        vix$scaleInitialized = true;
        vix$scaleX = bitsX;
        vix$scaleY = bitsY;
        vix$scaleZ = bitsZ;
    }
}
