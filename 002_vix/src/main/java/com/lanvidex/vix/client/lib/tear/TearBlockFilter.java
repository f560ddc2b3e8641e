/*
 * Decides per block whether a tear may be projected onto it, judging from the level, position and
 * state together. Filters combine into new filters through and, or and negate. Each of these
 * returns a fresh lambda that calls the original filters.
 */
package com.lanvidex.vix.client.lib.tear;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 블록에서 투영 표면을 걸러내는 클라이언트 전용 필터다.
 */
@OnlyIn(Dist.CLIENT)
@FunctionalInterface
public interface TearBlockFilter {
    /**
     * Passes only states where m_60795_ is false and m_60799_ is not RenderShape.INVISIBLE; the
     * level and position are ignored.
     */
    TearBlockFilter RENDERABLE = (level, position, state) ->
            !state.m_60795_() && state.m_60799_() != RenderShape.INVISIBLE;

    boolean test(BlockGetter level, BlockPos position, BlockState state);

    /**
     * Short-circuits, so other is never called for a block this filter already rejects; or
     * likewise skips other once this filter accepts.
     */
    default TearBlockFilter and(TearBlockFilter other) {
        Objects.requireNonNull(other, "other");
        return (level, position, state) -> test(level, position, state)
                && other.test(level, position, state);
    }

    default TearBlockFilter or(TearBlockFilter other) {
        Objects.requireNonNull(other, "other");
        return (level, position, state) -> test(level, position, state)
                || other.test(level, position, state);
    }

    default TearBlockFilter negate() {
        return (level, position, state) -> !test(level, position, state);
    }

    static TearBlockFilter renderable() {
        return RENDERABLE;
    }
}
