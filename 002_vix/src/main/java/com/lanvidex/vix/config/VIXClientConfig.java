/*
 * Builds a Forge client config spec once, in a static initializer, with two sections: a camera
 * section holding an FOV cap, and an AAA particles section holding a master switch plus one toggle
 * per optimization. register() hands the finished spec to Forge as a CLIENT config.
 * isAAAPOptimizationEnabled lets callers test the master switch and one toggle together.
 */
package com.lanvidex.vix.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class VIXClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.DoubleValue MAX_FOV;

    public static final ForgeConfigSpec.BooleanValue AAA_PERFORMANCE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue AAA_SKIP_EMPTY_RENDER_PASSES;
    public static final ForgeConfigSpec.BooleanValue AAA_SKIP_UNUSED_DEPTH_COPIES;
    public static final ForgeConfigSpec.BooleanValue AAA_SKIP_UNUSED_BACKGROUND_COPIES;
    public static final ForgeConfigSpec.BooleanValue AAA_OPTIMIZE_SAMPLER_STATE;
    public static final ForgeConfigSpec.BooleanValue AAA_CACHE_EMITTER_EXISTS;
    public static final ForgeConfigSpec.BooleanValue AAA_DEDUPLICATE_EMITTER_TRANSFORMS;
    public static final ForgeConfigSpec.BooleanValue AAA_CLEANUP_DETACHED_HAND_EMITTERS;

    static {
        // Each push opens a named section ("camera", then "aaaparticles"), and the matching pop
        // closes it, so every key defined in between is nested under that section in the config
        // file.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("VIX Camera FOV Settings").push("camera");
        // Only values within [30.0, 99999.0] pass Forge's range validation; 150.0 is used when the
        // file has no value.
        MAX_FOV = builder
                .comment("Maximum FOV cap for camera animations.", "Default: 150.0 | Range: [30.0, 99999.0]")
                .defineInRange("maxFov", 150.0, 30.0, 99999.0);
        builder.pop();

        builder.comment("AAA Particles lossless performance optimizations")
                .push("aaaparticles");
        AAA_PERFORMANCE_ENABLED = builder
                .comment("Master switch for VIX AAA Particles optimizations.")
                .define("enabled", true);
        AAA_SKIP_EMPTY_RENDER_PASSES = builder
                .comment("Skip AAA render dispatch when the requested context has no active emitters.")
                .define("skipEmptyRenderPasses", true);
        AAA_SKIP_UNUSED_DEPTH_COPIES = builder
                .comment("Skip depth capture and restore when no active AAA effect can use it.")
                .define("skipUnusedDepthCopies", true);
        AAA_SKIP_UNUSED_BACKGROUND_COPIES = builder
                .comment("Skip background copies for effects explicitly declared not to require scene color.")
                .define("skipUnusedBackgroundCopies", true);
        // This is the only AAA toggle that is off by default, so it stays inactive even while the
        // master switch is on.
        AAA_OPTIMIZE_SAMPLER_STATE = builder
                .comment("Use indexed OpenGL sampler queries and direct sampler restoration.")
                .define("optimizeSamplerState", false);
        AAA_CACHE_EMITTER_EXISTS = builder
                .comment("Cache native emitter existence checks for one client game tick.")
                .define("cacheEmitterExists", true);
        AAA_DEDUPLICATE_EMITTER_TRANSFORMS = builder
                .comment("Skip native transforms when exact position, rotation and scale values are unchanged.")
                .define("deduplicateEmitterTransforms", true);
        AAA_CLEANUP_DETACHED_HAND_EMITTERS = builder
                .comment("Periodically remove already-finished detached first-person emitters.")
                .define("cleanupDetachedHandEmitters", true);
        builder.pop();

        // SPEC must be built after every define call, because keys defined after build would not
        // be part of the spec that register() hands to Forge.
        SPEC = builder.build();
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC);
    }

    /**
     * Returns true only when both the master switch and the given option are true. For example,
     * with the defaults, enabled=true and optimizeSamplerState=false gives false. Passing
     * AAA_PERFORMANCE_ENABLED itself reduces to the master switch alone.
     */
    public static boolean isAAAPOptimizationEnabled(
            ForgeConfigSpec.BooleanValue option
    ) {
        return AAA_PERFORMANCE_ENABLED.get() && option.get();
    }
}
