/*
 * Holds the appearance, timing, branching and rendering parameters for tears as final fields, and
 * it can be created only through the nested Builder. The Builder starts with a default for every
 * setting, its setters store values without any checks, and build() hands the whole builder to the
 * private constructor. That constructor validates each value in turn and throws on the first
 * failure, including the cross-field rules that edgeWidth is at least coreWidth and that the two
 * fade lengths fit inside lifetimeTicks. Textures are a non-empty list of TearTextureRegion cells,
 * by default four horizontal bands of one bundled texture.
 */
package com.lanvidex.vix.api.tear;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Configures the visual appearance of generated tears.
 */
public final class TearStyle {

    /**
     * Default texture sheet; defaultTextures() splits it into four equal bands along V rather than
     * using it whole.
     */
    public static final ResourceLocation DEFAULT_TEXTURE =
            new ResourceLocation("vix", "textures/effect/tear/scratch_realistic.png");

    private final TearColor coreColor;
    private final TearColor edgeColor;
    /**
     * Never empty; holds the unmodifiable copy made by requireTextures, so changes made after
     * build() to a list passed to the builder do not reach this style.
     */
    private final List<TearTextureRegion> textures;
    private final double coreWidth;
    private final double edgeWidth;
    private final double surfaceOffset;
    private final double jaggedness;
    private final double targetSegmentLength;
    private final double pointWidthVariation;
    private final double taperStrength;
    private final double scratchWidthVariation;
    private final double scratchOpacityVariation;
    /**
     * At least 1, and never less than fadeInTicks + fadeOutTicks.
     */
    private final int lifetimeTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;
    private final int revealTicks;
    /**
     * This and the next three variation fields are only checked to be non-negative; the
     * constructor sets no upper bound and does not add them into the fade-versus-lifetime rule.
     */
    private final int delayVariationTicks;
    private final int lifetimeVariationTicks;
    private final int fadeInVariationTicks;
    private final int fadeOutVariationTicks;
    private final TearRevealMode revealMode;
    private final double branchChance;
    /**
     * Validated with the tick helper because it only needs a non-negative int check; zero is
     * allowed.
     */
    private final int maxBranches;
    private final double microScratchChance;
    private final int maxMicroScratches;
    private final boolean randomTextureMirroring;
    private final double maxRenderDistance;
    private final TearDepthMode depthMode;
    private final TearCullingMode cullingMode;
    private final TearRenderMode renderMode;

