/*
 * Owns a PostChain bound to the isolated target and blends that target onto the scene. Both
 * process entry points call ensurePostChain and advance the chain with the context's partial tick.
 * They then hand the isolated target to the shared AAAEffectCompositor, using the mode mapped from
 * CompositeMode. The chain is rebuilt when the invalidated flag is set or the isolated target's
 * size changes. Reload and close release the held resources, deferring GL work to the render
 * thread when called from another thread.
 */
package com.lanvidex.vix.client.aaaeffect;

import java.io.IOException;

/**
 * Runs a post-process chain against an isolated render target and
 * composites the result onto the scene target.
 */
public final class AAAEffectPostChainProcessor implements AAAEffectPostProcessor {

	public enum CompositeMode {
		ALPHA,
		ADDITIVE,
		REPLACE
	}

	private final net.minecraft.resources.ResourceLocation postChainLocation;
	private final AAAEffectPostProcessor.OriginalRenderMode originalRenderMode;
	private final CompositeMode compositeMode;

	private net.minecraft.client.renderer.PostChain postChain;
	private net.minecraft.client.renderer.EffectInstance differenceEffect;
	private com.mojang.blaze3d.pipeline.TextureTarget differenceTarget;
	/**
	 * The size of the isolated target the current chain was built for. It is compared on each call
	 * to detect a resize.
	 */
	private int width;
	private int height;

	/**
	 * Starts true so that the first ensurePostChain builds the chain.
	 */
	private boolean invalidated = true;

	public AAAEffectPostChainProcessor(
			net.minecraft.resources.ResourceLocation postChainLocation,
			AAAEffectPostProcessor.OriginalRenderMode originalRenderMode,
			CompositeMode compositeMode
	) {
		this.postChainLocation = postChainLocation;
		this.originalRenderMode = originalRenderMode;
		this.compositeMode = compositeMode;
	}

	@Override
	public AAAEffectPostProcessor.OriginalRenderMode originalRenderMode() {
		return originalRenderMode;
	}

	@Override
	public void process(
			AAAEffectPostProcessContext context,
			com.mojang.blaze3d.pipeline.RenderTarget isolatedTarget,
			com.mojang.blaze3d.pipeline.RenderTarget sceneTarget
	) {
		ensurePostChain(isolatedTarget);
		postChain.m_110023_(context.partialTick());
		composite(isolatedTarget, sceneTarget);
	}

	@Override
	public void processScene(
			AAAEffectPostProcessContext context,
			com.mojang.blaze3d.pipeline.RenderTarget sceneBeforeTarget,
			com.mojang.blaze3d.pipeline.RenderTarget sceneAfterTarget,
			com.mojang.blaze3d.pipeline.RenderTarget isolatedTarget,
			com.mojang.blaze3d.pipeline.RenderTarget sceneTarget
	) {
		ensurePostChain(isolatedTarget);
		postChain.m_110023_(context.partialTick());
		composite(isolatedTarget, sceneTarget);
	}

	/**
	 * Maps the public mode one to one onto the compositor's package-private enum.
	 */
	private void composite(
			com.mojang.blaze3d.pipeline.RenderTarget sourceTarget,
			com.mojang.blaze3d.pipeline.RenderTarget sceneTarget
	) {
		var blendMode = switch (compositeMode) {
			case ALPHA -> AAAEffectCompositor.Mode.ALPHA;
			case ADDITIVE -> AAAEffectCompositor.Mode.ADDITIVE;
			case REPLACE -> AAAEffectCompositor.Mode.REPLACE;
		};
		AAAEffectCompositor.composite(sourceTarget, sceneTarget, blendMode);
	}

	@Override
	public void onResourceReload(net.minecraft.server.packs.resources.ResourceManager resourceManager) {
		invalidated = true;
		releasePostChain();
		releaseDifferenceResources();
		// Reload also invalidates the static compositor effects. close leaves them alone, since
		// they are static and not owned by this instance.
		AAAEffectCompositor.invalidate();
	}

	@Override
	public void close() {
		invalidated = true;
		releasePostChain();
		releaseDifferenceResources();
	}

