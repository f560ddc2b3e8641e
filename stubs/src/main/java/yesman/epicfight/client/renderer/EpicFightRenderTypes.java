// Stand-in for Epic Fight's EpicFightRenderTypes: triangle-mode twins of quad render types, for drawing meshes.
package yesman.epicfight.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;

public final class EpicFightRenderTypes {
    private static final Map<RenderType, RenderType> TRIANGULATED = new ConcurrentHashMap<>();

    private EpicFightRenderTypes() {
    }

    // The same state and format drawn as triangles; types that are not quads are returned as they are.
    public static RenderType getTriangulated(RenderType renderType) {
        if (renderType.m_173186_() != VertexFormat.Mode.QUADS) {
            return renderType;
        }
        return TRIANGULATED.computeIfAbsent(renderType, quads -> new RenderType(quads + "_triangulated", quads.m_110508_(),
                VertexFormat.Mode.TRIANGLES, 256, false, false, quads::m_110185_, quads::m_110188_) {
        });
    }
}
