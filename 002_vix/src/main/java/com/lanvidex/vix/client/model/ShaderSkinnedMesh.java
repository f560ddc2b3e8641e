/*
 * Skinned mesh that carries an optional shader supplier, binds it before each draw, and swaps
 * render types when a shader-pack pipeline is active. createRenderType builds a custom render type
 * and records a vanilla entity fallback for it in a shared weak map. At draw time,
 * resolveRenderType looks that fallback up whenever OculusShaderCompat reports an active shader
 * pack. drawPostProcessed wraps a draw in a post-effect pipeline: start, draw, flush the
 * triangulated batch, call, then always suspend.
 */
package com.lanvidex.vix.client.model;

import com.lanvidex.vix.client.compat.oculus.OculusShaderCompat;
import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

import yesman.epicfight.api.client.model.Mesh;
import yesman.epicfight.api.client.model.MeshPartDefinition;
import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.VertexBuilder;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;

/**
 * Skinned mesh that renders with a custom shader supplier (Vix-owned).
 */
@OnlyIn(Dist.CLIENT)
public class ShaderSkinnedMesh extends SkinnedMesh {
	/**
	 * Maps each render type built by createRenderType to the entity type that replaces it under a
	 * shader pack. Weak keys let unreferenced render types drop out, and the synchronized wrapper
	 * serialises put and get calls.
	 */
	private static final Map<RenderType, RenderType> SHADER_PACK_FALLBACKS = Collections.synchronizedMap(new WeakHashMap<>());

	/**
	 * May be null: bindShader then does nothing, and renderType throws unless a shader pack is
	 * active.
	 */
	private final Supplier<ShaderInstance> shaderSupplier;

	public ShaderSkinnedMesh(Map<String, Number[]> arrayMap, Map<MeshPartDefinition, List<VertexBuilder>> vertexIndicies,
			@Nullable SkinnedMesh parent, Mesh.RenderProperties properties, @Nullable Supplier<ShaderInstance> shaderSupplier) {
		super(arrayMap, vertexIndicies, parent, properties);
		this.shaderSupplier = shaderSupplier;
	}

	/**
	 * Derive a shader-backed mesh from an existing mesh without reparsing its vertex data.
	 */
	public ShaderSkinnedMesh(SkinnedMesh parent, @Nullable Supplier<ShaderInstance> shaderSupplier) {
		// Arguments are evaluated left to right, so requireNonNull(parent) fails before
		// parent.getRenderProperties() is reached; empty maps are passed and the parent supplies
		// the mesh.
		this(Collections.emptyMap(), Collections.emptyMap(), Objects.requireNonNull(parent), parent.getRenderProperties(), shaderSupplier);
	}

	public ShaderSkinnedMesh(SkinnedMesh parent) {
		// Shaderless variant: drawing binds nothing, and renderType throws unless a shader pack is
		// active.
		this(parent, null);
	}

	/** Derive a shader-backed copy using a different shader instance. */
	public ShaderSkinnedMesh withShader(Supplier<ShaderInstance> shaderSupplier) {
		// The copy uses this mesh as its parent, so chained withShader calls nest parents one
		// level per call.
		return new ShaderSkinnedMesh(this, Objects.requireNonNull(shaderSupplier, "shaderSupplier"));
	}

	/**
	 * Build an entity RenderType. When a shader-pack pipeline is active, a
	 * shader-free vanilla entity type is returned so Iris/Oculus owns rendering.
	 * Otherwise a custom Vix RenderType is built with this mesh's shader.
	 */
	public RenderType renderType(String name, ResourceLocation texture, boolean translucent) {
		// The shader-pack check comes before the null check, so a mesh without a supplier still
		// yields a type while a pack is active.
		if (OculusShaderCompat.shouldUseShaderPackPipeline()) {
			return OculusShaderCompat.entityRenderType(texture, translucent);
		}
		if (this.shaderSupplier == null) {
			throw new IllegalStateException("No shader supplier is configured for this mesh");
		}
		return createRenderType(name, texture, this.shaderSupplier, translucent);
	}

	@SuppressWarnings("deprecation")
	public static RenderType createRenderType(String name, ResourceLocation texture, Supplier<ShaderInstance> shaderSupplier, boolean translucent) {
		Objects.requireNonNull(name, "name");
		Objects.requireNonNull(texture, "texture");
		Objects.requireNonNull(shaderSupplier, "shaderSupplier");

		if (OculusShaderCompat.shouldUseShaderPackPipeline()) {
			// Never construct a custom shader-based RenderType while Iris/Oculus is active.
			return OculusShaderCompat.entityRenderType(texture, translucent);
		}

		// Texture is sampled without blur or mipmaps, lightmap and overlay are enabled, and
		// back-face culling is off so both sides of the mesh draw.
		RenderType.CompositeState.CompositeStateBuilder state = RenderType.CompositeState.m_110628_()
				.m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
				.m_173292_(new RenderStateShard.ShaderStateShard(shaderSupplier))
				.m_110671_(new RenderStateShard.LightmapStateShard(true))
				.m_110677_(new RenderStateShard.OverlayStateShard(true))
				.m_110661_(new RenderStateShard.CullStateShard(false));

		// Translucent types enable blending with the default blend function while drawing and
		// disable it afterwards; opaque types set no transparency shard.
		if (translucent) {
			state.m_110685_(new RenderStateShard.TransparencyStateShard("vix_translucent",
					() -> { RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); },
					() -> { RenderSystem.disableBlend(); RenderSystem.defaultBlendFunc(); }));
		}

