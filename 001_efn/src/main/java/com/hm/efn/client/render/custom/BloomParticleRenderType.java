package com.hm.efn.client.render.custom;

import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.lanvidex.vix.client.pipeline.PostParticleRenderType;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Particle render type drawn through the shared bloom pipeline {@link #ppl}. */
@OnlyIn(Dist.CLIENT)
public class BloomParticleRenderType extends PostParticleRenderType {
    public static final PostEffectPipelines.Pipeline ppl = new PostEffectPipelines.Pipeline(new ResourceLocation("efn", "bloom"));

    public BloomParticleRenderType(ResourceLocation renderTypeID, ResourceLocation texture) {
        super(renderTypeID, texture);
    }

    @Override
    public PostEffectPipelines.Pipeline getPipeline() {
        return ppl;
    }
}
