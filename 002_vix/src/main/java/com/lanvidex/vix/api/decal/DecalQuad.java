/*
 * Builds an immutable oriented rectangle on a surface from a center, an outward normal, a
 * preferred up hint, a size and an in-plane rotation. The Builder only stores raw values. All
 * checking happens in the private constructor. It normalizes the normal and removes the normal's
 * share from the up hint, falling back to a world axis when almost nothing is left. It then
 * derives right from up and normal, applies the rotation, and computes the four corners once.
 * bounds later encloses those fixed corners in an axis-aligned box.
 */
package com.lanvidex.vix.api.decal;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * @description: An oriented rectangle on a surface, defined by center, normal, up axis and size.
 */
public final class DecalQuad {

    /**
     * Squared-length threshold, a length of 1e-6, below which a vector counts as zero. It is used
     * both to reject a zero normal and to detect an up hint that is parallel to the normal.
     */
    private static final double MIN_VECTOR_LENGTH_SQUARED = 1.0E-12D;

    private final Vec3 center;
    private final Vec3 normal;
    private final Vec3 up;
    private final Vec3 right;
    private final double width;
    private final double height;
    private final List<Vec3> corners;

    private DecalQuad(final Builder builder) {
        this.center = requireFinite("center", builder.center);
        this.normal = normalize("normal", builder.normal);

        // Removes the up hint's component along the normal so that up lies in the surface plane.
        // For example, normal (0,1,0) and up (0,1,1) leave (0,0,1). requireFinite runs before
        // builder.up is dereferenced, so a null up fails with its name in the message.
        var orthogonalUp = requireFinite("up", builder.up)
                .m_82546_(this.normal.m_82490_(builder.up.m_82526_(this.normal)));
        // An up hint parallel or antiparallel to the normal projects to almost nothing, so a world
        // axis is used instead of normalizing a degenerate vector.
        if (orthogonalUp.m_82556_() <= MIN_VECTOR_LENGTH_SQUARED) {
            orthogonalUp = createFallbackUp(this.normal);
        }

        var baseUp = orthogonalUp.m_82541_();
        // Right comes from up and normal, so (right, up, normal) form a right-handed frame. For
        // normal +Z and up +Y, right is +X.
        var baseRight = baseUp.m_82537_(this.normal).m_82541_();
        // With the default rotation of 0, cosine is 1 and sine is 0, so right and up stay equal to
        // the base axes.
        var cosine = Math.cos(builder.rotationRadians);
        var sine = Math.sin(builder.rotationRadians);

        // Rotates the in-plane basis by the angle. At 90 degrees, right becomes baseUp and up
        // becomes minus baseRight. Both bases are unit and orthogonal, so the final normalize only
        // trims rounding.
        this.right = baseRight.m_82490_(cosine).m_82549_(baseUp.m_82490_(sine)).m_82541_();
        this.up = baseUp.m_82490_(cosine).m_82546_(baseRight.m_82490_(sine)).m_82541_();
        // Sizes are checked after the vectors, so a bad normal or up is reported before a bad
        // size.
        this.width = requirePositive("width", builder.width);
        this.height = requirePositive("height", builder.height);

        // Half extents along each axis, because the corners are offsets from the center.
        var horizontal = this.right.m_82490_(this.width * 0.5D);
        var vertical = this.up.m_82490_(this.height * 0.5D);
        // Corners go top-left, bottom-left, bottom-right, top-right relative to right and up. For
        // example, center at the origin, right +X, up +Y, width 2 and height 1 give (-1,0.5),
        // (-1,-0.5), (1,-0.5), (1,0.5).
        this.corners = List.of(
                this.center.m_82546_(horizontal).m_82549_(vertical),
                this.center.m_82546_(horizontal).m_82546_(vertical),
                this.center.m_82549_(horizontal).m_82546_(vertical),
                this.center.m_82549_(horizontal).m_82549_(vertical)
        );
    }

    /** Starts a quad definition around a world position, outward normal and preferred up axis. */
    public static Builder builder(final Vec3 center, final Vec3 normal, final Vec3 up) {
        // Nothing is checked here. Null or invalid vectors only fail when build is called.
        return new Builder(center, normal, up);
    }

    public Vec3 center() { return this.center; }

    public Vec3 normal() { return this.normal; }

    public Vec3 up() { return this.up; }

    public Vec3 right() { return this.right; }

