/*
 * Draws one full-screen quad through an EffectInstance, with a source render target as input and a
 * destination as output, then puts the OpenGL state back. draw takes a RenderState snapshot first
 * and sets viewport, depth, cull and mask state for a flat 2D pass. It then supplies the source,
 * projection and size uniforms and lets the caller add its own before emitting the quad. Teardown
 * sits in finally blocks, so the snapshot is restored even when a step throws.
 */
package com.lanvidex.vix.client.aaaeffect;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.BlendMode;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.EffectInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

final class AAAEffectFullscreenPass {
	/**
	 * Only texture units 0 and 1 are captured and restored by RenderState.
	 */
	private static final int TRACKED_TEXTURE_UNITS = 2;

	private AAAEffectFullscreenPass() {
	}

	static void draw(
			EffectInstance effect,
			RenderTarget source,
			RenderTarget destination,
			boolean clearDestination,
			Consumer<EffectInstance> uniforms
	) {
		var previousState = RenderState.capture();
		try {
			RenderSystem.colorMask(true, true, true, true);
			RenderSystem.depthMask(true);
			if (clearDestination) {
				destination.m_83954_(Minecraft.f_91002_);
			}
			source.m_83970_();
			destination.m_83947_(false);

			// The viewport matches the destination size. For example, 1920x1080 gives
			// 0,0,1920,1080, the same extent as the projection and the quad below.
			RenderSystem.viewport(0, 0, destination.f_83915_, destination.f_83916_);
			RenderSystem.disableDepthTest();
			// Depth writes were enabled above and are turned off again for the quad itself. The
			// snapshot brings back the caller's values.
			RenderSystem.depthMask(false);
			RenderSystem.disableCull();
			RenderSystem.colorMask(true, true, true, true);

			effect.m_108954_("DiffuseSampler", source::m_83975_);
			// The orthographic projection spans 0..width and 0..height, so the quad's pixel
			// coordinates map straight onto the viewport.
			effect.m_108960_("ProjMat").m_5679_(new Matrix4f().setOrtho(
					0.0f,
					destination.f_83915_,
					0.0f,
					destination.f_83916_,
					0.1f,
					1000.0f
			));
			effect.m_108960_("OutSize").m_7971_(destination.f_83915_, destination.f_83916_);
			// Caller uniforms are applied last, so they can override the three values set above.
			if (uniforms != null) {
				uniforms.accept(effect);
			}

			BlendMode.f_85499_ = null;
			effect.m_108966_();
			var tesselator = Tesselator.m_85913_();
			var builder = tesselator.m_85915_();
			builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
			// The corners are in destination pixels, for example
			// (0,0),(1920,0),(1920,1080),(0,1080) for a 1920x1080 target, so the quad covers the
			// whole viewport.
			builder.m_5483_(0.0, 0.0, 500.0).m_5752_();
			builder.m_5483_(destination.f_83915_, 0.0, 500.0).m_5752_();
			builder.m_5483_(destination.f_83915_, destination.f_83916_, 500.0).m_5752_();
			builder.m_5483_(0.0, destination.f_83916_, 500.0).m_5752_();
			BufferUploader.m_231209_(builder.m_231175_());
		} finally {
			// The nested finally makes restore run even if the effect teardown call throws.
			try {
				effect.m_108965_();
			} finally {
				previousState.restore();
			}
		}
	}

	/**
	 * A snapshot of the GL state that draw touches, read from the driver with glGet calls rather
	 * than from RenderSystem.
	 */
	record RenderState(
			int activeTexture,
			int[] textures,
			int program,
			int drawFramebuffer,
			int readFramebuffer,
			int[] viewport,
			boolean blendEnabled,
			int blendSourceRgb,
			int blendDestinationRgb,
			int blendSourceAlpha,
			int blendDestinationAlpha,
			int blendEquationRgb,
			int blendEquationAlpha,
			boolean depthTestEnabled,
			boolean depthMask,
			int depthFunction,
			boolean cullEnabled,
			boolean colorMaskRed,
			boolean colorMaskGreen,
			boolean colorMaskBlue,
			boolean colorMaskAlpha
	) {
		static RenderState capture() {
			return capture(TRACKED_TEXTURE_UNITS);
		}

		/**
		 * Reads each tracked unit's binding by switching the active unit, so the originally active
		 * unit is reselected afterwards.
		 */
		static RenderState capture(int textureUnitCount) {
			var activeTexture = GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
			var textures = new int[textureUnitCount];
			for (var textureIndex = 0; textureIndex < textures.length; textureIndex++) {
				GL13.glActiveTexture(GL13.GL_TEXTURE0 + textureIndex);
				textures[textureIndex] = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
			}
			GL13.glActiveTexture(activeTexture);

			var viewport = new int[4];
			GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);

			// The four color-mask flags are read into stack memory that is freed when the try
			// block exits. Any nonzero byte counts as true.
			try (var stack = MemoryStack.stackPush()) {
				var colorMask = stack.malloc(4);
				GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);
				return new RenderState(
						activeTexture,
						textures,
						GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM),
						GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING),
						GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING),
						viewport,
						GL11.glIsEnabled(GL11.GL_BLEND),
						GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB),
						GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
						GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA),
						GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA),
						GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB),
						GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA),
						GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
						GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK),
						GL11.glGetInteger(GL11.GL_DEPTH_FUNC),
						GL11.glIsEnabled(GL11.GL_CULL_FACE),
						colorMask.get(0) != 0,
						colorMask.get(1) != 0,
						colorMask.get(2) != 0,
						colorMask.get(3) != 0
				);
			}
		}

		/**
		 * Framebuffers and viewport are put back first, then the program and texture bindings. The
		 * saved active unit is reselected only after every tracked unit is rebound, because
		 * binding acts on the active unit.
		 */
		void restore() {
			GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
			GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
			RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);

			GL20.glUseProgram(program);
			for (var textureIndex = 0; textureIndex < textures.length; textureIndex++) {
				RenderSystem.activeTexture(GL13.GL_TEXTURE0 + textureIndex);
				RenderSystem.bindTexture(textures[textureIndex]);
			}
			RenderSystem.activeTexture(activeTexture);

			// The blend equation is set through raw GL. The blend function, flags and masks go
			// through RenderSystem, so its tracked state matches the restored values.
			GL20.glBlendEquationSeparate(blendEquationRgb, blendEquationAlpha);
			RenderSystem.blendFuncSeparate(
					blendSourceRgb,
					blendDestinationRgb,
					blendSourceAlpha,
					blendDestinationAlpha
			);
			if (blendEnabled) {
				RenderSystem.enableBlend();
			} else {
				RenderSystem.disableBlend();
			}

			RenderSystem.depthFunc(depthFunction);
			RenderSystem.depthMask(depthMask);
			if (depthTestEnabled) {
				RenderSystem.enableDepthTest();
			} else {
				RenderSystem.disableDepthTest();
			}
			if (cullEnabled) {
				RenderSystem.enableCull();
			} else {
				RenderSystem.disableCull();
			}
			RenderSystem.colorMask(colorMaskRed, colorMaskGreen, colorMaskBlue, colorMaskAlpha);
			// The static BlendMode field is left null on exit, as it was set before the effect was
			// applied.
			BlendMode.f_85499_ = null;
		}
	}
}
