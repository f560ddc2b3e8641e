/*
 * Immutable tick schedule of a scratch: a delay before it starts, a lifetime that must fit both
 * fades, and totalTicks as delay plus lifetime. The constructor's bounds keep that sum within int
 * range.
 */
package com.lanvidex.vix.client.lib.tear;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 긁힌 자국의 지연, 유지, 페이드 시간을 틱 단위로 정의한다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearScratchTiming {
    private final int delayTicks;
    private final int lifetimeTicks;
    private final int fadeInTicks;
    private final int fadeOutTicks;

    public TearScratchTiming(int delayTicks, int lifetimeTicks, int fadeInTicks, int fadeOutTicks) {
        this.delayTicks = requireNonNegative("delayTicks", delayTicks);
        this.lifetimeTicks = requirePositive("lifetimeTicks", lifetimeTicks);
        this.fadeInTicks = requireNonNegative("fadeInTicks", fadeInTicks);
        this.fadeOutTicks = requireNonNegative("fadeOutTicks", fadeOutTicks);
        // Casting to long keeps the sum from wrapping. For example, a fade-in of 10 and a fade-out
        // of 10 fit a 20-tick lifetime but not a 19-tick one.
        if ((long) this.fadeInTicks + this.fadeOutTicks > this.lifetimeTicks) {
            throw new IllegalArgumentException("fadeInTicks + fadeOutTicks cannot exceed lifetimeTicks");
        }
        // Ensures totalTicks cannot overflow; a delay of Integer.MAX_VALUE with a lifetime of 1 is
        // rejected.
        if ((long) this.delayTicks + this.lifetimeTicks > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("delayTicks + lifetimeTicks exceeds the supported range");
        }
    }

    public int delayTicks() {
        return delayTicks;
    }

    public int lifetimeTicks() {
        return lifetimeTicks;
    }

    public int fadeInTicks() {
        return fadeInTicks;
    }

    public int fadeOutTicks() {
        return fadeOutTicks;
    }

    public int totalTicks() {
        // Safe from overflow only because of the constructor check above.
        return delayTicks + lifetimeTicks;
    }

    private static int requirePositive(String name, int value) {
        if (value < 1) {
            throw new IllegalArgumentException(name + " must be at least 1");
        }
        return value;
    }

    private static int requireNonNegative(String name, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative");
        }
        return value;
    }
}
