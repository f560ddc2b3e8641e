/*
 * Loads three full-screen copy shaders on first use, one per blend Mode, and draws a source target
 * onto a destination with the chosen one through AAAEffectFullscreenPass. The effects are static,
 * so every caller shares them. invalidate marks them stale so that the next composite reloads
 * them.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;

final class AAAEffectCompositor {
	enum Mode {
		ALPHA,
		ADDITIVE,
		REPLACE
	}

	private static EffectInstance alpha;
	private static EffectInstance additive;
	private static EffectInstance replace;
	/**
	 * Set by invalidate. It makes ensureEffects release and reload the effects even when a queued
	 * release has not run yet.
	 */
	private static boolean invalidated;

	private AAAEffectCompositor() {
	}

	static void composite(RenderTarget source, RenderTarget destination, Mode mode) {
		ensureEffects();
		var effect = switch (mode) {
			case ALPHA -> alpha;
			case ADDITIVE -> additive;
			case REPLACE -> replace;
		};
		AAAEffectFullscreenPass.draw(effect, source, destination, false, null);
	}

	static void invalidate() {
		invalidated = true;
		if (RenderSystem.isOnRenderThread()) {
			releaseEffects();
		} else {
			RenderSystem.recordRenderCall(AAAEffectCompositor::releaseEffects);
		}
	}

	private static void ensureEffects() {
		if (invalidated) {
			releaseEffects();
			invalidated = false;
		}
		// The three effects are loaded together, so a non-null alpha means all three are ready.
		if (alpha != null) {
			return;
		}
		var resources = Minecraft.m_91087_().m_91098_();
		try {
			alpha = new EffectInstance(resources, "vix:aaa_copy_alpha");
			additive = new EffectInstance(resources, "vix:aaa_copy_additive");
			replace = new EffectInstance(resources, "vix:aaa_copy_replace");
		} catch (IOException exception) {
			close(alpha);
			close(additive);
			close(replace);
			alpha = null;
			additive = null;
			replace = null;
			throw new IllegalStateException("Unable to load AAA post-process compositor shaders", exception);
		}
	}

	private static void close(EffectInstance effect) {
		if (effect != null) {
			effect.close();
		}
	}

	private static void releaseEffects() {
		close(alpha);
		close(additive);
		close(replace);
		alpha = null;
		additive = null;
		replace = null;
	}
}
