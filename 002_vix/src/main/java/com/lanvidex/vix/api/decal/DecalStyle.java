/*
 * Holds how a decal looks: a texture region, a color, an offset from the surface, a full-bright
 * flag, U and V mirror flags and a maximum render distance. The Builder starts from defaults and
 * accepts any value without checks. The private constructor validates everything once. build
 * therefore throws on a null region or color, a negative or non-finite offset, or a non-positive
 * or non-finite distance.
 */
package com.lanvidex.vix.api.decal;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class DecalStyle {

    private final DecalTextureRegion textureRegion;
    private final DecalColor color;
    /**
     * May be 0. Negative or non-finite values are rejected at build.
     */
    private final double surfaceOffset;
    private final boolean fullBright;
    private final boolean mirrorU;
    private final boolean mirrorV;
    /**
     * Must be strictly positive and finite.
     */
    private final double maxRenderDistance;

    private DecalStyle(final Builder builder) {
        this.textureRegion = Objects.requireNonNull(builder.textureRegion, "textureRegion");
        this.color = Objects.requireNonNull(builder.color, "color");
        this.surfaceOffset = requireNonNegative("surfaceOffset", builder.surfaceOffset);
        this.fullBright = builder.fullBright;
        this.mirrorU = builder.mirrorU;
        this.mirrorV = builder.mirrorV;
        this.maxRenderDistance = requirePositive("maxRenderDistance", builder.maxRenderDistance);
    }

    /** Starts a style that uses an entire texture. */
    public static Builder builder(final ResourceLocation texture) {
        // Wraps the texture in the full 0 to 1 UV region. A null texture fails inside
        // DecalTextureRegion before any builder exists.
        return builder(DecalTextureRegion.full(texture));
    }

    /** Starts a style that uses an explicit texture region. */
    public static Builder builder(final DecalTextureRegion textureRegion) {
        // The region is not checked here. A null region only fails in build.
        return new Builder(textureRegion);
    }

    public DecalTextureRegion textureRegion() { return this.textureRegion; }

    public DecalColor color() { return this.color; }

    public double surfaceOffset() { return this.surfaceOffset; }

    public boolean fullBright() { return this.fullBright; }

    public boolean mirrorU() { return this.mirrorU; }

    public boolean mirrorV() { return this.mirrorV; }

    public double maxRenderDistance() { return this.maxRenderDistance; }

    /**
     * Differs from requireNonNegative only in rejecting zero.
     */
    private static double requirePositive(final String name, final double value) {
        if (!Double.isFinite(value) || value <= 0.0D) {
            throw new IllegalArgumentException(name + " must be finite and greater than zero");
        }
        return value;
    }

    private static double requireNonNegative(final String name, final double value) {
        // NaN fails isFinite, so it is rejected as well.
        if (!Double.isFinite(value) || value < 0.0D) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }

    /**
     * fluent pattern
*/
    public static final class Builder {
        private final DecalTextureRegion textureRegion;
        /**
         * Unless overridden, the decal uses DecalColor.WHITE, an offset of 0.008, no mirroring,
         * not full-bright and a 64-unit render distance.
         */
        private DecalColor color = DecalColor.WHITE;
        private double surfaceOffset = 0.008D;
        private boolean fullBright = false;
        private boolean mirrorU = false;
        private boolean mirrorV = false;
        private double maxRenderDistance = 64.0D;

        private Builder(final DecalTextureRegion textureRegion) {
            this.textureRegion = textureRegion;
        }

        /**
         * Null is accepted here and only rejected when build runs.
         */
        public Builder color(final DecalColor color) {
            this.color = color;
            return this;
        }

        /**
         * Stored unchecked. A negative value surfaces as an exception from build.
         */
        public Builder surfaceOffset(final double surfaceOffset) {
            this.surfaceOffset = surfaceOffset;
            return this;
        }

        public Builder fullBright(final boolean fullBright) {
            this.fullBright = fullBright;
            return this;
        }

        public Builder mirrorU(final boolean mirrorU) {
            this.mirrorU = mirrorU;
            return this;
        }

        public Builder mirrorV(final boolean mirrorV) {
            this.mirrorV = mirrorV;
            return this;
        }

        /**
         * Stored unchecked. Zero or negative values fail in build.
         */
        public Builder maxRenderDistance(final double maxRenderDistance) {
            this.maxRenderDistance = maxRenderDistance;
            return this;
        }

        public DecalStyle build() { return new DecalStyle(this); }
    }
}