    /**
     * Checks fields in declaration order, so when several values are invalid the exception names
     * the first one in this order; null references raise NullPointerException and bad numbers
     * raise IllegalArgumentException.
     */
    private TearStyle(Builder builder) {
        this.coreColor = Objects.requireNonNull(builder.coreColor, "coreColor");
        this.edgeColor = Objects.requireNonNull(builder.edgeColor, "edgeColor");
        this.textures = requireTextures(builder.textures);
        this.coreWidth = requirePositive("coreWidth", builder.coreWidth);
        this.edgeWidth = requirePositive("edgeWidth", builder.edgeWidth);
        // Runs after both widths are assigned. With the defaults, 0.06 >= 0.018 passes, but
        // setting only coreWidth(0.1) makes build() fail here.
        if (edgeWidth < coreWidth) {
            throw new IllegalArgumentException("edgeWidth must be greater than or equal to coreWidth");
        }
        // Zero is allowed for the offset and for jaggedness, unlike the widths and segment length,
        // which must be above zero.
        this.surfaceOffset = requireNonNegative("surfaceOffset", builder.surfaceOffset);
        this.jaggedness = requireNonNegative("jaggedness", builder.jaggedness);
        this.targetSegmentLength = requirePositive(
                "targetSegmentLength", builder.targetSegmentLength);
        this.pointWidthVariation = requireUnit(
                "pointWidthVariation", builder.pointWidthVariation);
        this.taperStrength = requireUnit("taperStrength", builder.taperStrength);
        this.scratchWidthVariation = requireUnit(
                "scratchWidthVariation", builder.scratchWidthVariation);
        this.scratchOpacityVariation = requireUnit(
                "scratchOpacityVariation", builder.scratchOpacityVariation);
        this.lifetimeTicks = requirePositiveTicks("lifetimeTicks", builder.lifetimeTicks);
        this.fadeInTicks = requireNonNegativeTicks("fadeInTicks", builder.fadeInTicks);
        this.fadeOutTicks = requireNonNegativeTicks("fadeOutTicks", builder.fadeOutTicks);
        // The long cast keeps the sum from overflowing when both fades are near Integer.MAX_VALUE.
        // The defaults give 2 + 15 = 17 <= 60, while lifetimeTicks(10) with the default fades
        // gives 17 > 10 and throws. Only the base fades are compared, not their variation fields.
        if ((long) fadeInTicks + fadeOutTicks > lifetimeTicks) {
            throw new IllegalArgumentException(
                    "fadeInTicks + fadeOutTicks cannot exceed lifetimeTicks");
        }
        this.revealTicks = requireNonNegativeTicks("revealTicks", builder.revealTicks);
        this.delayVariationTicks = requireNonNegativeTicks(
                "delayVariationTicks", builder.delayVariationTicks);
        this.lifetimeVariationTicks = requireNonNegativeTicks(
                "lifetimeVariationTicks", builder.lifetimeVariationTicks);
        this.fadeInVariationTicks = requireNonNegativeTicks(
                "fadeInVariationTicks", builder.fadeInVariationTicks);
        this.fadeOutVariationTicks = requireNonNegativeTicks(
                "fadeOutVariationTicks", builder.fadeOutVariationTicks);
        this.revealMode = Objects.requireNonNull(builder.revealMode, "revealMode");
        this.branchChance = requireUnit("branchChance", builder.branchChance);
        this.maxBranches = requireNonNegativeTicks("maxBranches", builder.maxBranches);
        this.microScratchChance = requireUnit(
                "microScratchChance", builder.microScratchChance);
        this.maxMicroScratches = requireNonNegativeTicks(
                "maxMicroScratches", builder.maxMicroScratches);
        // A plain boolean, so it is the one setting stored with no check.
        this.randomTextureMirroring = builder.randomTextureMirroring;
        // Zero is rejected, so every style has a finite, positive distance limit.
        this.maxRenderDistance = requirePositive(
                "maxRenderDistance", builder.maxRenderDistance);
        this.depthMode = Objects.requireNonNull(builder.depthMode, "depthMode");
        this.cullingMode = Objects.requireNonNull(builder.cullingMode, "cullingMode");
        this.renderMode = Objects.requireNonNull(builder.renderMode, "renderMode");
    }

    /**
     * Each call returns a fresh Builder preloaded with defaults, so separate builders do not share
     * state.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new, fully validated style from untouched builder defaults on every call.
     */
    public static TearStyle defaults() {
        return builder().build();
    }

