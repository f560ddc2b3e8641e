/*
 * Turns tear decals into textured, lit quads. Each scratch is drawn in two passes: first the edge
 * at its width and colour, then the core at its own width, shifted slightly further along the
 * surface normal. renderScratch computes a fade factor from the decal timing and elapsed ticks,
 * renderPass scales it with colour and per-stroke opacity, and emitStroke builds a ribbon of one
 * quad per segment. Each ribbon point is offset to both sides along a width direction derived from
 * the surface normal and the local tangent. U runs along the stroke by arc length and V across it;
 * renderScratch, renderPass and emitStroke report whether any quad was emitted.
 */
package com.lanvidex.vix.client.tear;

import com.lanvidex.vix.api.tear.TearColor;
import com.lanvidex.vix.api.tear.TearDepthMode;
import com.lanvidex.vix.api.tear.TearTextureRegion;
import com.lanvidex.vix.client.lib.tear.TearDecal;
import com.lanvidex.vix.client.lib.tear.TearScratchAppearance;
import com.lanvidex.vix.client.lib.tear.TearScratchTiming;
import com.lanvidex.vix.client.lib.tear.TearStroke;
import com.lanvidex.vix.client.lib.tear.TearStrokePoint;
import com.lanvidex.vix.client.renderer.SurfaceDepthBias;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Emits quad geometry for the strokes of tear decals.
 */
final class TearDecalRenderer {
    /**
     * Squared threshold for degenerate directions; its square root, 1.0E-5, is the minimum stroke
     * length emitStroke accepts.
     */
    private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0E-10;
    /**
     * Shifts the core pass just beyond the edge pass along the normal, so the two overlapping
     * ribbons do not share the same depth.
     */
    private static final double CORE_OFFSET_EPSILON = 0.00015D;

    private TearDecalRenderer() {
    }

    static boolean renderScratch(
            VertexConsumer vertexConsumer,
            Matrix4f poseMatrix,
            Matrix3f normalMatrix,
            TearDecal decal,
            Vec3 cameraPosition,
            TearDepthMode depthMode,
            int packedLight,
            float elapsedTicks
    ) {
        float lifecycleAlpha = calculateLifecycleAlpha(decal.timing(), elapsedTicks);
        // A fade factor of at most 0.001 skips both passes.
        if (lifecycleAlpha <= 0.001F) {
            return false;
        }

        TearScratchAppearance appearance = decal.appearance();
        Vec3 edgeRenderOffset = calculateRenderOffset(decal, cameraPosition, depthMode);
        Vec3 coreRenderOffset = edgeRenderOffset.m_82549_(
                decal.surfaceNormal().m_82490_(CORE_OFFSET_EPSILON)
        );
        boolean rendered = renderPass(
                vertexConsumer,
                poseMatrix,
                normalMatrix,
                decal,
                appearance.edgeColor(),
                appearance.edgeWidth(),
                edgeRenderOffset,
                appearance.opacity() * lifecycleAlpha,
                packedLight
        );
        // Using |= rather than || keeps the core pass running even when the edge pass already
        // emitted quads.
        rendered |= renderPass(
                vertexConsumer,
                poseMatrix,
                normalMatrix,
                decal,
                appearance.coreColor(),
                appearance.coreWidth(),
                coreRenderOffset,
                appearance.opacity() * lifecycleAlpha,
                packedLight
        );
        return rendered;
    }

    private static float calculateLifecycleAlpha(TearScratchTiming timing, float elapsedTicks) {
        // Example: delay 5, fadeIn 10, lifetime 100, fadeOut 20. At 10 elapsed ticks, visibleAge
        // is 5 and alpha 0.5; at 95, visibleAge is 90, 10 ticks remain and alpha is again 0.5.
        // Ages outside [0, lifetime) give 0.
        float visibleAge = elapsedTicks - timing.delayTicks();
        if (visibleAge < 0.0F || visibleAge >= timing.lifetimeTicks()) {
            return 0.0F;
        }
        float alpha = 1.0F;
        // Fade lengths of zero or less disable that ramp instead of dividing by zero.
        if (timing.fadeInTicks() > 0) {
            alpha *= Mth.m_14036_(visibleAge / timing.fadeInTicks(), 0.0F, 1.0F);
        }
        if (timing.fadeOutTicks() > 0) {
            float remainingTicks = timing.lifetimeTicks() - visibleAge;
            alpha *= Mth.m_14036_(remainingTicks / timing.fadeOutTicks(), 0.0F, 1.0F);
        }
        return alpha;
    }

