package com.lanvidex.vix.api.tear;

/**
 * Immutable RGBA color. Each component must be
 * finite and normalized into the inclusive range {@code [0, 1]}.
 *
 * @param red   red component
 * @param green green component
 * @param blue  blue component
 * @param alpha alpha component
 */
public record TearColor(
        float red,
        float green,
        float blue,
        float alpha
)
{
    public TearColor
    {
        validateComponent("red", red);
        validateComponent("green", green);
        validateComponent("blue", blue);
        validateComponent("alpha", alpha);
    }

    /**
     * Goes through the canonical constructor, so the new alpha is validated as well.
     */
    public TearColor withAlpha(float newAlpha)
    {
        return new TearColor(red, green, blue, newAlpha);
    }

    private static void validateComponent(String name, float value)
    {
        // Comparisons with NaN are always false, so the explicit finiteness check is what rejects
        // NaN.
        if(!Float.isFinite(value) || value < 0.0F || value > 1.0F)
        {
            throw new IllegalArgumentException(name + " must be finite and between 0 and 1");
        }
    }
}
