// Stand-in for Epic Fight's SkinnedMesh: triangles of vertices skinned to joints. Arrays: "positions" (xyz), "uvs" (uv),
// "normals" (xyz), "weights", "vcounts" (joints per position), "vindices" ((joint, weight index) pairs in position order).
package yesman.epicfight.api.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.EpicFightRenderTypes;

public class SkinnedMesh implements Mesh {
    protected final float[] positions;
    protected final float[] uvs;
    protected final float[] normals;
    protected final float[] weights;
    protected final int[] vcounts;
    protected final int[] vindices;
    protected final int[] vstarts;
    protected final Map<MeshPartDefinition, List<VertexBuilder>> parts;
    protected final Mesh.RenderProperties renderProperties;

    // With a parent the vertex data is shared with it.
    public SkinnedMesh(Map<String, Number[]> arrayMap, Map<MeshPartDefinition, List<VertexBuilder>> vertexIndicies,
                       @Nullable SkinnedMesh parent, Mesh.RenderProperties properties) {
        this.positions = parent != null ? parent.positions : floats(arrayMap.get("positions"));
        this.uvs = parent != null ? parent.uvs : floats(arrayMap.get("uvs"));
        this.normals = parent != null ? parent.normals : floats(arrayMap.get("normals"));
        this.weights = parent != null ? parent.weights : floats(arrayMap.get("weights"));
        this.vcounts = parent != null ? parent.vcounts : ints(arrayMap.get("vcounts"));
        this.vindices = parent != null ? parent.vindices : ints(arrayMap.get("vindices"));
        this.parts = parent != null ? parent.parts : Map.copyOf(vertexIndicies);
        this.vstarts = new int[vcounts.length];
        for (int i = 1; i < vcounts.length; i++) {
            vstarts[i] = vstarts[i - 1] + vcounts[i - 1] * 2;
        }
        this.renderProperties = properties;
    }

    public Mesh.RenderProperties getRenderProperties() {
        return renderProperties;
    }

    @Override
    public void draw(PoseStack poseStack, VertexConsumer vertexBuilder, DrawingFunction drawingFunction,
                     int packedLightIn, float r, float g, float b, float a, int packedOverlayIn) {
        drawPosed(poseStack, vertexBuilder, drawingFunction, packedLightIn, r, g, b, a, packedOverlayIn, null, null);
    }

    // Draws every triangle; with poses, each vertex is the weighted sum of its joints' pose transforms.
    public void drawPosed(PoseStack poseStack, VertexConsumer vertexBuilder, DrawingFunction drawingFunction,
                          int packedLightIn, float r, float g, float b, float a, int packedOverlayIn,
                          Armature armature, OpenMatrix4f[] poses) {
        if (poses != null && armature != null && poses.length < armature.getJointNumber()) {
            throw new IllegalArgumentException("Expected " + armature.getJointNumber() + " joint poses, got " + poses.length);
        }
        PoseStack.Pose pose = poseStack.m_85850_();
        for (List<VertexBuilder> vertices : parts.values()) {
            for (VertexBuilder vertex : vertices) {
                int p = vertex.position * 3;
                int n = vertex.normal * 3;
                Vector3f position = new Vector3f(positions[p], positions[p + 1], positions[p + 2]);
                Vector3f normal = new Vector3f(normals[n], normals[n + 1], normals[n + 2]);
                if (poses != null && vertex.position < vcounts.length) {
                    Vector3f skinnedPosition = new Vector3f();
                    Vector3f skinnedNormal = new Vector3f();
                    for (int j = 0; j < vcounts[vertex.position]; j++) {
                        int at = vstarts[vertex.position] + j * 2;
                        float weight = weights[vindices[at + 1]];
                        OpenMatrix4f jointPose = poses[vindices[at]];
                        skinnedPosition.add(jointPose.transformPosition(position, new Vector3f()).mul(weight));
                        skinnedNormal.add(jointPose.transformDirection(normal, new Vector3f()).mul(weight));
                    }
                    position = skinnedPosition;
                    normal = skinnedNormal.normalize();
                }
                drawingFunction.draw(vertexBuilder, pose, position, normal, packedLightIn, r, g, b, a,
                        uvs[vertex.uv * 2], uvs[vertex.uv * 2 + 1], packedOverlayIn);
            }
        }
    }

    public void draw(PoseStack poseStack, MultiBufferSource bufferSource, RenderType renderType, int packedLightIn,
                     float r, float g, float b, float a, int packedOverlayIn, Armature armature, OpenMatrix4f[] poses) {
        draw(poseStack, bufferSource, renderType, DrawingFunction.NEW_ENTITY, packedLightIn, r, g, b, a, packedOverlayIn, armature, poses);
    }

    // Meshes are triangles, so they go into the triangulated version of the render type.
    public void draw(PoseStack poseStack, MultiBufferSource bufferSource, RenderType renderType, DrawingFunction drawingFunction,
                     int packedLightIn, float r, float g, float b, float a, int packedOverlayIn, Armature armature, OpenMatrix4f[] poses) {
        drawPosed(poseStack, bufferSource.m_6299_(EpicFightRenderTypes.getTriangulated(renderType)), drawingFunction,
                packedLightIn, r, g, b, a, packedOverlayIn, armature, poses);
    }

    private static float[] floats(Number[] numbers) {
        float[] result = new float[numbers == null ? 0 : numbers.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = numbers[i].floatValue();
        }
        return result;
    }

    private static int[] ints(Number[] numbers) {
        int[] result = new int[numbers == null ? 0 : numbers.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = numbers[i].intValue();
        }
        return result;
    }
}
