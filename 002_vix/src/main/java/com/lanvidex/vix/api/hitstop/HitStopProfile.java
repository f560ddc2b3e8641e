package com.lanvidex.vix.api.hitstop;

/**
 * Immutable hit stop timing and playback behavior.
 *
 * <p>{@code freezeTicks} is the number of frozen ticks at the apex.
 * {@code animationSpeed} is the playback speed during the freeze.
 * If {@code recoveryTicks} is omitted, Vix chooses a fast default recovery:
 * {@code min(3, ceil(freezeTicks / 2))}.</p>
 */
public final class HitStopProfile
{
    private final int freezeTicks;
    private final float animationSpeed;
    private final int recoveryTicks;

    /**
     * Fields are copied from the builder, so later builder changes do not affect profiles already
     * built.
     */
    private HitStopProfile(Builder builder)
    {
        this.freezeTicks = builder.freezeTicks;
        this.animationSpeed = builder.animationSpeed;
        this.recoveryTicks = builder.recoveryTicks;
    }

    /**
     * Creates a profile with Vix's default speed and recovery window.
     *
     * @param freezeTicks frozen ticks at the apex
     * @return immutable hit stop profile
     */
    public static HitStopProfile ofTicks(int freezeTicks)
    {
        return builder(freezeTicks).build();
    }

    /**
     * Creates a profile builder with an automatic default recovery of
     * {@code min(3, ceil(freezeTicks / 2))}.
     */
    public static Builder builder(int freezeTicks)
    {
        return new Builder(freezeTicks);
    }

    public int freezeTicks()
    {
        return freezeTicks;
    }

    public float animationSpeed()
    {
        return animationSpeed;
    }

    public int recoveryTicks()
    {
        return recoveryTicks;
    }

    /** Fluent builder for {@link HitStopProfile}. */
    public static final class Builder
    {
        private final int freezeTicks;
        private float animationSpeed;
        private int recoveryTicks;

        private Builder(int freezeTicks)
        {
            // There is no upper bound; only values below 1 are rejected.
            if(freezeTicks < 1)
            {
                throw new IllegalArgumentException("freezeTicks must be at least 1");
            }
            this.freezeTicks = freezeTicks;
            // Speed 0 gives a complete visual freeze unless the caller overrides it.
            this.animationSpeed = 0.0F;
            // (freezeTicks + 1) / 2 is the integer ceiling of freezeTicks / 2, capped at 3. For
            // example, 1 gives 1, 4 gives 2, 5 gives 3, and 8 gives 3.
            this.recoveryTicks = Math.max(1, Math.min(3, (freezeTicks + 1) / 2));
        }

        /**
         * Animation speed applied during the apex window.
         * Setting this to {@code 0.0} creates a complete visual freeze.
         */
        public Builder animationSpeed(float animationSpeed)
        {
            if(animationSpeed < 0.0F || animationSpeed > 1.0F)
            {
                throw new IllegalArgumentException("animationSpeed must be between 0 and 1");
            }
            this.animationSpeed = animationSpeed;
            return this;
        }

        /** Number of recovery ticks after the freeze. */
        public Builder recoveryTicks(int recoveryTicks)
        {
            // Zero is accepted. An explicit value replaces the computed default.
            if(recoveryTicks < 0)
            {
                throw new IllegalArgumentException("recoveryTicks cannot be negative");
            }
            this.recoveryTicks = recoveryTicks;
            return this;
        }

        /** Creates the immutable profile. */
        public HitStopProfile build()
        {
            return new HitStopProfile(this);
        }
    }
}
