/*
 * Base for GeckoLib entity renderers that draw their entity inside a vix post-effect pipeline
 * chosen by the subclass. When given a MultiBufferSource.BufferSource, the render override calls
 * m_109911_ on it, starts the pipeline, and draws through the superclass. It then calls m_109911_
 * again and calls the pipeline. suspend() sits in finally, so a throw while drawing never leaves
 * the pipeline started.
 */
package com.hm.efn.client.entity.gecko;

import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeoEntityRenderer whose entity is drawn into the post-effect pipeline named by {@link #getPipeline()}.
 */
public abstract class PostGeoEntityRenderer<T extends Entity & GeoEntity> extends GeoEntityRenderer<T> {

    public PostGeoEntityRenderer(EntityRendererProvider.Context renderManager, GeoModel<T> model) {
        super(renderManager, model);
    }

    public abstract PostEffectPipelines.Pipeline getPipeline();

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Any other MultiBufferSource cannot be handled this way, so the entity is drawn normally
        // without the pipeline.
        if (!(bufferSource instanceof MultiBufferSource.BufferSource buffers)) {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            return;
        }
        PostEffectPipelines.Pipeline pipeline = getPipeline();
        // what others buffered so far still belongs to the main target
        buffers.m_109911_();
        pipeline.start();
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
            buffers.m_109911_();
            pipeline.call();
        } finally {
            pipeline.suspend();
        }
    }
}
