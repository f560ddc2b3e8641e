package com.lanvidex.vix.client.pipeline;

import com.lanvidex.vix.client.targets.TargetManager;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Post-effect pipelines: geometry drawn between {@link Pipeline#start()} and {@link Pipeline#suspend()}
 * lands in the pipeline's own target, and {@link Pipeline#call()} queues that target for post-processing.
 */
@OnlyIn(Dist.CLIENT)
public final class PostEffectPipelines {
	private static boolean active;

	private PostEffectPipelines() {
	}

	/** Marks pipelines as in use for this tick. */
	public static void active() {
		active = true;
	}

	/** Ends the tick: forgets what was queued and clears the in-use mark. */
	public static void close() {
		active = false;
		PostEffectQueue.QUEUE.clear();
	}

	public static class Pipeline {
		public final ResourceLocation name;

		public Pipeline(ResourceLocation name) {
			this.name = name;
		}

		/** Redirects drawing into this pipeline's target, keeping the scene depth for occlusion. */
		public void start() {
			RenderTarget main = Minecraft.m_91087_().m_91385_();
			RenderTarget target = TargetManager.getTarget(this.name);
			target.m_83945_(main);
			target.m_83947_(true);
		}

		public void call() {
			PostEffectQueue.add(this);
		}

		/** Returns drawing to the main target. */
		public void suspend() {
			Minecraft.m_91087_().m_91385_().m_83947_(true);
		}
	}

	public static final class PostEffectQueue {
		private static final Set<Pipeline> QUEUE = new LinkedHashSet<>();

		private PostEffectQueue() {
		}

		public static void add(Pipeline pipeline) {
			QUEUE.add(pipeline);
		}
	}
}