		// Quads with a 131072-byte buffer, no crumbling, and upload sorting only when translucent.
		RenderType customRenderType = RenderType.m_173215_(name, DefaultVertexFormat.f_85812_,
				VertexFormat.Mode.QUADS, 131072, false, translucent, state.m_110691_(true));
		// Each call creates a new key, so repeated calls for the same name and texture add
		// separate entries that live until their key is collected.
		SHADER_PACK_FALLBACKS.put(customRenderType, OculusShaderCompat.entityRenderType(texture, translucent));
		return customRenderType;
	}

	@Override
	public void draw(PoseStack poseStack, VertexConsumer vertexBuilder, DrawingFunction drawingFunction,
			int packedLightIn, float r, float g, float b, float a, int packedOverlayIn) {
		// These two overloads take a VertexConsumer directly, so only the shader is bound and no
		// render-type swap applies.
		bindShader();
		super.draw(poseStack, vertexBuilder, drawingFunction, packedLightIn, r, g, b, a, packedOverlayIn);
	}

	@Override
	public void drawPosed(PoseStack poseStack, VertexConsumer vertexBuilder, DrawingFunction drawingFunction,
			int packedLightIn, float r, float g, float b, float a, int packedOverlayIn,
			Armature armature, OpenMatrix4f[] poses) {
		bindShader();
		super.drawPosed(poseStack, vertexBuilder, drawingFunction, packedLightIn, r, g, b, a, packedOverlayIn, armature, poses);
	}

	@Override
	public void draw(PoseStack matrixStackIn, MultiBufferSource bufferSourceIn, RenderType renderType,
			int packedLightIn, float r, float g, float b, float a, int packedOverlayIn,
			Armature armature, OpenMatrix4f[] poses) {
		bindShader();
		// Under a shader pack, a type created by createRenderType is replaced by its recorded
		// fallback; any other type passes through unchanged.
		super.draw(matrixStackIn, bufferSourceIn, resolveRenderType(renderType), packedLightIn, r, g, b, a, packedOverlayIn, armature, poses);
	}

	@Override
	public void draw(PoseStack poseStack, MultiBufferSource multiBufferSource, RenderType renderType,
			DrawingFunction drawingFunction, int packedLightIn, float r, float g, float b, float a,
			int packedOverlayIn, Armature armature, OpenMatrix4f[] poses) {
		bindShader();
		super.draw(poseStack, multiBufferSource, resolveRenderType(renderType), drawingFunction, packedLightIn, r, g, b, a, packedOverlayIn, armature, poses);
	}

	public void drawPostProcessed(PoseStack matrixStackIn, MultiBufferSource.BufferSource bufferSourceIn,
			RenderType renderType, DrawingFunction drawingFunction, int packedLightIn, float r, float g, float b, float a,
			int packedOverlayIn, Armature armature, OpenMatrix4f[] poses, PostEffectPipelines.Pipeline pipeline) {
		Objects.requireNonNull(bufferSourceIn, "bufferSource");
		Objects.requireNonNull(renderType, "renderType");
		Objects.requireNonNull(pipeline, "pipeline");

		RenderType effectiveRenderType = resolveRenderType(renderType);
		// Under a shader pack, the post pipeline is bypassed and the parent draw runs without
		// binding the shader or flushing the buffer.
		if (OculusShaderCompat.shouldUseShaderPackPipeline()) {
			super.draw(matrixStackIn, bufferSourceIn, effectiveRenderType, drawingFunction, packedLightIn, r, g, b, a,
					packedOverlayIn, armature, poses);
			return;
		}

		// PostEffectPipelines.active() is invoked before pipeline.start(), and both run before
		// anything is drawn.
		PostEffectPipelines.active();
		pipeline.start();
		try {
			// Dispatches to this class's overridden draw, which binds the shader before writing
			// vertices.
			draw(matrixStackIn, bufferSourceIn, effectiveRenderType, drawingFunction, packedLightIn, r, g, b, a,
					packedOverlayIn, armature, poses);
			// Flushes the batch for the triangulated form of the render type so its geometry is
			// submitted before pipeline.call().
			bufferSourceIn.m_109912_(EpicFightRenderTypes.getTriangulated(effectiveRenderType));
			pipeline.call();
		} finally {
			// Runs in finally so the pipeline is suspended even if drawing, flushing or call
			// throws.
			pipeline.suspend();
		}
	}

	public void drawPostProcessed(PoseStack matrixStackIn, MultiBufferSource.BufferSource bufferSourceIn,
			RenderType renderType, int packedLightIn, float r, float g, float b, float a, int packedOverlayIn,
			Armature armature, OpenMatrix4f[] poses, PostEffectPipelines.Pipeline pipeline) {
		// Same as the full overload with DrawingFunction.NEW_ENTITY as the drawing function.
		drawPostProcessed(matrixStackIn, bufferSourceIn, renderType, DrawingFunction.NEW_ENTITY, packedLightIn,
				r, g, b, a, packedOverlayIn, armature, poses, pipeline);
	}

	/**
	 * Sets this mesh's shader as the active shader, unless a shader-pack pipeline is active.
	 */
	private void bindShader() {
		// Skipped under a shader pack so the pack's own shaders stay in place; with a null
		// supplier the currently set shader is left as it is.
		if (this.shaderSupplier != null && !OculusShaderCompat.shouldUseShaderPackPipeline()) {
			RenderSystem.setShader(this.shaderSupplier);
		}
	}

	private static RenderType resolveRenderType(RenderType renderType) {
		if (!OculusShaderCompat.shouldUseShaderPackPipeline()) {
			return renderType;
		}
		// Types absent from the map, such as ones not built here or already collected, are
		// returned unchanged.
		return SHADER_PACK_FALLBACKS.getOrDefault(renderType, renderType);
	}
}
