/*
 * One control point of a stroke: a position whose three coordinates must all be finite, plus a
 * width multiplier above zero. Both are checked in the constructor.
 */
package com.lanvidex.vix.client.lib.tear;

import java.util.Objects;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 긁힘 획의 한 제어점이다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearStrokePoint {
    private final Vec3 position;
    private final float widthScale;

    public TearStrokePoint(Vec3 position, float widthScale) {
        // A null position throws before requireFinite reads its fields.
        this.position = requireFinite(Objects.requireNonNull(position, "position"));
        // Zero, negative, NaN and infinite widths all throw.
        if (!Float.isFinite(widthScale) || widthScale <= 0.0F) {
            throw new IllegalArgumentException("widthScale must be finite and greater than zero");
        }
        this.widthScale = widthScale;
    }

    public Vec3 position() {
        return position;
    }

    public float widthScale() {
        return widthScale;
    }

    private static Vec3 requireFinite(Vec3 position) {
        // Checks the fields f_82479_, f_82480_ and f_82481_ directly; a NaN or infinite value in
        // any one of them throws.
        if (!Double.isFinite(position.f_82479_)
                || !Double.isFinite(position.f_82480_)
                || !Double.isFinite(position.f_82481_)) {
            throw new IllegalArgumentException("Tear stroke points must contain finite coordinates");
        }
        return position;
    }
}
