/*
 * Maps each TearRenderMode to a RenderType: translucent goes through OculusShaderCompat with the
 * texture, while stable emissive builds a quad render type once per texture and reuses it from a
 * concurrent map afterwards. Extending RenderType lets this class refer to the inherited protected
 * state shards and factory; its private constructor is not called here.
 */
package com.lanvidex.vix.client.tear;

import com.lanvidex.vix.api.tear.TearRenderMode;
import com.lanvidex.vix.client.compat.oculus.OculusShaderCompat;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.ApiStatus;

/** Resolves tear render modes to render types, caching the stable emissive type per texture. */
@OnlyIn(Dist.CLIENT)
@ApiStatus.Internal
final class TearRenderTypes extends RenderType {
    /**
     * Buffer size passed to the factory for every cached stable emissive type.
     */
    private static final int STABLE_EMISSIVE_BUFFER_SIZE = 256;
    /**
     * Keyed by the full texture location; ConcurrentHashMap.computeIfAbsent runs the builder
     * atomically, so concurrent callers get one shared render type per texture.
     */
    private static final Map<ResourceLocation, RenderType> STABLE_EMISSIVE_CACHE =
            new ConcurrentHashMap<>();

    private TearRenderTypes(
            String name,
            VertexFormat format,
            VertexFormat.Mode mode,
            int bufferSize,
            boolean affectsCrumbling,
            boolean sortOnUpload,
            Runnable setupState,
            Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    static RenderType resolve(TearRenderMode mode, ResourceLocation texture) {
        // A switch expression over an enum must cover every constant, so adding a mode fails to
        // compile until it is handled here.
        return switch (mode) {
            case TRANSLUCENT -> OculusShaderCompat.entityRenderType(texture, true);
            case STABLE_EMISSIVE -> stableEmissive(texture);
        };
    }

    private static RenderType stableEmissive(ResourceLocation texture) {
        // The name embeds the sanitized texture, e.g. ns:path/x.png becomes
        // vix_tear_stable_emissive_ns_path_x.png, giving each texture its own named type.
        return STABLE_EMISSIVE_CACHE.computeIfAbsent(texture, currentTexture -> RenderType.m_173215_(
                "vix_tear_stable_emissive_" + sanitize(currentTexture),
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                STABLE_EMISSIVE_BUFFER_SIZE,
                false,
                false,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(f_234323_)
                        .m_173290_(new RenderStateShard.TextureStateShard(currentTexture, false, false))
                        .m_110685_(f_110136_)
                        .m_110663_(f_110113_)
                        .m_110687_(f_110115_)
                        .m_110661_(f_110110_)
                        .m_110677_(f_110154_)
                        .m_110691_(false)));
    }

    private static String sanitize(ResourceLocation texture) {
        // Only colons and slashes are replaced; every other character passes through unchanged.
        return texture.toString().replace(':', '_').replace('/', '_');
    }
}
