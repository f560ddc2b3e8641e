package com.lanvidex.vix.client.aaaeffect;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Extension point for scene-space processing of AAA particle draws.
 */
public interface AAAEffectPostProcessor {
    enum OriginalRenderMode {
        KEEP,
        REPLACE
    }

    default OriginalRenderMode originalRenderMode() {
        return OriginalRenderMode.KEEP;
    }

    /**
     * Checked per emitter on every draw. Returning false leaves that emitter to the dispatcher's
     * final draw.
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * When true, matched emitters from different effect definitions are processed in one group.
     */
    default boolean batchAcrossEffectDefinitions() {
        return false;
    }

    /**
     * Single-target entry point, called by the default {@link #processScene} implementation.
     */
    default void process(AAAEffectPostProcessContext context, RenderTarget isolatedTarget, RenderTarget sceneTarget) {
        // Implementations must override this or processScene. Otherwise this exception is caught
        // by the dispatcher, which disables the processor until the next invalidation.
        throw new UnsupportedOperationException("Post processor does not implement the legacy process method");
    }

    /**
     * Processes one matched emitter group.
     *
     * <p>{@code sceneBeforeTarget} holds the scene before the group was drawn, {@code sceneAfterTarget}
     * the scene after it, and {@code isolatedTarget} the extracted difference of the two. The default
     * implementation forwards to {@link #process}.
     */
    default void processScene(
            AAAEffectPostProcessContext context,
            RenderTarget sceneBeforeTarget,
            RenderTarget sceneAfterTarget,
            RenderTarget isolatedTarget,
            RenderTarget sceneTarget
    ) {
        process(context, isolatedTarget, sceneTarget);
    }

    /**
     * Called once per distinct processor on each reload, before capture targets are invalidated.
     */
    default void onResourceReload(ResourceManager resourceManager) {
    }

    default void close() {
    }
}
