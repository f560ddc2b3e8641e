package com.lanvidex.vix.client.pipeline;

import com.lanvidex.vix.VIX;
import com.lanvidex.vix.client.targets.TargetManager;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Post-effect pipelines: geometry drawn between {@link Pipeline#start()} and {@link Pipeline#suspend()}
 * lands in the pipeline's own target, and {@link Pipeline#call()} queues that target for post-processing,
 * which runs once per frame after the level is drawn.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "vix", value = Dist.CLIENT)
public final class PostEffectPipelines {
	private PostEffectPipelines() {
	}

	/** Called before a pipeline starts; nothing to prepare, as a pipeline takes its target when it starts. */
	public static void active() {
	}

	/** Ends the tick: forgets what was queued and not yet processed. */
	public static void close() {
		// Pipelines called but not yet processed when the tick ends are dropped here and are never
		// drawn.
		PostEffectQueue.QUEUE.clear();
	}

	/** Processes the frame's queued pipelines onto the main target once the level is drawn, then ends the frame's targets. */
	@SubscribeEvent
	public static void onRenderLevel(RenderLevelStageEvent event) {
		// The event fires once for each stage, so processing only at this stage draws each queued
		// pipeline at most once per frame.
		if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
			// The queue is a LinkedHashSet, so pipelines run in the order they were first queued.
			// A pipeline called several times in a frame is processed once.
			PostEffectQueue.QUEUE.forEach(Pipeline::process);
			PostEffectQueue.QUEUE.clear();
			// This must come after processing. If it ran first, getTarget inside process() would
			// clear each target before it is sampled.
			TargetManager.endFrame();
		}
	}

	public static class Pipeline {
		public final ResourceLocation name;
		/** The post pass: the program of the pipeline's name, {@code <namespace>:shaders/program/<path>.json}. */
		private EffectInstance effect;
		/**
		 * Set after a failed load, so the program is not reloaded and the error is not logged
		 * again on every frame.
		 */
		private boolean missing;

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

		/**
		 * Queues this pipeline for the current frame; queuing it again in the same frame has no
		 * effect.
		 */
		public void call() {
			PostEffectQueue.add(this);
		}

		/** Returns drawing to the main target. */
		public void suspend() {
			Minecraft.m_91087_().m_91385_().m_83947_(true);
		}

		/** Draws this pipeline's target onto the main target through its post program (blended as that program says). */
		public void process() {
			Minecraft mc = Minecraft.m_91087_();
			// The program is loaded lazily on the first process() and then kept.
			if (effect == null && !missing) {
				try {
					effect = new EffectInstance(mc.m_91098_(), this.name.toString());
				} catch (IOException e) {
					missing = true;
					VIX.LOGGER.error("Post-effect pipeline {} has no usable program", this.name, e);
				}
			}
			// Without a program the target's contents are never drawn to the main target.
			if (effect == null) {
				return;
			}
			RenderTarget main = mc.m_91385_();
			// If start() took this key earlier in the frame, the target keeps what was drawn.
			// Otherwise this first take of the frame clears it.
			RenderTarget target = TargetManager.getTarget(this.name);
			effect.m_108954_("DiffuseSampler", target::m_83975_);
			// A pixel-unit projection that matches the quad below: for a 1920×1080 main target it
			// spans 0..1920 by 0..1080.
			effect.m_108960_("ProjMat").m_5679_(new Matrix4f().setOrtho(0.0F, main.f_83915_, 0.0F, main.f_83916_, 0.1F, 1000.0F));
			effect.m_108960_("OutSize").m_7971_(main.f_83915_, main.f_83916_);
			main.m_83947_(true);
			// The full-screen quad must not be occluded by the scene and must not write depth.
			// Both settings are restored after the draw.
			RenderSystem.disableDepthTest();
			RenderSystem.depthMask(false);
			BlendMode.f_85499_ = null;
			effect.m_108966_();
			BufferBuilder builder = Tesselator.m_85913_().m_85915_();
			builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
			builder.m_5483_(0.0D, 0.0D, 500.0D).m_5752_();
			builder.m_5483_(main.f_83915_, 0.0D, 500.0D).m_5752_();
			builder.m_5483_(main.f_83915_, main.f_83916_, 500.0D).m_5752_();
			builder.m_5483_(0.0D, main.f_83916_, 500.0D).m_5752_();
			BufferUploader.m_231209_(builder.m_231175_());
			effect.m_108965_();
			RenderSystem.depthMask(true);
			RenderSystem.enableDepthTest();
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
