/*
 * Takes the signed distance of each of the four corners from the plane, collects the corners lying
 * on it and the points where edges cross it, and merges points that nearly coincide. The two
 * points farthest apart are then clipped against the plane's half-length and half-breadth,
 * measured in its axis and cross-axis coordinates. The result is empty when the face is coplanar,
 * fewer than two points are found, the segment misses the bounds or it shrinks to a point.
 */
package com.lanvidex.vix.client.tear;

import com.lanvidex.vix.api.tear.TearPlane;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.phys.Vec3;

/** Computes the segment where a tear plane crosses a quad face, clipped to the plane's finite bounds. */
final class TearPlaneIntersections {
    /**
     * Tolerance for treating a signed distance or coordinate change as zero; a corner within it
     * counts as lying on the plane.
     */
    private static final double EPSILON = 0.0000001D;
    /**
     * Threshold compared against m_82557_ results: below it addUnique treats two points as one,
     * and clipToFinitePlane drops the segment as degenerate.
     */
    private static final double DUPLICATE_DISTANCE_SQUARED = 1.0E-12D;

    private TearPlaneIntersections() {
    }

    /**
     * Consecutive corners, including last back to first, are treated as edges, so the corners must
     * be given in order around the face.
     */
    static Optional<Segment> intersectFace(TearPlane plane, Vec3[] faceCorners) {
        if (faceCorners.length != 4) {
            throw new IllegalArgumentException("A face must contain exactly four corners");
        }

        double[] signedDistances = new double[faceCorners.length];
        boolean coplanar = true;
        for (int cornerIndex = 0; cornerIndex < faceCorners.length; cornerIndex++) {
            signedDistances[cornerIndex] = plane.signedDistance(faceCorners[cornerIndex]);
            if (Math.abs(signedDistances[cornerIndex]) > EPSILON) {
                coplanar = false;
            }
        }
        // A face lying wholly on the plane has no single crossing line, so it yields nothing.
        if (coplanar) {
            return Optional.empty();
        }

        List<Vec3> intersectionPoints = new ArrayList<>(4);
        for (int edgeIndex = 0; edgeIndex < faceCorners.length; edgeIndex++) {
            int nextIndex = (edgeIndex + 1) % faceCorners.length;
            Vec3 edgeStart = faceCorners[edgeIndex];
            Vec3 edgeEnd = faceCorners[nextIndex];
            double startDistance = signedDistances[edgeIndex];
            double endDistance = signedDistances[nextIndex];

            // Only each edge's start corner is tested, so each on-plane corner is checked once per
            // pass around the face.
            if (Math.abs(startDistance) <= EPSILON) {
                addUnique(intersectionPoints, edgeStart);
            }

            // Both ends must lie strictly beyond EPSILON on opposite sides; an edge ending on the
            // plane contributes that corner through the check above instead.
            boolean crossesPlane = (startDistance < -EPSILON && endDistance > EPSILON)
                    || (startDistance > EPSILON && endDistance < -EPSILON);
            if (crossesPlane) {
                // Fraction along the edge where the signed distance reaches zero, e.g. start 0.2
                // and end -0.6 give 0.2 / 0.8 = 0.25; opposite signs keep the denominator nonzero
                // and the fraction between 0 and 1.
                double interpolation = startDistance / (startDistance - endDistance);
                addUnique(intersectionPoints, edgeStart.m_165921_(edgeEnd, interpolation));
            }
        }

        // A single point means the plane only touches the face at a corner.
        if (intersectionPoints.size() < 2) {
            return Optional.empty();
        }

        Segment longestSegment = findLongestSegment(intersectionPoints);
        return clipToFinitePlane(plane, longestSegment.start(), longestSegment.end());
    }

    private static Segment findLongestSegment(List<Vec3> points) {
        Vec3 longestStart = points.get(0);
        Vec3 longestEnd = points.get(1);
        double longestDistanceSquared = longestStart.m_82557_(longestEnd);
        // Every unordered pair is compared, and only a strictly larger value replaces the best, so
        // ties keep the earliest pair.
        for (int firstIndex = 0; firstIndex < points.size(); firstIndex++) {
            for (int secondIndex = firstIndex + 1; secondIndex < points.size(); secondIndex++) {
                Vec3 candidateStart = points.get(firstIndex);
                Vec3 candidateEnd = points.get(secondIndex);
                double candidateDistanceSquared = candidateStart.m_82557_(candidateEnd);
                if (candidateDistanceSquared > longestDistanceSquared) {
                    longestStart = candidateStart;
                    longestEnd = candidateEnd;
                    longestDistanceSquared = candidateDistanceSquared;
                }
            }
        }
        return new Segment(longestStart, longestEnd);
    }

    private static Optional<Segment> clipToFinitePlane(TearPlane plane, Vec3 start, Vec3 end) {
        double startAxis = plane.axisCoordinate(start);
        double startCrossAxis = plane.crossAxisCoordinate(start);
        double endAxis = plane.axisCoordinate(end);
        double endCrossAxis = plane.crossAxisCoordinate(end);
        double deltaAxis = endAxis - startAxis;
        double deltaCrossAxis = endCrossAxis - startCrossAxis;

        // Parameter range along start to end that is still inside the bounds; both clipAxis calls
        // narrow the same array, so the second works on the first's result.
        double[] interval = new double[] {0.0D, 1.0D};
        if (!clipAxis(startAxis, deltaAxis, -plane.halfLength(), plane.halfLength(), interval)
                || !clipAxis(startCrossAxis, deltaCrossAxis, -plane.halfBreadth(), plane.halfBreadth(), interval)) {
            return Optional.empty();
        }

        Vec3 clippedStart = start.m_165921_(end, interval[0]);
        Vec3 clippedEnd = start.m_165921_(end, interval[1]);
        // Clipping can leave a segment that only grazes a bound, with both ends nearly the same.
        if (clippedStart.m_82557_(clippedEnd) <= DUPLICATE_DISTANCE_SQUARED) {
            return Optional.empty();
        }
        return Optional.of(new Segment(clippedStart, clippedEnd));
    }

    /**
     * Narrows interval to where start plus t times delta lies within minimum and maximum, e.g.
     * start -3, delta 4, bounds -1 and 1 give t from 0.5 to 1.0.
     */
    private static boolean clipAxis(double startCoordinate, double coordinateDelta, double minimum,
            double maximum, double[] interval) {
        // A change this small is parallel to the axis: no division is done, the interval stays as
        // it is, and the segment is kept only if its start lies within the bounds plus tolerance.
        if (Math.abs(coordinateDelta) <= EPSILON) {
            return startCoordinate >= minimum - EPSILON && startCoordinate <= maximum + EPSILON;
        }

        double firstIntersection = (minimum - startCoordinate) / coordinateDelta;
        double secondIntersection = (maximum - startCoordinate) / coordinateDelta;
        // A negative delta reaches the maximum first, so the bounds are ordered before narrowing.
        if (firstIntersection > secondIntersection) {
            double swap = firstIntersection;
            firstIntersection = secondIntersection;
            secondIntersection = swap;
        }
        interval[0] = Math.max(interval[0], firstIntersection);
        interval[1] = Math.min(interval[1], secondIntersection);
        // EPSILON slack keeps ranges that just touch.
        return interval[0] <= interval[1] + EPSILON;
    }

    private static void addUnique(List<Vec3> points, Vec3 candidate) {
        for (Vec3 point : points) {
            if (point.m_82557_(candidate) <= DUPLICATE_DISTANCE_SQUARED) {
                return;
            }
        }
        points.add(candidate);
    }

    record Segment(Vec3 start, Vec3 end) {
    }
}
