/*
 * Computes a small offset that lifts a point off a surface along surfaceNormal by at least 0.006
 * and also nudges it toward the camera by an amount that grows with camera distance. It returns
 * the offset alone, without referencePoint added.
 */
package com.lanvidex.vix.client.renderer;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.ApiStatus;

@OnlyIn(Dist.CLIENT)
@ApiStatus.Internal
public final class SurfaceDepthBias {
    private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0e-10D;
    private static final double MIN_STABLE_SURFACE_OFFSET = 0.006D;
    private static final double MIN_VIEW_DEPTH_BIAS = 0.00075D;
    private static final double MAX_VIEW_DEPTH_BIAS = 0.004D;
    private static final double VIEW_DEPTH_BIAS_PER_BLOCK = 0.00008D;

    private SurfaceDepthBias() {
    }

    public static Vec3 calculate(Vec3 referencePoint, Vec3 surfaceNormal, double requestedSurfaceOffset, Vec3 cameraPosition) {
        Vec3 toCamera = cameraPosition.m_82546_(referencePoint);
        double cameraDistanceSquared = toCamera.m_82556_();
        Vec3 viewOffset = Vec3.f_82478_;
        // Within 1e-5 blocks of the camera there is no usable direction, so the view offset stays
        // zero and the division below is skipped.
        if (cameraDistanceSquared > MIN_DIRECTION_LENGTH_SQUARED) {
            double cameraDistance = Math.sqrt(cameraDistanceSquared);
            // Bias is 0.00008 per block, clamped to [0.00075, 0.004]. At 5 blocks it rises from
            // 0.0004 to 0.00075, at 20 blocks it is 0.0016, and past 50 blocks it stays at 0.004.
            double viewDepthBias = Mth.m_14008_(cameraDistance * VIEW_DEPTH_BIAS_PER_BLOCK, MIN_VIEW_DEPTH_BIAS, MAX_VIEW_DEPTH_BIAS);
            viewOffset = toCamera.m_82490_(viewDepthBias / cameraDistance);
        }

        double surfaceOffset = Math.max(requestedSurfaceOffset, MIN_STABLE_SURFACE_OFFSET);
        return surfaceNormal.m_82490_(surfaceOffset).m_82549_(viewOffset);
    }
}