	/**
	 * Loads the difference shader once and keeps differenceTarget at the scene-after size. On a
	 * resize, for example 1920x1080 to 1280x720, the target gets the new size and GL_LINEAR again,
	 * and invalidated is set so the chain is rebuilt on the next ensurePostChain.
	 */
	private void ensureDifferenceResources(com.mojang.blaze3d.pipeline.RenderTarget sceneAfterTarget) {
		if (differenceEffect == null) {
			try {
				differenceEffect = new net.minecraft.client.renderer.EffectInstance(
						net.minecraft.client.Minecraft.m_91087_().m_91098_(),
						"vix:aaa_scene_difference"
				);
			} catch (IOException exception) {
				throw new IllegalStateException("Unable to load AAA scene difference shader", exception);
			}
		}
		if (differenceTarget == null) {
			differenceTarget = createDifferenceTarget(sceneAfterTarget.f_83915_, sceneAfterTarget.f_83916_);
		} else if (differenceTarget.f_83915_ != sceneAfterTarget.f_83915_
				|| differenceTarget.f_83916_ != sceneAfterTarget.f_83916_) {
			differenceTarget.m_83941_(
					sceneAfterTarget.f_83915_,
					sceneAfterTarget.f_83916_,
					net.minecraft.client.Minecraft.f_91002_
			);
			differenceTarget.m_83936_(org.lwjgl.opengl.GL11.GL_LINEAR);
			invalidated = true;
		}
	}

	/**
	 * Creates a new target at the given size with linear filtering.
	 */
	private static com.mojang.blaze3d.pipeline.TextureTarget createDifferenceTarget(int width, int height) {
		var target = new com.mojang.blaze3d.pipeline.TextureTarget(
				width,
				height,
				false,
				net.minecraft.client.Minecraft.f_91002_
		);
		target.m_83931_(0.0f, 0.0f, 0.0f, 0.0f);
		target.m_83936_(org.lwjgl.opengl.GL11.GL_LINEAR);
		return target;
	}

	private void ensurePostChain(com.mojang.blaze3d.pipeline.RenderTarget isolatedTarget) {
		// A size change on a valid chain forces a rebuild, for example when 1920 is recorded but
		// the isolated target is now 1280 wide.
		if (!invalidated && postChain != null
				&& (width != isolatedTarget.f_83915_ || height != isolatedTarget.f_83916_)) {
			invalidated = true;
		}
		if (!invalidated) {
			return;
		}
		// The old chain is closed and nulled before the build. A failed build therefore leaves
		// postChain null and invalidated still true, and the next call tries again.
		if (postChain != null) {
			postChain.close();
			postChain = null;
		}
		try {
			postChain = new net.minecraft.client.renderer.PostChain(
					net.minecraft.client.Minecraft.m_91087_().m_91097_(),
					net.minecraft.client.Minecraft.m_91087_().m_91098_(),
					isolatedTarget,
					postChainLocation
			);
			postChain.m_110025_(isolatedTarget.f_83915_, isolatedTarget.f_83916_);
		} catch (IOException exception) {
			throw new IllegalStateException("Unable to load AAA post chain " + postChainLocation, exception);
		}
		// The size is recorded only after a successful build.
		width = isolatedTarget.f_83915_;
		height = isolatedTarget.f_83916_;
		invalidated = false;
	}

	private void releasePostChain() {
		if (postChain == null) {
			return;
		}
		if (com.mojang.blaze3d.systems.RenderSystem.isOnRenderThread()) {
			postChain.close();
			postChain = null;
		} else {
			// Off the render thread the field is cleared at once and the captured chain is closed
			// later by a queued render call. A chain built in the meantime is therefore not the
			// one that gets closed.
			var current = postChain;
			postChain = null;
			com.mojang.blaze3d.systems.RenderSystem.recordRenderCall(current::close);
		}
	}

	/**
	 * Detaches both resources at once and closes whichever were present, right away on the render
	 * thread or through a queued render call otherwise.
	 */
	private void releaseDifferenceResources() {
		var currentEffect = differenceEffect;
		var currentTarget = differenceTarget;
		differenceEffect = null;
		differenceTarget = null;
		Runnable release = () -> {
			if (currentEffect != null) {
				currentEffect.close();
			}
			if (currentTarget != null) {
				currentTarget.m_83930_();
			}
		};
		if (com.mojang.blaze3d.systems.RenderSystem.isOnRenderThread()) {
			release.run();
		} else {
			com.mojang.blaze3d.systems.RenderSystem.recordRenderCall(release::run);
		}
	}
}