    private static boolean renderPass(
            VertexConsumer vertexConsumer,
            Matrix4f poseMatrix,
            Matrix3f normalMatrix,
            TearDecal decal,
            TearColor color,
            double width,
            Vec3 renderOffset,
            float lifecycleOpacity,
            int packedLight
    ) {
        boolean rendered = false;
        for (TearStroke stroke : decal.strokes()) {
            // Example: colour alpha 0.8, fade opacity 0.5 and stroke scale 2 give 0.8; the clamp
            // caps products above 1 and strokes at or below 0.001 are skipped.
            float alpha = Mth.m_14036_(color.alpha() * lifecycleOpacity * stroke.opacityScale(), 0.0F, 1.0F);
            if (alpha <= 0.001F) {
                continue;
            }
            rendered |= emitStroke(
                    vertexConsumer,
                    poseMatrix,
                    normalMatrix,
                    stroke,
                    decal.surfaceNormal(),
                    decal.appearance().textureRegion(),
                    decal.appearance().mirrorU(),
                    renderOffset,
                    width,
                    color.red(),
                    color.green(),
                    color.blue(),
                    alpha,
                    packedLight
            );
        }
        return rendered;
    }

    private static boolean emitStroke(
            VertexConsumer vertexConsumer,
            Matrix4f poseMatrix,
            Matrix3f normalMatrix,
            TearStroke stroke,
            Vec3 surfaceNormal,
            TearTextureRegion textureRegion,
            boolean mirrorU,
            Vec3 renderOffset,
            double width,
            float red,
            float green,
            float blue,
            float alpha,
            int packedLight
    ) {
        List<TearStrokePoint> points = stroke.points();
        int pointCount = points.size();
        // Computes offset centres, width directions and cumulative arc length per point;
        // distances[i] is the length of the path up to point i.
        Vec3[] centers = new Vec3[pointCount];
        Vec3[] widthDirections = new Vec3[pointCount];
        double[] distances = new double[pointCount];
        for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
            centers[pointIndex] = points.get(pointIndex).position().m_82549_(renderOffset);
            widthDirections[pointIndex] = calculateWidthDirection(points, pointIndex, surfaceNormal);
            if (pointIndex > 0) {
                distances[pointIndex] = distances[pointIndex - 1]
                        + centers[pointIndex - 1].m_82554_(centers[pointIndex]);
            }
        }
        double totalLength = distances[pointCount - 1];
        // Strokes no longer than 1.0E-5 emit nothing, which also keeps the progress division below
        // from using a near-zero total.
        if (totalLength <= Math.sqrt(MIN_DIRECTION_LENGTH_SQUARED)) {
            return false;
        }

