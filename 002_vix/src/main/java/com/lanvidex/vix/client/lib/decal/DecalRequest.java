package com.lanvidex.vix.client.lib.decal;

import com.lanvidex.vix.api.decal.DecalQuad;
import com.lanvidex.vix.api.decal.DecalStyle;
import com.lanvidex.vix.api.decal.DecalTiming;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * A request to spawn a world-space decal.
 */
@OnlyIn(Dist.CLIENT)
public final class DecalRequest {
    private final ResourceLocation id;
    private final DecalQuad quad;
    private final DecalStyle style;
    private final DecalTiming timing;

    @Nullable
    private final BlockPos anchorBlock;
    private final DecalBlockFilter blockFilter;

    private DecalRequest(Builder builder) {
        // The builder does not check id, quad, style, timing or filter, so a null passed to any of
        // them fails only here, in build(), with the field name as the message.
        this.id = Objects.requireNonNull(builder.id, "id");
        this.quad = Objects.requireNonNull(builder.quad, "quad");
        this.style = Objects.requireNonNull(builder.style, "style");
        this.timing = Objects.requireNonNull(builder.timing, "timing");
        // A null anchor stays null, which makes isAnchored() false.
        this.anchorBlock = builder.anchorBlock == null ? null : builder.anchorBlock.m_7949_();
        this.blockFilter = Objects.requireNonNull(builder.blockFilter, "blockFilter");
    }

    /**
     * Starts a decal request builder.
     */
    public static Builder builder(ResourceLocation id, DecalQuad quad, DecalStyle style) {
        return new Builder(id, quad, style);
    }

    /**
     * @return decal id
     */
    public ResourceLocation id() {
        return id;
    }

    /**
     * @return generic decal geometry
     */
    public DecalQuad quad() {
        return quad;
    }

    /**
     * @return decal style
     */
    public DecalStyle style() {
        return style;
    }

    /**
     * @return decal timing
     */
    public DecalTiming timing() {
        return timing;
    }

    /**
     * @return block anchor, or null
     */
    @Nullable
    public BlockPos anchorBlock() {
        return anchorBlock;
    }

    /**
     * @return predicate selecting which block surfaces a vertex may be lifted
     *         onto; defaults to {@link DecalBlockFilter#nonAir()}
     */
    public DecalBlockFilter blockFilter() {
        return blockFilter;
    }

    /**
     * @return whether this decal has a block anchor
     */
    public boolean isAnchored() {
        return anchorBlock != null;
    }

    /**
     * Mutable builder for {@link DecalRequest}.
     */
    public static final class Builder {
        private final ResourceLocation id;
        private final DecalQuad quad;
        private final DecalStyle style;
        /**
         * Without a timing(...) call, the request uses DecalTiming.defaults().
         */
        private DecalTiming timing = DecalTiming.defaults();

        @Nullable
        private BlockPos anchorBlock;
        private DecalBlockFilter blockFilter = DecalBlockFilter.nonAir();

        private Builder(ResourceLocation id, DecalQuad quad, DecalStyle style) {
            this.id = id;
            this.quad = quad;
            this.style = style;
        }

        /**
         * @param timing decal timing
         * @return this builder
         */
        public Builder timing(DecalTiming timing) {
            this.timing = timing;
            return this;
        }

        /**
         * Anchors the decal to a block. The block filter is left unchanged
         * ({@link DecalBlockFilter#nonAir()} unless set otherwise); use
         * {@link #anchor(BlockPos, DecalBlockFilter)} to choose a different one.
         *
         * @param anchorBlock anchor block position
         * @return this builder
         */
        public Builder anchor(BlockPos anchorBlock) {
            this.anchorBlock = anchorBlock;
            return this;
        }

        /**
         * Attaches the decal to a block and uses {@code blockFilter} to decide
         * which surfaces existing vertices should snap onto.
         */
        public Builder anchor(BlockPos anchorBlock, DecalBlockFilter blockFilter) {
            // Passing a null anchorBlock still replaces the filter while leaving the decal
            // unanchored.
            this.anchorBlock = anchorBlock;
            this.blockFilter = blockFilter;
            return this;
        }

        /**
         * @return immutable decal request
         */
        public DecalRequest build() {
            // A null filter or timing given to the setters is reported here.
            return new DecalRequest(this);
        }
    }
}
