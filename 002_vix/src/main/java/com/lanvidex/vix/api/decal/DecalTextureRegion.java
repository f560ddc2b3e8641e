/*
 * Describes a rectangle of a texture in normalized UV space. It has factories for the whole
 * texture and for one cell of an evenly divided grid. Every instance, including those made by the
 * factories, passes the compact constructor. That constructor requires a non-null texture, each
 * bound finite and within 0 to 1, and the maximum strictly above the minimum on both axes.
 */
package com.lanvidex.vix.api.decal;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record DecalTextureRegion(ResourceLocation texture, float minU, float minV, float maxU, float maxV) {

    /**
     * @description: A texture sub-region in normalized UV coordinates.
     * 在贴图中裁一个块
     */
    public DecalTextureRegion {
        texture = Objects.requireNonNull(texture, "texture");
        minU = requireUv("minU", minU);
        minV = requireUv("minV", minV);
        maxU = requireUv("maxU", maxU);
        maxV = requireUv("maxV", maxV);
        // Equal bounds are rejected too, so a region is never zero-width or zero-height.
        if (maxU <= minU || maxV <= minV) {
            throw new IllegalArgumentException("Texture region maximum UVs must exceed minimum UVs");
        }
    }

    /** Uses the complete normalized texture range. */
    public static DecalTextureRegion full(final ResourceLocation texture) {
        return new DecalTextureRegion(texture, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    /** Uses one cell from a regular texture atlas grid. */
    public static DecalTextureRegion grid(final ResourceLocation texture,
                                          final int column,
                                          final int row,
                                          final int columns,
                                          final int rows) {
        // Non-positive counts are rejected before the cell range check, which avoids dividing by
        // zero below.
        if (columns < 1 || rows < 1) {
            throw new IllegalArgumentException("Texture grid dimensions must be at least 1");
        }
        if (column < 0 || column >= columns || row < 0 || row >= rows) {
            throw new IllegalArgumentException("Texture grid cell is outside the atlas");
        }

        // cell size in normalized UV units
        final var cellWidth = 1.0F / columns;
        // Example: column 2 of 4 and row 1 of 2 give cell sizes 0.25 and 0.5, so U spans 0.5 to
        // 0.75 and V spans 0.5 to 1.0.
        final var cellHeight = 1.0F / rows;
        return new DecalTextureRegion(
                texture,
                column * cellWidth,
                row * cellHeight,
                (column + 1) * cellWidth,
                (row + 1) * cellHeight
        );
    }

    private static float requireUv(final String name, final float value) {
        // Both ends are inclusive, so exactly 0 and 1 are accepted.
        if (!Float.isFinite(value) || value < 0.0F || value > 1.0F) {
            throw new IllegalArgumentException(name + " must be finite and between 0 and 1");
        }
        return value;
    }
}