        // mirrorU swaps the U range, so the texture runs from the end of the stroke back to its
        // start.
        float startU = mirrorU ? textureRegion.maxU() : textureRegion.minU();
        float endU = mirrorU ? textureRegion.minU() : textureRegion.maxU();
        boolean rendered = false;
        for (int pointIndex = 0; pointIndex < pointCount - 1; pointIndex++) {
            Vec3 startWidthDirection = widthDirections[pointIndex];
            Vec3 endWidthDirection = widthDirections[pointIndex + 1];
            // A segment is skipped when either end has a width direction at or below the
            // threshold.
            if (startWidthDirection.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED
                    || endWidthDirection.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED) {
                continue;
            }
            // Example half width: width 0.2, stroke scale 1.5 and point scale 0.5 give 0.2 × 1.5 ×
            // 0.5 × 0.5 = 0.075 on each side.
            double startHalfWidth = width * stroke.widthScale() * points.get(pointIndex).widthScale() * 0.5D;
            double endHalfWidth = width * stroke.widthScale() * points.get(pointIndex + 1).widthScale() * 0.5D;
            Vec3 startLeft = centers[pointIndex].m_82549_(
                    startWidthDirection.m_82490_(startHalfWidth)
            );
            Vec3 startRight = centers[pointIndex].m_82546_(
                    startWidthDirection.m_82490_(startHalfWidth)
            );
            Vec3 endLeft = centers[pointIndex + 1].m_82549_(
                    endWidthDirection.m_82490_(endHalfWidth)
            );
            Vec3 endRight = centers[pointIndex + 1].m_82546_(
                    endWidthDirection.m_82490_(endHalfWidth)
            );

            // Example: cumulative distances 0, 1, 3 give total 3, so the first segment uses
            // progress 0 and 1/3 with m_14179_ between startU and endU.
            float startProgress = (float) (distances[pointIndex] / totalLength);
            float endProgress = (float) (distances[pointIndex + 1] / totalLength);
            float segmentStartU = Mth.m_14179_(startProgress, startU, endU);
            float segmentEndU = Mth.m_14179_(endProgress, startU, endU);
            // Vertices go startLeft, startRight, endRight, endLeft, with minV on the left side and
            // maxV on the right.
            emitVertex(
                    vertexConsumer,
                    poseMatrix,
                    normalMatrix,
                    startLeft,
                    segmentStartU,
                    textureRegion.minV(),
                    red,
                    green,
                    blue,
                    alpha,
                    packedLight,
                    surfaceNormal
            );
            emitVertex(
                    vertexConsumer,
                    poseMatrix,
                    normalMatrix,
                    startRight,
                    segmentStartU,
                    textureRegion.maxV(),
                    red,
                    green,
                    blue,
                    alpha,
                    packedLight,
                    surfaceNormal
            );
            emitVertex(
                    vertexConsumer,
                    poseMatrix,
                    normalMatrix,
                    endRight,
                    segmentEndU,
                    textureRegion.maxV(),
                    red,
                    green,
                    blue,
                    alpha,
                    packedLight,
                    surfaceNormal
            );
            emitVertex(
                    vertexConsumer,
                    poseMatrix,
                    normalMatrix,
                    endLeft,
                    segmentEndU,
                    textureRegion.minV(),
                    red,
                    green,
                    blue,
                    alpha,
                    packedLight,
                    surfaceNormal
            );
            rendered = true;
        }
        return rendered;
    }

    private static Vec3 calculateRenderOffset(
            TearDecal decal,
            Vec3 cameraPosition,
            TearDepthMode depthMode
    ) {
        // SURFACE_ONLY uses a fixed offset of surfaceOffset along the normal, ignoring the camera.
        if (depthMode == TearDepthMode.SURFACE_ONLY) {
            return decal.surfaceNormal().m_82490_(decal.appearance().surfaceOffset());
        }
        List<TearStrokePoint> mainPoints = decal.mainStroke().points();
        Vec3 firstPoint = mainPoints.get(0).position();
        Vec3 lastPoint = mainPoints.get(mainPoints.size() - 1).position();
        // The reference point is the midpoint of the main stroke's first and last points; for
        // example, (0,0,0) and (2,0,4) give (1,0,2).
        Vec3 referencePoint = firstPoint.m_82549_(lastPoint).m_82490_(0.5D);
        return SurfaceDepthBias.calculate(
                referencePoint,
                decal.surfaceNormal(),
                decal.appearance().surfaceOffset(),
                cameraPosition
        );
    }

    private static Vec3 calculateWidthDirection(
            List<TearStrokePoint> points,
            int pointIndex,
            Vec3 surfaceNormal
    ) {
        Vec3 tangent;
        // The tangent uses the next point at the start, the previous point at the end and both
        // neighbours in between.
        if (pointIndex == 0) {
            tangent = points.get(1).position().m_82546_(points.get(0).position());
        } else if (pointIndex == points.size() - 1) {
            tangent = points.get(pointIndex).position().m_82546_(points.get(pointIndex - 1).position());
        } else {
            tangent = points.get(pointIndex + 1).position().m_82546_(points.get(pointIndex - 1).position());
        }
        // Tangents at or below the threshold, and width directions at or below it, return f_82478_
        // instead of a direction.
        if (tangent.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED) {
            return Vec3.f_82478_;
        }
        Vec3 widthDirection = surfaceNormal.m_82537_(tangent);
        if (widthDirection.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED) {
            return Vec3.f_82478_;
        }
        return widthDirection.m_82541_();
    }

    private static void emitVertex(
            VertexConsumer vertexConsumer,
            Matrix4f poseMatrix,
            Matrix3f normalMatrix,
            Vec3 position,
            float u,
            float v,
            float red,
            float green,
            float blue,
            float alpha,
            int packedLight,
            Vec3 normal
    ) {
        // poseMatrix transforms the position and normalMatrix the normal inside this single
        // chained call.
        vertexConsumer.m_252986_(
                poseMatrix,
                (float) position.f_82479_,
                (float) position.f_82480_,
                (float) position.f_82481_
        ).m_85950_(
                red,
                green,
                blue,
                alpha
        ).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight).m_252939_(
                normalMatrix,
                (float) normal.f_82479_,
                (float) normal.f_82480_,
                (float) normal.f_82481_
        ).m_5752_();
    }
}
