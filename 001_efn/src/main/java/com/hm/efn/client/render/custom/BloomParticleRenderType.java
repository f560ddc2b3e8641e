package com.hm.efn.client.render.custom;

import com.lanvidex.vix.client.aaaeffect.AAAEffectBloomPostProcessor;
import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.lanvidex.vix.client.pipeline.PostParticleRenderType;
import com.lanvidex.vix.client.targets.TargetManager;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Particle render type drawn through the shared bloom pipeline {@link #ppl}. */
@OnlyIn(Dist.CLIENT)
public class BloomParticleRenderType extends PostParticleRenderType {
    /**
     * One static pipeline named efn:bloom is shared by every instance of this render type, so all
     * bloom particles go through the same pass.
     */
    public static final PostEffectPipelines.Pipeline ppl = new PostEffectPipelines.Pipeline(new ResourceLocation("efn", "bloom")) {
        // vix's AAA bloom: what was drawn into the pipeline is blurred and added onto the main target
        private final AAAEffectBloomPostProcessor bloom = new AAAEffectBloomPostProcessor();

        @Override
        public void process() {
            // The input target is fetched by the pipeline's name on every call and is never cached
            // here.
            bloom.process(null, TargetManager.getTarget(this.name), Minecraft.m_91087_().m_91385_());
        }
    };

    public BloomParticleRenderType(ResourceLocation renderTypeID, ResourceLocation texture) {
        super(renderTypeID, texture);
    }

    @Override
    public PostEffectPipelines.Pipeline getPipeline() {
        return ppl;
    }
}
