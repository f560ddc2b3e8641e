// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType: a named render state with its vertex
// format and mode; the entity types are cached per texture like the real ones.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> ENTITY_TYPES = new ConcurrentHashMap<>();
    final VertexFormat format;
    final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
    }

    // create: a render type set up and cleared by the composite state's shards
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::m_110185_),
                () -> state.shards.forEach(RenderStateShard::m_110188_)) {
        };
    }

    // format
    public VertexFormat m_110508_() {
        return format;
    }

    // mode
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    // entityCutoutNoCull
    public static RenderType m_110458_(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture, false);
    }

    // entityTranslucent
    public static RenderType m_110473_(ResourceLocation texture) {
        return entity("entity_translucent", texture, true);
    }

    // entityTranslucentEmissive
    public static RenderType m_234338_(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, true);
    }

    private static RenderType entity(String name, ResourceLocation texture, boolean translucent) {
        return ENTITY_TYPES.computeIfAbsent(name + "[" + texture + "]", key -> {
            // Minecraft also gives each of these types its entity shader, and gives the lightmap
            // to all but the emissive one, which writes colour only; here they get only texture,
            // no-cull, overlay and, when translucent, blending.
            CompositeState.CompositeStateBuilder state = CompositeState.m_110628_()
                    .m_173290_(new TextureStateShard(texture, false, false))
                    .m_110661_(f_110110_)
                    .m_110677_(f_110154_);
            if (translucent) {
                state.m_110685_(f_110136_);
            }
            return m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, translucent,
                    state.m_110691_(true));
        });
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) {
            this.shards = shards;
        }

        // builder
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final Map<Class<?>, RenderStateShard> shards = new LinkedHashMap<>();

            private CompositeStateBuilder set(RenderStateShard shard) {
                shards.put(shard.getClass(), shard);
                return this;
            }

            // setTextureState
            public CompositeStateBuilder m_173290_(TextureStateShard shard) {
                return set(shard);
            }

            // setShaderState
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
                return set(shard);
            }

            // setTransparencyState
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
                return set(shard);
            }

            // setDepthTestState
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) {
                return set(shard);
            }

            // setCullState
            public CompositeStateBuilder m_110661_(CullStateShard shard) {
                return set(shard);
            }

            // setLightmapState
            public CompositeStateBuilder m_110671_(LightmapStateShard shard) {
                return set(shard);
            }

            // setOverlayState
            public CompositeStateBuilder m_110677_(OverlayStateShard shard) {
                return set(shard);
            }

            // setWriteMaskState
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
                return set(shard);
            }

            // createCompositeState (outline buffers are not drawn by the stand-in)
            public CompositeState m_110691_(boolean outline) {
                // Only shards set on the builder are kept, run in the order first set; Minecraft
                // fills each unset slot with a default (no transparency, depth test <=, culling,
                // colour and depth writes and so on) and runs the slots in a fixed order.
                return new CompositeState(List.copyOf(shards.values()));
            }
        }
    }
}
