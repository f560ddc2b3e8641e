/*
 * Describes a rectangle of a texture in normalized UV space and rejects any bounds outside 0 to 1
 * or with zero or negative size. Regions are built directly, as the whole image with full(), or as
 * one equal cell of a columns-by-rows atlas with grid().
 */
package com.lanvidex.vix.api.tear;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * A UV region of a tear texture.
 */
public final class TearTextureRegion {

    private final ResourceLocation texture;
    private final float minU;
    private final float minV;
    private final float maxU;
    private final float maxV;

    public TearTextureRegion(
            ResourceLocation texture, float minU, float minV, float maxU, float maxV) {
        this.texture = Objects.requireNonNull(texture, "texture");
        this.minU = requireUv("minU", minU);
        this.minV = requireUv("minV", minV);
        this.maxU = requireUv("maxU", maxU);
        this.maxV = requireUv("maxV", maxV);

        // The strict comparison rejects zero-area regions, for example one where minU equals maxU.
        if (this.maxU <= this.minU || this.maxV <= this.minV) {
            throw new IllegalArgumentException(
                    "Texture region maximum UVs must exceed minimum UVs");
        }
    }

    public static TearTextureRegion full(ResourceLocation texture) {
        return new TearTextureRegion(texture, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    public static TearTextureRegion grid(
            ResourceLocation texture, int column, int row, int columns, int rows) {
        if (columns < 1 || rows < 1) {
            throw new IllegalArgumentException(
                    "Texture grid dimensions must be at least 1");
        }
        // Bounds are checked before any division, so bad cells fail with a clear message.
        if (column < 0 || column >= columns || row < 0 || row >= rows) {
            throw new IllegalArgumentException(
                    "Texture grid cell is outside the atlas");
        }

        // Cell size is 1/columns by 1/rows; column 1, row 1 of a 4 by 2 grid gives U 0.25 to 0.5
        // and V 0.5 to 1.0.
        float width = 1.0F / columns;
        float height = 1.0F / rows;
        return new TearTextureRegion(
                texture,
                column * width,
                row * height,
                (column + 1) * width,
                (row + 1) * height
        );
    }

    public ResourceLocation texture() { return texture; }
    public float minU() { return minU; }
    public float minV() { return minV; }
    public float maxU() { return maxU; }
    public float maxV() { return maxV; }

    private static float requireUv(String name, float value) {
        // isFinite is needed because NaN would slip past both comparisons.
        if (!Float.isFinite(value) || value < 0 || value > 1) {
            throw new IllegalArgumentException(name + " must be finite and between 0 and 1");
        }
        return value;
    }
}
