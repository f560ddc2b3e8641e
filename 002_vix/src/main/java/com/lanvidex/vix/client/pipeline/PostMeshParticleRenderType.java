/*
 * Abstract particle render type that only forwards its ID and texture to PostParticleRenderType.
 */
package com.lanvidex.vix.client.pipeline;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class PostMeshParticleRenderType extends PostParticleRenderType implements ParticleRenderType {
	   /**
	    * Package-visible mutable static; nothing in this class reads it.
	    */
	   static ResourceLocation tempTarget = new ResourceLocation("vix:depth_cull_temp2");

	public PostMeshParticleRenderType(ResourceLocation renderTypeID, ResourceLocation texture) {
		super(renderTypeID, texture);
	}

}
