/*
 * Routes particles of this render type through a post-effect pipeline. The begin hook starts the
 * pipeline and opens a textured quad batch. The end hook draws that batch into the pipeline's
 * target, queues the pipeline and returns drawing to the main target.
 */
package com.lanvidex.vix.client.pipeline;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Particle render type whose particles are drawn through a post-effect pipeline.
 */
@OnlyIn(Dist.CLIENT)
public abstract class PostParticleRenderType implements ParticleRenderType {
	protected final ResourceLocation renderTypeID;
	protected final ResourceLocation texture;

	public PostParticleRenderType(ResourceLocation renderTypeID, ResourceLocation texture) {
		this.renderTypeID = renderTypeID;
		this.texture = texture;
	}

	/**
	 * Each hook looks the pipeline up again, so every call must return the same pipeline, or the
	 * target the quads were drawn into is not the one queued.
	 */
	public abstract PostEffectPipelines.Pipeline getPipeline();

	@Override
	public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
		getPipeline().start();
		RenderSystem.setShaderTexture(0, this.texture);
		builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
	}

	@Override
	public void m_6294_(Tesselator tesselator) {
		// The batch is drawn while the pipeline's target is still bound, so the quads land there;
		// suspending first would send them to the main target.
		tesselator.m_85914_();
		getPipeline().call();
		getPipeline().suspend();
	}

	@Override
	public String toString() {
		return this.renderTypeID.toString();
	}
}