    public TearColor coreColor() { return coreColor; }
    public TearColor edgeColor() { return edgeColor; }
    /**
     * Returns the unmodifiable list stored at construction, so callers cannot add or remove
     * regions.
     */
    public List<TearTextureRegion> textures() { return textures; }
    public double coreWidth() { return coreWidth; }
    public double edgeWidth() { return edgeWidth; }
    public double surfaceOffset() { return surfaceOffset; }
    public double jaggedness() { return jaggedness; }
    public double targetSegmentLength() { return targetSegmentLength; }
    public double pointWidthVariation() { return pointWidthVariation; }
    public double taperStrength() { return taperStrength; }
    public double scratchWidthVariation() { return scratchWidthVariation; }
    public double scratchOpacityVariation() { return scratchOpacityVariation; }
    public int lifetimeTicks() { return lifetimeTicks; }
    public int fadeInTicks() { return fadeInTicks; }
    public int fadeOutTicks() { return fadeOutTicks; }
    public int revealTicks() { return revealTicks; }
    public int delayVariationTicks() { return delayVariationTicks; }
    public int lifetimeVariationTicks() { return lifetimeVariationTicks; }
    public int fadeInVariationTicks() { return fadeInVariationTicks; }
    public int fadeOutVariationTicks() { return fadeOutVariationTicks; }
    public TearRevealMode revealMode() { return revealMode; }
    public double branchChance() { return branchChance; }
    public int maxBranches() { return maxBranches; }
    public double microScratchChance() { return microScratchChance; }
    public int maxMicroScratches() { return maxMicroScratches; }
    public boolean randomTextureMirroring() { return randomTextureMirroring; }
    public double maxRenderDistance() { return maxRenderDistance; }
    public TearDepthMode depthMode() { return depthMode; }
    public TearCullingMode cullingMode() { return cullingMode; }
    public TearRenderMode renderMode() { return renderMode; }

    /**
     * Rejects a null or empty list. List.copyOf also throws NullPointerException for a null
     * element, and it returns an unmodifiable list, which is what the style keeps.
     */
    private static List<TearTextureRegion> requireTextures(List<TearTextureRegion> textures) {
        Objects.requireNonNull(textures, "textures");
        if (textures.isEmpty()) {
            throw new IllegalArgumentException("At least one tear texture is required");
        }
        return List.copyOf(textures);
    }

    private static double requirePositive(String name, double value) {
        // Double.isFinite is tested first because NaN fails every comparison, so value <= 0 alone
        // would let NaN through; infinities are rejected too.
        if (!Double.isFinite(value) || value <= 0) {
            throw new IllegalArgumentException(name + " must be finite and greater than zero");
        }
        return value;
    }

    private static double requireNonNegative(String name, double value) {
        if (!Double.isFinite(value) || value < 0) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
        return value;
    }

    private static double requireUnit(String name, double value) {
        // Both bounds are inclusive: 0 and 1 pass, while 1.0001 or -0.0001 throws.
        if (!Double.isFinite(value) || value < 0 || value > 1) {
            throw new IllegalArgumentException(name + " must be finite and between 0 and 1");
        }
        return value;
    }

    /**
     * Used only for lifetimeTicks, so a tear always lasts at least one tick.
     */
    private static int requirePositiveTicks(String name, int value) {
        if (value < 1) {
            throw new IllegalArgumentException(name + " must be at least 1");
        }
        return value;
    }

