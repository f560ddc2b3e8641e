package com.lanvidex.vix.client.lib.decal;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A predicate for deciding whether a decal vertex may be lifted onto the
 * block it touches. The default {@link #nonAir()} allows every non-air block.
 */
@OnlyIn(Dist.CLIENT)
@FunctionalInterface
public interface DecalBlockFilter {

    /**
     * Lift every vertex onto the non-air block it clips into. The default for
     * decal requests.
     */
    DecalBlockFilter NON_AIR = (level, pos, state) -> !state.m_60795_();

    /**
     * @param level level query target
     * @param pos   block position currently intersecting the vertex
     * @param state block state at {@code pos}, already fetched by the caller
     * @return true if the vertex may be lifted onto this block
     */
    boolean test(BlockGetter level, BlockPos pos, BlockState state);

    /**
     * @return the default filter, accepting every non-air block
     */
    static DecalBlockFilter nonAir() {
        // This returns the same shared NON_AIR instance on every call.
        return NON_AIR;
    }

    /**
     * @param other extra condition
     * @return true only when both this filter and {@code other} allow lifting
     */
    default DecalBlockFilter and(DecalBlockFilter other) {
        // A null argument fails here, when the filter is built, not later during a test.
        Objects.requireNonNull(other, "other");
        // This short-circuits: other is not consulted when this filter already rejects.
        return (level, pos, state) -> this.test(level, pos, state) && other.test(level, pos, state);
    }

    /**
     * @param other alternative condition
     * @return true when either this filter or {@code other} allows lifting
     */
    default DecalBlockFilter or(DecalBlockFilter other) {
        Objects.requireNonNull(other, "other");
        // This short-circuits: other is not consulted when this filter already accepts.
        return (level, pos, state) -> this.test(level, pos, state) || other.test(level, pos, state);
    }

    /**
     * @return negation of this lifting filter
     */
    default DecalBlockFilter negate() {
        return (level, pos, state) -> !this.test(level, pos, state);
    }
}
