package com.lanvidex.vix.api.decal;

/**
 * Immutable RGBA decal tint; each component is normalized into {@code [0, 1]}.
 */
public record DecalColor(float red, float green, float blue, float alpha) {

    public static final DecalColor WHITE = new DecalColor(1.0F, 1.0F, 1.0F, 1.0F);

    public DecalColor {
        red = requireComponent("red", red);
        green = requireComponent("green", green);
        blue = requireComponent("blue", blue);
        alpha = requireComponent("alpha", alpha);
    }

    private static float requireComponent(final String name, final float value) {
        if (!Float.isFinite(value) || value < 0.0F || value > 1.0F) {
            throw new IllegalArgumentException(name + " must be finite and between 0 and 1");
        }
        return value;
    }
}
