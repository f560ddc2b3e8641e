// Stand-in for Epic Fight's Mesh: a drawable model mesh, with its render properties and per-vertex drawing function.
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public interface Mesh {
    void draw(PoseStack poseStack, VertexConsumer vertexBuilder, DrawingFunction drawingFunction,
              int packedLightIn, float r, float g, float b, float a, int packedOverlayIn);

    record RenderProperties(boolean isTransparent) {
    }

    // Writes one vertex (model-space position and normal, transformed by the pose) into the builder.
    @FunctionalInterface
    interface DrawingFunction {
        DrawingFunction NEW_ENTITY = (builder, pose, position, normal, packedLight, r, g, b, a, u, v, overlay) ->
                builder.m_252986_(pose.m_252922_(), position.x, position.y, position.z).m_85950_(r, g, b, a).m_7421_(u, v)
                        .m_86008_(overlay).m_85969_(packedLight).m_252939_(pose.m_252943_(), normal.x, normal.y, normal.z).m_5752_();

        void draw(VertexConsumer builder, PoseStack.Pose pose, Vector3f position, Vector3f normal, int packedLight,
                  float r, float g, float b, float a, float u, float v, int overlay);
    }
}
