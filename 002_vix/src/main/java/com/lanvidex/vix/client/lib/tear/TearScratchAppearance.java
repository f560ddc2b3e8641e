/*
 * Immutable, validated look of a scratch: a texture region, core and edge colours, two widths, a
 * surface offset, an opacity and a U-mirroring flag. The constructor checks each value as it
 * assigns it. The first bad argument throws, so no half-built object escapes.
 */
package com.lanvidex.vix.client.lib.tear;

import com.lanvidex.vix.api.tear.TearColor;
import com.lanvidex.vix.api.tear.TearTextureRegion;

import java.util.Objects;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 긁힌 자국의 텍스처 영역, 색상, 폭과 불투명도를 정의한다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearScratchAppearance {
    private final TearTextureRegion textureRegion;
    private final TearColor coreColor;
    private final TearColor edgeColor;
    /**
     * Both widths must be finite and above zero, and edgeWidth must be at least coreWidth.
     */
    private final double coreWidth;
    private final double edgeWidth;
    /**
     * May be zero but must be finite and not negative.
     */
    private final double surfaceOffset;
    private final float opacity;
    private final boolean mirrorU;

    public TearScratchAppearance(TearTextureRegion textureRegion,
                                 TearColor coreColor,
                                 TearColor edgeColor,
                                 double coreWidth,
                                 double edgeWidth,
                                 double surfaceOffset,
                                 float opacity,
                                 boolean mirrorU) {
        this.textureRegion = Objects.requireNonNull(textureRegion, "textureRegion");
        this.coreColor = Objects.requireNonNull(coreColor, "coreColor");
        this.edgeColor = Objects.requireNonNull(edgeColor, "edgeColor");
        // The widths are validated before they are compared, so NaN fails with the positivity
        // message instead of slipping past the comparison, where it would compare false.
        this.coreWidth = requirePositive("coreWidth", coreWidth);
        this.edgeWidth = requirePositive("edgeWidth", edgeWidth);
        // Equal widths pass, such as 0.1 and 0.1; a core of 0.2 with an edge of 0.1 throws.
        if (this.edgeWidth < this.coreWidth) {
            throw new IllegalArgumentException("edgeWidth must be greater than or equal to coreWidth");
        }
        this.surfaceOffset = requireNonNegative("surfaceOffset", surfaceOffset);
        // isFinite is needed because NaN fails both range comparisons and would otherwise pass.
        // The bounds are inclusive, so 0.0 and 1.0 are accepted.
        if (!Float.isFinite(opacity) || opacity < 0.0F || opacity > 1.0F) {
            throw new IllegalArgumentException("opacity must be finite and between 0 and 1");
        }
        this.opacity = opacity;
        this.mirrorU = mirrorU;
    }

    public TearTextureRegion textureRegion() {
        return textureRegion;
    }

    public TearColor coreColor() {
        return coreColor;
    }

    public TearColor edgeColor() {
        return edgeColor;
    }

    public double coreWidth() {
        return coreWidth;
    }

    public double edgeWidth() {
        return edgeWidth;
    }

    public double surfaceOffset() {
        return surfaceOffset;
    }

    public float opacity() {
        return opacity;
    }

    public boolean mirrorU() {
        return mirrorU;
    }

    private static double requirePositive(String name, double value) {
        // The test value <= 0.0 on its own would let NaN through, since every comparison with NaN
        // is false; isFinite also rejects infinities.
        if (!Double.isFinite(value) || value <= 0.0) {
            throw new IllegalArgumentException(name + " must be finite and greater than zero");
        }
        return value;
    }

    private static double requireNonNegative(String name, double value) {
        if (!Double.isFinite(value) || value < 0.0) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }
}