    /**
     * Shared by every other int field, including the branch and micro-scratch counts, which are
     * not ticks.
     */
    private static int requireNonNegativeTicks(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative");
        }
        return value;
    }

    /**
     * Four cells of a one-column, four-row grid on DEFAULT_TEXTURE. Each spans the full U range
     * and a quarter of V, so row 2 covers V 0.5 to 0.75.
     */
    private static List<TearTextureRegion> defaultTextures() {
        return List.of(
                TearTextureRegion.grid(DEFAULT_TEXTURE, 0, 0, 1, 4),
                TearTextureRegion.grid(DEFAULT_TEXTURE, 0, 1, 1, 4),
                TearTextureRegion.grid(DEFAULT_TEXTURE, 0, 2, 1, 4),
                TearTextureRegion.grid(DEFAULT_TEXTURE, 0, 3, 1, 4)
        );
    }

    /**
     * Mutable, unvalidated holder of settings; every setter returns this for chaining, and nothing
     * is checked until build().
     */
    public static final class Builder {

        /**
         * The starting values below all satisfy the constructor's rules, so a builder left
         * unchanged builds successfully.
         */
        private TearColor coreColor = new TearColor(0.04F, 0.01F, 0.07F, 0.92F);
        private TearColor edgeColor = new TearColor(0.62F, 0.16F, 1.0F, 0.68F);
        private List<TearTextureRegion> textures = defaultTextures();
        private double coreWidth = 0.018;
        private double edgeWidth = 0.06;
        private double surfaceOffset = 0.008;
        private double jaggedness = 0.035;
        private double targetSegmentLength = 0.22;
        private double pointWidthVariation = 0.28;
        private double taperStrength = 0.88;
        private double scratchWidthVariation = 0.30;
        private double scratchOpacityVariation = 0.22;
        private int lifetimeTicks = 60;
        private int fadeInTicks = 2;
        private int fadeOutTicks = 15;
        private int revealTicks = 10;
        private int delayVariationTicks = 5;
        private int lifetimeVariationTicks = 12;
        private int fadeInVariationTicks = 1;
        private int fadeOutVariationTicks = 5;
        private TearRevealMode revealMode = TearRevealMode.FORWARD;
        private double branchChance = 0.58;
        private int maxBranches = 2;
        private double microScratchChance = 0.72;
        private int maxMicroScratches = 2;
        private boolean randomTextureMirroring = true;
        private double maxRenderDistance = 64.0;
        private TearDepthMode depthMode = TearDepthMode.VIEW_STABLE;
        private TearCullingMode cullingMode = TearCullingMode.FRUSTUM_AND_DISTANCE;
        private TearRenderMode renderMode = TearRenderMode.TRANSLUCENT;

        /**
         * Private so that builders come only from TearStyle.builder().
         */
        private Builder() {
        }

        public Builder coreColor(TearColor coreColor) {
            this.coreColor = coreColor;
            return this;
        }

        public Builder edgeColor(TearColor edgeColor) {
            this.edgeColor = edgeColor;
            return this;
        }

        /**
         * Replaces any previous list with one region covering the whole image. A null location
         * throws NullPointerException here, from the TearTextureRegion constructor, rather than at
         * build().
         */
        public Builder texture(ResourceLocation texture) {
            this.textures = List.of(TearTextureRegion.full(texture));
            return this;
        }

        public Builder texture(TearTextureRegion texture) {
            // List.of rejects a null region with NullPointerException immediately.
            this.textures = List.of(texture);
            return this;
        }

        /**
         * Splits one image into columns * rows equal cells and uses all of them as the texture
         * list.
         */
        public Builder textureAtlas(ResourceLocation texture, int columns, int rows) {
            Objects.requireNonNull(texture, "texture");
            // The long product catches sizes whose cell count would overflow int before the
            // ArrayList is sized.
            if (columns < 1 || rows < 1 || (long) columns * rows > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Texture atlas dimensions are invalid");
            }

            List<TearTextureRegion> regions = new ArrayList<>(columns * rows);
            // Cells are added row by row, left to right. For 2 columns and 2 rows the order, as
            // (column,row), is (0,0), (1,0), (0,1), (1,1).
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    regions.add(TearTextureRegion.grid(texture, column, row, columns, rows));
                }
            }
            this.textures = List.copyOf(regions);
            return this;
        }

        /**
         * Stores the caller's list as given. Null or empty is only rejected by build(), and edits
         * made to the list before build() are included in the copy.
         */
        public Builder textures(List<TearTextureRegion> textures) {
            this.textures = textures;
            return this;
        }

        /**
         * No ordering with edgeWidth is needed between setters, because the width rule is checked
         * only in build().
         */
        public Builder coreWidth(double coreWidth) {
            this.coreWidth = coreWidth;
            return this;
        }

        public Builder edgeWidth(double edgeWidth) {
            this.edgeWidth = edgeWidth;
            return this;
        }

        public Builder surfaceOffset(double surfaceOffset) {
            this.surfaceOffset = surfaceOffset;
            return this;
        }

        public Builder jaggedness(double jaggedness) {
            this.jaggedness = jaggedness;
            return this;
        }

        public Builder targetSegmentLength(double targetSegmentLength) {
            this.targetSegmentLength = targetSegmentLength;
            return this;
        }

        public Builder pointWidthVariation(double pointWidthVariation) {
            this.pointWidthVariation = pointWidthVariation;
            return this;
        }

        public Builder taperStrength(double taperStrength) {
            this.taperStrength = taperStrength;
            return this;
        }

        public Builder scratchWidthVariation(double scratchWidthVariation) {
            this.scratchWidthVariation = scratchWidthVariation;
            return this;
        }

        public Builder scratchOpacityVariation(double scratchOpacityVariation) {
            this.scratchOpacityVariation = scratchOpacityVariation;
            return this;
        }

        /**
         * Must stay at least fadeInTicks + fadeOutTicks at build time; with the default fades, any
         * value below 17 fails.
         */
        public Builder lifetimeTicks(int lifetimeTicks) {
            this.lifetimeTicks = lifetimeTicks;
            return this;
        }

        public Builder fadeInTicks(int fadeInTicks) {
            this.fadeInTicks = fadeInTicks;
            return this;
        }

        public Builder fadeOutTicks(int fadeOutTicks) {
            this.fadeOutTicks = fadeOutTicks;
            return this;
        }

        public Builder revealTicks(int revealTicks) {
            this.revealTicks = revealTicks;
            return this;
        }

        public Builder delayVariationTicks(int delayVariationTicks) {
            this.delayVariationTicks = delayVariationTicks;
            return this;
        }

        public Builder lifetimeVariationTicks(int lifetimeVariationTicks) {
            this.lifetimeVariationTicks = lifetimeVariationTicks;
            return this;
        }

        public Builder fadeInVariationTicks(int fadeInVariationTicks) {
            this.fadeInVariationTicks = fadeInVariationTicks;
            return this;
        }

        public Builder fadeOutVariationTicks(int fadeOutVariationTicks) {
            this.fadeOutVariationTicks = fadeOutVariationTicks;
            return this;
        }

        public Builder revealMode(TearRevealMode revealMode) {
            this.revealMode = revealMode;
            return this;
        }

        public Builder branchChance(double branchChance) {
            this.branchChance = branchChance;
            return this;
        }

        /**
         * Zero is accepted; negative values fail at build().
         */
        public Builder maxBranches(int maxBranches) {
            this.maxBranches = maxBranches;
            return this;
        }

        public Builder microScratchChance(double microScratchChance) {
            this.microScratchChance = microScratchChance;
            return this;
        }

        public Builder maxMicroScratches(int maxMicroScratches) {
            this.maxMicroScratches = maxMicroScratches;
            return this;
        }

        public Builder randomTextureMirroring(boolean randomTextureMirroring) {
            this.randomTextureMirroring = randomTextureMirroring;
            return this;
        }

        public Builder maxRenderDistance(double maxRenderDistance) {
            this.maxRenderDistance = maxRenderDistance;
            return this;
        }

        public Builder depthMode(TearDepthMode depthMode) {
            this.depthMode = depthMode;
            return this;
        }

        public Builder cullingMode(TearCullingMode cullingMode) {
            this.cullingMode = cullingMode;
            return this;
        }

        public Builder renderMode(TearRenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        /**
         * Switches to surface-only depth, distance-only culling and the stable emissive render mode.
         */
        public Builder stableEmissiveRendering() {
            // Later calls to depthMode, cullingMode or renderMode still overwrite these three
            // values, so the order of builder calls decides which settings win.
            this.depthMode = TearDepthMode.SURFACE_ONLY;
            this.cullingMode = TearCullingMode.DISTANCE_ONLY;
            this.renderMode = TearRenderMode.STABLE_EMISSIVE;
            return this;
        }

        /**
         * Can be called repeatedly. Each call validates the current field values and captures them
         * in a new style, leaving the builder usable.
         */
        public TearStyle build() {
            return new TearStyle(this);
        }
    }
}
