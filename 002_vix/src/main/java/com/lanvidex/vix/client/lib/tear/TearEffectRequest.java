/*
 * Immutable description of a tear effect to spawn, created only through Builder. builder takes the
 * required id and plane, setters override the defaults, and build passes the builder to the
 * private constructor. That constructor null-checks every reference and requires both limits to be
 * at least 1. Invalid values therefore fail at build time, not in the setters.
 */
package com.lanvidex.vix.client.lib.tear;

import com.lanvidex.vix.api.tear.TearPlane;
import com.lanvidex.vix.api.tear.TearStyle;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 클라이언트에서 긁힘 효과를 생성하기 위한 요청이다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearEffectRequest {
    private final ResourceLocation id;
    private final TearPlane plane;
    private final TearStyle style;
    /**
     * Defaults to 0 when seed is never called; no value is rejected.
     */
    private final long seed;
    private final ResourceLocation projectorId;
    private final TearBlockFilter blockFilter;
    /**
     * The caps default to 65,536 and 2,048 in Builder; this class only stores them and does not
     * apply them.
     */
    private final int maxBlockChecks;
    private final int maxDecals;

    /**
     * Reads the builder fields once, so later setter calls do not affect a request already built,
     * and one builder can build several requests.
     */
    private TearEffectRequest(Builder builder) {
        this.id = Objects.requireNonNull(builder.id, "id");
        this.plane = Objects.requireNonNull(builder.plane, "plane");
        this.style = Objects.requireNonNull(builder.style, "style");
        this.seed = builder.seed;
        this.projectorId = Objects.requireNonNull(builder.projectorId, "projectorId");
        this.blockFilter = Objects.requireNonNull(builder.blockFilter, "blockFilter");
        this.maxBlockChecks = requirePositive("maxBlockChecks", builder.maxBlockChecks);
        this.maxDecals = requirePositive("maxDecals", builder.maxDecals);
    }

    /**
     * Neither argument is checked here; a null id or plane fails only when build is called.
     */
    public static Builder builder(ResourceLocation id, TearPlane plane) {
        return new Builder(id, plane);
    }

    public ResourceLocation id() {
        return id;
    }

    public TearPlane plane() {
        return plane;
    }

    public TearStyle style() {
        return style;
    }

    public long seed() {
        return seed;
    }

    public ResourceLocation projectorId() {
        return projectorId;
    }

    public TearBlockFilter blockFilter() {
        return blockFilter;
    }

    public int maxBlockChecks() {
        return maxBlockChecks;
    }

    public int maxDecals() {
        return maxDecals;
    }

    private static int requirePositive(String name, int value) {
        // Rejects 0 and negatives; for example, maxDecals(0) makes build throw "maxDecals must be
        // at least 1".
        if (value < 1) {
            throw new IllegalArgumentException(name + " must be at least 1");
        }
        return value;
    }

    public static final class Builder {
        private final ResourceLocation id;
        private final TearPlane plane;
        /**
         * Defaults are TearStyle.defaults(), the registry's default projector id and the
         * renderable filter.
         */
        private TearStyle style = TearStyle.defaults();
        private long seed;
        private ResourceLocation projectorId = TearProjectorRegistry.DEFAULT_PROJECTOR_ID;
        private TearBlockFilter blockFilter = TearBlockFilter.renderable();
        private int maxBlockChecks = 65_536;
        private int maxDecals = 2048;

        private Builder(ResourceLocation id, TearPlane plane) {
            this.id = id;
            this.plane = plane;
        }

        /**
         * Setters accept null; the check happens in build.
         */
        public Builder style(TearStyle style) {
            this.style = style;
            return this;
        }

        public Builder seed(long seed) {
            this.seed = seed;
            return this;
        }

        public Builder projector(ResourceLocation projectorId) {
            this.projectorId = projectorId;
            return this;
        }

        public Builder blockFilter(TearBlockFilter blockFilter) {
            this.blockFilter = blockFilter;
            return this;
        }

        public Builder maxBlockChecks(int maxBlockChecks) {
            this.maxBlockChecks = maxBlockChecks;
            return this;
        }

        public Builder maxDecals(int maxDecals) {
            this.maxDecals = maxDecals;
            return this;
        }

        public TearEffectRequest build() {
            return new TearEffectRequest(this);
        }
    }
}
