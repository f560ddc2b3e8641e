/*
 * Holds one projected decal: a block position, the face it lies on, and a non-empty immutable list
 * of strokes whose first entry is the main one. It also carries the appearance, timing and a seed.
 * Derived views expose the main stroke's positions and a normal vector built from the face.
 */
package com.lanvidex.vix.client.lib.tear;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 한 블록 표면에 투영된 긁힘 모양과 표시 조건이다.
 * 첫 번째 획이 주 획이다.
 */
@OnlyIn(Dist.CLIENT)
public record TearDecal(BlockPos blockPos,
                        Direction face,
                        List<TearStroke> strokes,
                        TearScratchAppearance appearance,
                        TearScratchTiming timing,
                        long seed) {
    public TearDecal {
        // Stores the result of m_7949_ on the given position rather than the reference passed in.
        blockPos = Objects.requireNonNull(blockPos, "blockPos").m_7949_();
        face = Objects.requireNonNull(face, "face");
        Objects.requireNonNull(strokes, "strokes");
        // An empty list is rejected before copying because mainStroke reads index 0.
        if (strokes.isEmpty()) {
            throw new IllegalArgumentException("A tear decal requires at least one stroke");
        }
        // List.copyOf also throws on null elements and detaches the record from later changes to
        // the caller's list.
        strokes = List.copyOf(strokes);
        appearance = Objects.requireNonNull(appearance, "appearance");
        timing = Objects.requireNonNull(timing, "timing");
    }

    public TearStroke mainStroke() {
        return strokes.get(0);
    }

    /**
     * Keeps only the positions of the main stroke, dropping per-point width scales; the other
     * strokes are not included.
     */
    public List<Vec3> points() {
        return mainStroke().points().stream()
                .map(TearStrokePoint::position)
                .toList();
    }

    public Vec3 surfaceNormal() {
        // Built from the face's three integer components m_122429_, m_122430_ and m_122431_, so
        // the vector has whole-number coordinates.
        return new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
    }
}
