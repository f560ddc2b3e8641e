package com.lanvidex.vix.client.screeneffect;

import com.lanvidex.vix.client.pipeline.PostEffectPipelines;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A geometry screen effect driven by ScreenEffectEngine: it lives for {@link #lifetime} client ticks
 * and, while {@link #shouldPost} holds, its pipeline is queued each frame.
 */
@OnlyIn(Dist.CLIENT)
public abstract class ScreenEffectBase {

    /** Effects with the same ID replace each other. */
    public final ResourceLocation ID;
    /** Client ticks left. */
    public int lifetime;

    protected ScreenEffectBase(ResourceLocation ID, int lifetime) {
        this.ID = ID;
        this.lifetime = lifetime;
    }

    public void tick() {
        // One decrement per client tick. There is no lower bound, so the value can go below zero.
        this.lifetime--;
    }

    /**
     * A lifetime of 0 or less ends the effect at the first check; a lifetime of 3 ends it after
     * three ticks.
     */
    public boolean shouldRemoved() {
        return this.lifetime <= 0;
    }

    /** Whether the effect is visible this frame. */
    public abstract boolean shouldPost(Camera camera, Frustum frustum);

    public abstract PostEffectPipelines.Pipeline getPipeline();

    /**
     * Pipeline of a geometry effect; it is told the frame's partial tick before it is queued.
     */
    public static class SE_Pipeline extends PostEffectPipelines.Pipeline {
        /**
         * Stays 0 until setPartialTicks is called.
         */
        protected float partialTicks;

        public SE_Pipeline(ResourceLocation name) {
            super(name);
        }

        public void setPartialTicks(float partialTicks) {
            this.partialTicks = partialTicks;
        }
    }
}