    public double width() { return this.width; }

    public double height() { return this.height; }

    public List<Vec3> corners() { return this.corners; }

    /** Calculates the box enclosing all corners, grown by the given margin. */
    public AABB bounds(final double margin) {
        // NaN fails Double.isFinite, so it is rejected along with infinities and negatives.
        if (!Double.isFinite(margin) || margin < 0.0D) {
            throw new IllegalArgumentException("margin must be finite and non-negative");
        }

        // Starts from a zero-size box at the first corner and unions in each remaining corner. The
        // constructor always creates four corners, so index 0 exists.
        var box = new AABB(this.corners.get(0), this.corners.get(0));
        for (var index = 1; index < this.corners.size(); index++) {
            box = box.m_82367_(new AABB(this.corners.get(index), this.corners.get(index)));
        }
        // Grows every side by the margin. A margin of 0 returns the tight box around the corners.
        return box.m_82400_(margin);
    }

    /**
     * The result is unit length and perpendicular to the normal. If the normal's Y is below 0.9 in
     * magnitude, Y keeps at least sqrt(1-0.81) of its length. Otherwise the normal's Z is at most
     * sqrt(0.19), so Z keeps most of its length.
     */
    private static Vec3 createFallbackUp(final Vec3 normal) {
        // Use world Y unless the normal is nearly vertical (then world Z), and subtract its component along the normal.
        final var worldAxis = Math.abs(normal.f_82480_) < 0.9D
                ? new Vec3(0.0D, 1.0D, 0.0D)
                : new Vec3(0.0D, 0.0D, 1.0D);
        return worldAxis.m_82546_(normal.m_82490_(worldAxis.m_82526_(normal))).m_82541_();
    }

    private static Vec3 normalize(final String name, final Vec3 vector) {
        // The finite check comes first, so NaN never reaches the length test.
        final var finite = requireFinite(name, vector);
        if (finite.m_82556_() <= MIN_VECTOR_LENGTH_SQUARED) {
            throw new IllegalArgumentException(name + " must not be a zero-length vector");
        }
        return finite.m_82541_();
    }

    private static Vec3 requireFinite(final String name, final Vec3 vector) {
        // A null vector throws NullPointerException with the field name as its message.
        Objects.requireNonNull(vector, name);
        if (!Double.isFinite(vector.f_82479_)
                || !Double.isFinite(vector.f_82480_)
                || !Double.isFinite(vector.f_82481_)) {
            throw new IllegalArgumentException(name + " must contain finite coordinates");
        }
        return vector;
    }

    private static double requirePositive(final String name, final double value) {
        // Zero, negative, NaN and infinite sizes are all rejected.
        if (!Double.isFinite(value) || value <= 0.0D) {
            throw new IllegalArgumentException(name + " must be finite and greater than zero");
        }
        return value;
    }

    /** Mutable construction helper for {@link DecalQuad}. */
    public static final class Builder {
        /**
         * The Builder's fields are unchecked until build runs the constructor.
         */
        private final Vec3 center;
        private final Vec3 normal;
        private final Vec3 up;
        /**
         * An unconfigured quad is 1 by 1 with no rotation.
         */
        private double width = 1.0D;
        private double height = 1.0D;
        private double rotationRadians;

        private Builder(final Vec3 center, final Vec3 normal, final Vec3 up) {
            this.center = center;
            this.normal = normal;
            this.up = up;
        }

        public Builder size(final double width, final double height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder width(final double width) {
            this.width = width;
            return this;
        }

        public Builder height(final double height) {
            this.height = height;
            return this;
        }

        /**
         * Unlike the size setters, the rotation is checked immediately, so a bad angle throws here
         * rather than at build.
         */
        public Builder rotationRadians(final double rotationRadians) {
            if (!Double.isFinite(rotationRadians)) {
                throw new IllegalArgumentException("rotationRadians must be finite");
            }
            this.rotationRadians = rotationRadians;
            return this;
        }

        public Builder rotationDegrees(final double rotationDegrees) {
            // Degrees are converted, so 90 becomes pi/2. An infinite degree value stays infinite
            // and is rejected by rotationRadians.
            return this.rotationRadians(Math.toRadians(rotationDegrees));
        }

        /** Builds an immutable, already orthonormalized surface quad. */
        public DecalQuad build() { return new DecalQuad(this); }
    }
}
