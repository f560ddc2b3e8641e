/*
 * Bundles what a post processor needs for one effect pass. AAAEffectPostChainProcessor reads only
 * partialTick from it, to advance its chain.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.List;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.resources.ResourceLocation;

public record AAAEffectPostProcessContext(
		ResourceLocation effectId,
		EffectDefinition definition,
		ParticleEmitter.Type emitterType,
		float partialTick,
		RenderTarget sceneTarget,
		List<ParticleEmitter> emitters
) {
}
