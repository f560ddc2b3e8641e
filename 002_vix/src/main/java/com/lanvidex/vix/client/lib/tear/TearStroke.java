/*
 * One continuous scratch line of at least two control points, with width and opacity multipliers
 * for the whole stroke. The point list is copied on construction, so later changes to the caller's
 * list do not reach it.
 */
package com.lanvidex.vix.client.lib.tear;

import java.util.List;
import java.util.Objects;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 한 표면에서 연속으로 이어지는 긁힘 획이다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearStroke {
    private final List<TearStrokePoint> points;
    private final float widthScale;
    private final float opacityScale;

    public TearStroke(List<TearStrokePoint> points) {
        // Sets both scales to 1.0.
        this(points, 1.0F, 1.0F);
    }

    public TearStroke(List<TearStrokePoint> points, float widthScale, float opacityScale) {
        Objects.requireNonNull(points, "points");
        // Two points are the fewest that form a segment; one or zero points throw.
        if (points.size() < 2) {
            throw new IllegalArgumentException("A tear stroke requires at least two points");
        }
        // Width must be finite and above zero, while opacity is a fraction from 0 to 1 inclusive,
        // so a fully transparent stroke is allowed.
        if (!Float.isFinite(widthScale) || widthScale <= 0.0F) {
            throw new IllegalArgumentException("widthScale must be finite and greater than zero");
        }
        if (!Float.isFinite(opacityScale) || opacityScale < 0.0F || opacityScale > 1.0F) {
            throw new IllegalArgumentException("opacityScale must be finite and between 0 and 1");
        }
        // List.copyOf also throws on null points.
        this.points = List.copyOf(points);
        this.widthScale = widthScale;
        this.opacityScale = opacityScale;
    }

    public List<TearStrokePoint> points() {
        return points;
    }

    public float widthScale() {
        return widthScale;
    }

    public float opacityScale() {
        return opacityScale;
    }
}
