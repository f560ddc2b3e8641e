/*
 * Holds a decal tint whose compact constructor checks all four components before the record
 * exists, with opaque WHITE as a ready-made constant.
 */
package com.lanvidex.vix.api.decal;

/**
 * Immutable RGBA decal tint; each component must be finite and within {@code [0, 1]}.
 */
public record DecalColor(float red, float green, float blue, float alpha) {

    public static final DecalColor WHITE = new DecalColor(1.0F, 1.0F, 1.0F, 1.0F);

    public DecalColor {
        validateComponent("red", red);
        validateComponent("green", green);
        validateComponent("blue", blue);
        validateComponent("alpha", alpha);
    }

    private static void validateComponent(final String name, final float value) {
        // NaN fails Float.isFinite and is rejected even though both range comparisons are false
        // for it; exactly 0.0 and 1.0 pass.
        if (!Float.isFinite(value) || value < 0.0F || value > 1.0F) {
            throw new IllegalArgumentException(name + " must be finite and between 0 and 1");
        }
    }
}
