// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexConsumer: takes vertices attribute by attribute.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    // vertex (position)
    VertexConsumer m_5483_(double x, double y, double z);

    // color
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);

    // uv
    VertexConsumer m_7421_(float u, float v);

    // overlayCoords (packed)
    VertexConsumer m_86008_(int packedOverlay);

    // uv2 (packed light)
    VertexConsumer m_85969_(int packedLight);

    // normal
    VertexConsumer m_5601_(float x, float y, float z);

    // endVertex
    void m_5752_();

    // vertex transformed by a pose matrix
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f position = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x(), position.y(), position.z());
    }

    // normal transformed by a normal matrix
    default VertexConsumer m_252939_(Matrix3f normalMatrix, float x, float y, float z) {
        Vector3f normal = normalMatrix.transform(new Vector3f(x, y, z));
        return m_5601_(normal.x(), normal.y(), normal.z());
    }
}
