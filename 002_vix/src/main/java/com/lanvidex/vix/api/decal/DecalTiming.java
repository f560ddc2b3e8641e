/*
 * Immutable tick schedule for a decal: an initial delay, a lifetime, and fade-in and fade-out
 * spans inside that lifetime. The Builder stores values unchecked, and the private constructor
 * validates them once. Delay and fades must be non-negative and the lifetime at least 1. The fades
 * together may not exceed the lifetime, and delay plus lifetime must fit in an int, which keeps
 * totalTicks from overflowing.
 */
package com.lanvidex.vix.api.decal;

public final class DecalTiming {

    private final int delayTicks;
    private final int lifetimeTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;

    private DecalTiming(final Builder builder) {
        this.delayTicks = requireNonNegative("delayTicks", builder.delayTicks);
        this.lifetimeTicks = requirePositive("lifetimeTicks", builder.lifetimeTicks);
        this.fadeInTicks = requireNonNegative("fadeInTicks", builder.fadeInTicks);
        this.fadeOutTicks = requireNonNegative("fadeOutTicks", builder.fadeOutTicks);
        // The long cast makes the sum exact even for large fades. The defaults of 2 plus 15 give
        // 17, which fits within 60.
        if ((long) this.fadeInTicks + this.fadeOutTicks > this.lifetimeTicks) {
            throw new IllegalArgumentException("fadeInTicks + fadeOutTicks cannot exceed lifetimeTicks");
        }
        // Because of this check, persistent timings with Integer.MAX_VALUE lifetime only build
        // when the delay is 0.
        if ((long) this.delayTicks + this.lifetimeTicks > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("delayTicks + lifetimeTicks exceeds the supported range");
        }
    }

    /** Starts a timing configuration with default values. */
    public static Builder builder() { return new Builder(); }

    public static DecalTiming defaults() { return builder().build(); }

    /**
     * 最长寿命，不淡出
     */
    public static DecalTiming persistent() {
        // The fade-in keeps its default of 2 ticks, which still fits within the lifetime. With no
        // delay, totalTicks equals Integer.MAX_VALUE.
        return builder().lifetimeTicks(Integer.MAX_VALUE).fadeOutTicks(0).build();
    }

    public int delayTicks() { return this.delayTicks; }

    public int lifetimeTicks() { return this.lifetimeTicks; }

    public int fadeInTicks() { return this.fadeInTicks; }

    public int fadeOutTicks() { return this.fadeOutTicks; }

    // life time汇总
    public int totalTicks() {
        // Cannot overflow because the constructor rejects any delay plus lifetime above
        // Integer.MAX_VALUE.
        return this.delayTicks + this.lifetimeTicks;
    }

    private static int requirePositive(final String name, final int value) {
        if (value < 1) {
            throw new IllegalArgumentException(name + " must be at least 1");
        }
        return value;
    }

    private static int requireNonNegative(final String name, final int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative");
        }
        return value;
    }

    /** Mutable construction helper for {@link DecalTiming}. */
    public static final class Builder {
        /**
         * These defaults are also what defaults() produces: no delay, 60 ticks of life, 2 ticks of
         * fade-in and 15 of fade-out.
         */
        private int delayTicks = 0;
        private int lifetimeTicks = 60;
        private int fadeInTicks = 2;
        private int fadeOutTicks = 15;

        private Builder() {}

        /**
         * Setters accept any int. Negative or inconsistent values only throw from build.
         */
        public Builder delayTicks(final int delayTicks) {
            this.delayTicks = delayTicks;
            return this;
        }

        public Builder lifetimeTicks(final int lifetimeTicks) {
            this.lifetimeTicks = lifetimeTicks;
            return this;
        }

        public Builder fadeInTicks(final int fadeInTicks) {
            this.fadeInTicks = fadeInTicks;
            return this;
        }

        public Builder fadeOutTicks(final int fadeOutTicks) {
            this.fadeOutTicks = fadeOutTicks;
            return this;
        }

        public DecalTiming build() { return new DecalTiming(this); }
    }
}
