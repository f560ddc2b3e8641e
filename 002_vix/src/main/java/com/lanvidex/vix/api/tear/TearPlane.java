package com.lanvidex.vix.api.tear;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Immutable world-space plane beneath a projected tear.
 *
 * <p>The four corners are available when an
 * implementation needs detached or non-quad geometry.</p>
 */
public final class TearPlane
{
    /**
     * A squared length of 1e-10 corresponds to a length of 1e-5. Shorter vectors count as zero.
     */
    private static final double MIN_VECTOR_LENGTH_SQUARED = 1.0E-10D;

    private final Vec3 center;
    private final Vec3 normal;
    private final Vec3 axis;
    private final Vec3 crossAxis;
    private final double length;
    private final double breadth;

    private TearPlane(Builder builder)
    {
        this.center = requireFiniteVector("center", builder.center);
        // The normal is made unit length first because the projection below relies on a unit
        // normal.
        this.normal = normalize("normal", builder.normal);

        // Project the requested axis onto the plane; fall back when it is parallel to the normal.
        Vec3 requestedAxis = requireFiniteVector("axis", builder.axis);
        // For example, with normal (0,1,0) and requested axis (1,1,0), the projection gives
        // (1,0,0).
        Vec3 projectedAxis = requestedAxis.m_82546_(this.normal.m_82490_(requestedAxis.m_82526_(this.normal)));
        // An axis parallel to the normal, such as (0,2,0) against (0,1,0), projects to near zero
        // and uses the fallback instead.
        if(projectedAxis.m_82556_() <= MIN_VECTOR_LENGTH_SQUARED)
        {
            projectedAxis = createFallbackAxis(this.normal);
        }

        // After this step, axis, crossAxis and normal are mutually perpendicular unit vectors. The
        // final normalization absorbs rounding.
        this.axis = projectedAxis.m_82541_();
        this.crossAxis = this.normal.m_82537_(this.axis).m_82541_();
        // Sizes are checked after the geometry. Any failure throws before an instance exists.
        this.length = requirePositive("length", builder.length);
        this.breadth = requirePositive("breadth", builder.breadth);
    }

    /**
     * Creates a plane centered at {@code center}. {@code axis} defines the tear
     * length direction after it is orthogonalized against {@code normal}.
     */
    public static Builder builder(Vec3 center, Vec3 normal, Vec3 axis)
    {
        return new Builder(center, normal, axis);
    }

    public Vec3 center()
    {
        return this.center;
    }

    public Vec3 normal()
    {
        return this.normal;
    }

    /** Unit-length in-plane vector from {@link #center()} toward the positive length edge. */
    public Vec3 axis()
    {
        return this.axis;
    }

    /** Unit-length in-plane vector along the breadth. */
    public Vec3 crossAxis()
    {
        return this.crossAxis;
    }

    public double length()
    {
        return this.length;
    }

    public double breadth()
    {
        return this.breadth;
    }

    public double halfLength()
    {
        return this.length * 0.5D;
    }

    public double halfBreadth()
    {
        return this.breadth * 0.5D;
    }

    /** Returns the signed distance from this plane along {@link #normal()}. */
    public double signedDistance(Vec3 point)
    {
        Objects.requireNonNull(point, "point");
        // The result is positive on the side the normal points to and zero on the plane.
        return point.m_82546_(this.center).m_82526_(this.normal);
    }

    /** Returns the point's coordinate along {@link #axis()}, measured from the center. */
    public double axisCoordinate(Vec3 point)
    {
        Objects.requireNonNull(point, "point");
        return point.m_82546_(this.center).m_82526_(this.axis);
    }

    /** Returns the point's coordinate along {@link #crossAxis()}, measured from the center. */
    public double crossAxisCoordinate(Vec3 point)
    {
        Objects.requireNonNull(point, "point");
        return point.m_82546_(this.center).m_82526_(this.crossAxis);
    }

    /**
     * Returns the four corners in this order:
     * (+length, +breadth), (+length, -breadth), (-length, +breadth), (-length, -breadth).
     */
    public List<Vec3> corners()
    {
        // Half extents are used because the corners are measured from the center.
        Vec3 lengthOffset = this.axis.m_82490_(halfLength());
        Vec3 breadthOffset = this.crossAxis.m_82490_(halfBreadth());
        return List.of(
                this.center.m_82549_(lengthOffset).m_82549_(breadthOffset),
                this.center.m_82549_(lengthOffset).m_82546_(breadthOffset),
                this.center.m_82546_(lengthOffset).m_82549_(breadthOffset),
                this.center.m_82546_(lengthOffset).m_82546_(breadthOffset)
        );
    }

