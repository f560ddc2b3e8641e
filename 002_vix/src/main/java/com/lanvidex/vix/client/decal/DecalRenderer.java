/*
 * Writes one decal as a single textured quad. It computes a fade alpha from the request's timing
 * and color, returns without output when that alpha is near zero, shifts all four corners by a
 * camera-dependent offset from SurfaceDepthBias, and emits them with optional U and V mirroring.
 * The boolean result tells the caller whether vertices were written, so it knows which render
 * types need flushing.
 */
package com.lanvidex.vix.client.decal;

import com.lanvidex.vix.api.decal.DecalColor;
import com.lanvidex.vix.api.decal.DecalTiming;
import com.lanvidex.vix.client.lib.decal.DecalRequest;
import com.lanvidex.vix.client.renderer.SurfaceDepthBias;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 自包含贴花 Quad 渲染器。
 *
 * <p>输出四个顶点，并按表面偏移移开贴花以避免与方块表面共面闪烁。</p>
 */
final class DecalRenderer {

    private DecalRenderer() {
    }

    /**
     * 渲染一个贴花四边形。
     *
     * @param vertexConsumer Quad 顶点消费者
     * @param poseMatrix 当前顶点矩阵
     * @param normalMatrix 当前法线矩阵
     * @param request 贴花请求
     * @param cameraPos 相机位置
     * @param packedLight 打包亮度
     * @param elapsedTicks 请求创建到当前帧经过的动画时间
     * @return 是否实际输出了可见 Quad 顶点
     */
    static boolean render(
            VertexConsumer vertexConsumer,
            Matrix4f poseMatrix,
            Matrix3f normalMatrix,
            DecalRequest request,
            Vec3 cameraPos,
            int packedLight,
            float elapsedTicks
    ) {
        // Lifecycle alpha is multiplied by color alpha; for example, 0.5 and 0.8 give 0.4.
        float alpha = calculateLifecycleAlpha(request.timing(), elapsedTicks);
        var style = request.style();
        var color = style.color();
        alpha *= color.alpha();
        // The threshold skips nearly invisible quads, including any decal outside its delay and
        // lifetime window.
        if (alpha <= 0.001F) {
            return false;
        }

        var quad = request.quad();

        // The same offset is added to every corner, so the quad moves as a whole without changing
        // shape.
        Vec3 renderOffset = SurfaceDepthBias.calculate(quad.center(), quad.normal(), style.surfaceOffset(), cameraPos);

        var corners = quad.corners();

        var region = style.textureRegion();
        // Mirroring swaps the region bounds; for example, with mirrorU the left corners get maxU
        // and the right corners get minU.
        float minU = style.mirrorU() ? region.maxU() : region.minU();
        float maxU = style.mirrorU() ? region.minU() : region.maxU();
        float minV = style.mirrorV() ? region.maxV() : region.minV();
        float maxV = style.mirrorV() ? region.minV() : region.maxV();

        // 顶点顺序：左上、左下、右下、右上。
        emitVertex(vertexConsumer, poseMatrix, normalMatrix, corners.get(0).m_82549_(renderOffset), minU, minV, color, alpha, packedLight, quad.normal());
        emitVertex(vertexConsumer, poseMatrix, normalMatrix, corners.get(1).m_82549_(renderOffset), minU, maxV, color, alpha, packedLight, quad.normal());
        emitVertex(vertexConsumer, poseMatrix, normalMatrix, corners.get(2).m_82549_(renderOffset), maxU, maxV, color, alpha, packedLight, quad.normal());
        emitVertex(vertexConsumer, poseMatrix, normalMatrix, corners.get(3).m_82549_(renderOffset), maxU, minV, color, alpha, packedLight, quad.normal());
        return true;
    }

    private static float calculateLifecycleAlpha(DecalTiming timing, float elapsedTicks) {
        // Time is measured from the end of the delay; before that point, or at or past the
        // lifetime, alpha is zero.
        float localTicks = elapsedTicks - timing.delayTicks();
        if (localTicks < 0.0F || localTicks >= timing.lifetimeTicks()) {
            return 0.0F;
        }

        float alpha = 1.0F;
        // Example: with delay 5, fadeIn 10 and elapsed 10, localTicks is 5 and the factor is 0.5;
        // a zero fade length skips its factor and avoids dividing by zero.
        if (timing.fadeInTicks() > 0) {
            alpha *= Mth.m_14036_(localTicks / timing.fadeInTicks(), 0.0F, 1.0F);
        }
        if (timing.fadeOutTicks() > 0) {
            // Example: with lifetime 100, fadeOut 20 and localTicks 90, 10 ticks remain and the
            // factor is 0.5.
            float remaining = timing.lifetimeTicks() - localTicks;
            alpha *= Mth.m_14036_(remaining / timing.fadeOutTicks(), 0.0F, 1.0F);
        }
        return alpha;
    }

    private static void emitVertex(
            VertexConsumer vertexConsumer,
            Matrix4f poseMatrix,
            Matrix3f normalMatrix,
            Vec3 position,
            float u,
            float v,
            DecalColor color,
            float alpha,
            int packedLight,
            Vec3 normal
    ) {
        // Every vertex gets the same color, light, overlay and normal; only position and UV
        // differ.
        vertexConsumer.m_252986_(poseMatrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_85950_(color.red(), color.green(), color.blue(), alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normalMatrix, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }
}