    /**
     * Returns an {@link AABB} containing this plane and expanded by
     * {@code margin} on every axis.
     *
     * @throws IllegalArgumentException when the margin is non-finite or negative
     */
    public AABB bounds(double margin)
    {
        if(!Double.isFinite(margin) || margin < 0.0D)
        {
            throw new IllegalArgumentException("margin must be finite and non-negative");
        }

        // A tilted plane is not axis-aligned, so its box comes from the four corners. A horizontal
        // plane has zero Y extent, and only the margin gives it height.
        List<Vec3> planeCorners = corners();
        double minimumX = Double.POSITIVE_INFINITY;
        double minimumY = Double.POSITIVE_INFINITY;
        double minimumZ = Double.POSITIVE_INFINITY;
        double maximumX = Double.NEGATIVE_INFINITY;
        double maximumY = Double.NEGATIVE_INFINITY;
        double maximumZ = Double.NEGATIVE_INFINITY;

        for(Vec3 corner : planeCorners)
        {
            minimumX = Math.min(minimumX, corner.f_82479_);
            minimumY = Math.min(minimumY, corner.f_82480_);
            minimumZ = Math.min(minimumZ, corner.f_82481_);
            maximumX = Math.max(maximumX, corner.f_82479_);
            maximumY = Math.max(maximumY, corner.f_82480_);
            maximumZ = Math.max(maximumZ, corner.f_82481_);
        }

        return new AABB(minimumX, minimumY, minimumZ, maximumX, maximumY, maximumZ).m_82400_(margin);
    }

    private static Vec3 createFallbackAxis(Vec3 normal)
    {
        // World up serves as the reference unless the normal is nearly vertical (|y| >= 0.9), in
        // which case X is used. This keeps the reference far from parallel to the normal. For
        // example, normal (0,1,0) yields the fallback axis (1,0,0).
        Vec3 referenceAxis = Math.abs(normal.f_82480_) < 0.9D
                ? new Vec3(0.0D, 1.0D, 0.0D)
                : new Vec3(1.0D, 0.0D, 0.0D);
        return referenceAxis.m_82546_(normal.m_82490_(referenceAxis.m_82526_(normal))).m_82541_();
    }

    private static Vec3 normalize(String name, Vec3 vector)
    {
        Vec3 finiteVector = requireFiniteVector(name, vector);
        if(finiteVector.m_82556_() <= MIN_VECTOR_LENGTH_SQUARED)
        {
            throw new IllegalArgumentException(name + " must not be a zero-length vector");
        }
        return finiteVector.m_82541_();
    }

    private static Vec3 requireFiniteVector(String name, Vec3 vector)
    {
        Objects.requireNonNull(vector, name);
        // Rejects NaN and both infinities in any coordinate.
        if(!Double.isFinite(vector.f_82479_) || !Double.isFinite(vector.f_82480_) || !Double.isFinite(vector.f_82481_))
        {
            throw new IllegalArgumentException(name + " must contain finite coordinates");
        }
        return vector;
    }

    private static double requirePositive(String name, double value)
    {
        // Rejects NaN, infinities, zero and negatives.
        if(!Double.isFinite(value) || value <= 0.0D)
        {
            throw new IllegalArgumentException(name + " must be finite and greater than zero");
        }
        return value;
    }

    /** Fluent builder for {@link TearPlane}. */
    public static final class Builder
    {
        private final Vec3 center;
        private final Vec3 normal;
        private final Vec3 axis;
        /**
         * These defaults apply when length or breadth is not set. The setters do not validate;
         * build() does.
         */
        private double length = 8.0D;
        private double breadth = 4.0D;

        private Builder(Vec3 center, Vec3 normal, Vec3 axis)
        {
            // Inputs are stored unchecked. Null and non-finite vectors are rejected only when
            // build() runs.
            this.center = center;
            this.normal = normal;
            this.axis = axis;
        }

        /** Sets the tear's local length. This dimension follows {@code axis}. */
        public Builder length(double length)
        {
            this.length = length;
            return this;
        }

        /** Sets the tear's breadth in the plane, perpendicular to {@code axis}. */
        public Builder breadth(double breadth)
        {
            this.breadth = breadth;
            return this;
        }

        /** Creates the immutable tear plane. */
        public TearPlane build()
        {
            return new TearPlane(this);
        }
    }
}
