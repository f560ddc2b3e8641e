/*
 * Turns a tear plane into scratch decals on nearby block surfaces. project scans every block
 * position in the plane's bounds, takes each visible face of each box in the block's shape,
 * intersects that face with the plane, and turns each new chord into one TearDecal. A decal's
 * strokes, appearance and timing are drawn in that order from one SplittableRandom. That random is
 * seeded from the request seed, block, face and box index, so the same request over the same
 * blocks yields the same decals. Stroke builders keep their points on the face by clamping, and
 * timing derives a reveal delay from where the chord lies along the plane.
 */
package com.lanvidex.vix.client.tear;

import com.lanvidex.vix.VIX;
import com.lanvidex.vix.api.tear.TearPlane;
import com.lanvidex.vix.api.tear.TearRevealMode;
import com.lanvidex.vix.api.tear.TearStyle;
import com.lanvidex.vix.api.tear.TearTextureRegion;
import com.lanvidex.vix.client.lib.tear.TearDecal;
import com.lanvidex.vix.client.lib.tear.TearEffectRequest;
import com.lanvidex.vix.client.lib.tear.TearScratchAppearance;
import com.lanvidex.vix.client.lib.tear.TearScratchTiming;
import com.lanvidex.vix.client.lib.tear.TearStroke;
import com.lanvidex.vix.client.lib.tear.TearStrokePoint;
import com.lanvidex.vix.client.lib.tear.TearSurfaceProjector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.SplittableRandom;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.ApiStatus;

/**
 * Projects a tear plane onto visible voxel-shape boxes and transforms the
 * resulting local chords into deterministic, world-space scratch decals.
 */
@OnlyIn(Dist.CLIENT)
@ApiStatus.Internal
final class VoxelShapeTearProjector implements TearSurfaceProjector {
    /**
     * Tolerance for deciding that a local box side sits on the block cell's 0 or 1 plane in
     * touchesBlockBoundary.
     */
    private static final double BOUNDARY_EPSILON = 1.0E-6;
    /**
     * Chords whose squared length is at or below this are drawn as a plain two-point stroke, with
     * no subdivision or jitter.
     */
    private static final double MIN_SEGMENT_LENGTH_SQUARED = 1.0E-10;
    /**
     * A secondary-stroke point within this squared distance of the previous kept point is dropped.
     */
    private static final double MIN_POINT_DISTANCE_SQUARED = 1.0E-8;
    /**
     * Upper limit on main-stroke subdivisions, so a main stroke has at most 65 points.
     */
    private static final int MAX_SUBDIVISIONS = 64;

    @Override
    public List<TearDecal> project(final ClientLevel level, final TearEffectRequest request) {
        final TearPlane plane = request.plane();
        final TearStyle style = request.style();
        // Widens the bounds so that strokes pushed sideways by edge width and jaggedness are still
        // found. For example, edgeWidth 0.1, scratchWidthVariation 0.5 and jaggedness 0.2 give 1 +
        // 0.15 + 0.2 = 1.35.
        final double margin = 1.0D
                + style.edgeWidth() * (1.0D + style.scratchWidthVariation())
                + style.jaggedness();
        final AABB bounds = plane.bounds(margin);
        final int minX = Mth.m_14107_(bounds.f_82288_);
        // Only y is further limited by values taken from the level, using Math.max here and
        // Math.min for maxY.
        final int minY = Math.max(level.m_141937_(),
                Mth.m_14107_(bounds.f_82289_));
        final int minZ = Mth.m_14107_(bounds.f_82290_);
        final int maxX = Mth.m_14107_(bounds.f_82291_);
        final int maxY = Math.min(level.m_151558_() - 1,
                Mth.m_14107_(bounds.f_82292_));
        final int maxZ = Mth.m_14107_(bounds.f_82293_);

        // If the level limits leave minY above maxY, the y range is empty and no blocks are
        // scanned.
        if (minY > maxY) {
            return List.of();
        }

        // Spans and their product are computed in long so a large box cannot overflow int. For
        // example, bounds spanning 5 by 4 by 6 blocks cost 120 checks.
        final long spanX = (long) maxX - minX + 1L;
        final long spanY = (long) maxY - minY + 1L;
        final long spanZ = (long) maxZ - minZ + 1L;
        final long checks = spanX * spanY * spanZ;

        // The budget is all-or-nothing: an oversize region is logged and yields no decals at all
        // rather than a partial scan.
        if (checks > request.maxBlockChecks()) {
            VIX.LOGGER.warn(
                    "Skipped tear projection {} because its bounds require {} block checks (limit: {})",
                    request.id(),
                    checks,
                    request.maxBlockChecks());
            return List.of();
        }

        final List<TearDecal> decals = new ArrayList<>();
        // Keys of chords already turned into decals, so the same chord found twice at one block
        // and face is emitted once.
        final Set<SegmentKey> emittedSegments = new HashSet<>();

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    final BlockPos pos = new BlockPos(x, y, z);

                    if (!level.m_46805_(pos)) {
                        continue;
                    }

                    final BlockState state = level.m_8055_(pos);

                    // The request's filter sees the block state before any shape work, so excluded
                    // blocks cost no geometry.
                    if (!request.blockFilter().test(level, pos, state)) {
                        continue;
                    }

                    // Scratches land on this shape's boxes rather than on a full cube; a shape for
                    // which m_83281_ is true is skipped.
                    final VoxelShape shape = state.m_60651_(
                            level,
                            pos,
                            CollisionContext.m_82749_());

                    if (shape.m_83281_()) {
                        continue;
                    }

                    final List<AABB> localBoxes = shape.m_83299_();

                    for (int boxIndex = 0; boxIndex < localBoxes.size(); boxIndex++) {
                        final AABB localBox = localBoxes.get(boxIndex);
                        // Shape boxes are local to the block, so they are shifted by the block
                        // coordinates to meet the plane in world space. The local box is kept for
                        // the boundary test.
                        final AABB worldBox = localBox.m_82386_(x, y, z);

                        // Each box is tried on all six faces, and hidden faces are dropped before
                        // the plane intersection runs.
                        for (final Direction direction : Direction.values()) {
                            if (!isFaceVisible(level, pos, state, localBox, direction)) {
                                continue;
                            }

                            // The corners go around the face in order, and the Optional result
                            // means a face gives at most one chord.
                            final Optional<TearPlaneIntersections.Segment> intersection = TearPlaneIntersections.intersectFace(
                                    plane,
                                    createFaceCorners(worldBox, direction));

                            if (intersection.isEmpty()) {
                                continue;
                            }

                            final TearPlaneIntersections.Segment segment = intersection.get();
                            final SegmentKey segmentKey = SegmentKey.create(pos, direction, segment);

                            // Set.add returns false for a key already present, which skips
                            // duplicates. The key holds block, face and chord but not the box
                            // index, so two boxes of one block giving the same chord on the same
                            // face produce a single decal.
                            if (!emittedSegments.add(segmentKey)) {
                                continue;
                            }

                            // The seed combines the request seed, the packed position, the
                            // direction and the box index. The +1 keeps ordinal 0 and box 0 from
                            // zeroing their terms, and mix64 spreads the combined bits before
                            // seeding.
                            final long decalSeed = mix64(
                                    request.seed()
                                            ^ pos.m_121878_()
                                            ^ (direction.ordinal() + 1L) * -7046029254386353131L
                                            ^ (boxIndex + 1L) * -4417276706812531889L);
                            final SplittableRandom random = new SplittableRandom(decalSeed);

                            // Random draws happen in a fixed order: strokes, then appearance, then
                            // timing. Reordering or adding draws changes every decal produced for
                            // the same seed.
                            final List<TearStroke> strokes = buildStrokes(segment, worldBox, direction, style, random);
                            final TearScratchAppearance appearance = buildAppearance(style, random);
                            final TearScratchTiming timing = buildTiming(
                                    plane,
                                    segment,
                                    style,
                                    random);

                            decals.add(new TearDecal(
                                    pos,
                                    direction,
                                    strokes,
                                    appearance,
                                    timing,
                                    decalSeed));

                            // The limit is checked after adding, so a positive limit stops the
                            // list at exactly maxDecals. A zero or negative limit still lets the
                            // first decal through.
                            if (decals.size() >= request.maxDecals()) {
                                return List.copyOf(decals);
                            }
                        }
                    }
                }
            }
        }

        return List.copyOf(decals);
    }

    /**
     * A face that does not reach the block cell's boundary is always treated as visible, since no
     * neighbour can cover it. Otherwise the answer comes from Block.m_152444_, given the
     * neighbouring position in that direction.
     */
    private static boolean isFaceVisible(
            final ClientLevel level,
            final BlockPos pos,
            final BlockState state,
            final AABB localBox,
            final Direction direction) {
        if (!touchesBlockBoundary(localBox, direction)) {
            return true;
        }

        return Block.m_152444_(
                state,
                level,
                pos,
                direction,
                pos.m_121945_(direction));
    }

    /**
     * True when the box side for this direction lies on the cell's 0 or 1 plane within
     * BOUNDARY_EPSILON. For example, for UP a value of 0.5 differs from 1.0 by 0.5, so the face
     * counts as interior and is visible without asking the neighbour.
     */
    private static boolean touchesBlockBoundary(
            final AABB localBox,
            final Direction direction) {
        return switch (direction) {
            case DOWN -> Math.abs(localBox.f_82289_) <= BOUNDARY_EPSILON;
            case UP -> Math.abs(localBox.f_82292_ - 1.0D) <= BOUNDARY_EPSILON;
            case NORTH -> Math.abs(localBox.f_82290_) <= BOUNDARY_EPSILON;
            case SOUTH -> Math.abs(localBox.f_82293_ - 1.0D) <= BOUNDARY_EPSILON;
            case WEST -> Math.abs(localBox.f_82288_) <= BOUNDARY_EPSILON;
            case EAST -> Math.abs(localBox.f_82291_ - 1.0D) <= BOUNDARY_EPSILON;
        };
    }

    /**
     * Returns the four corners of the box face in the direction. Each case keeps one box
     * coordinate fixed for all four points, and consecutive entries share an edge, so the corners
     * walk around the face.
     */
    private static Vec3[] createFaceCorners(
            final AABB box,
            final Direction direction) {
        return switch (direction) {
            case DOWN -> new Vec3[] {
                    new Vec3(box.f_82288_, box.f_82289_, box.f_82290_),
                    new Vec3(box.f_82291_, box.f_82289_, box.f_82290_),
                    new Vec3(box.f_82291_, box.f_82289_, box.f_82293_),
                    new Vec3(box.f_82288_, box.f_82289_, box.f_82293_)
            };
            case UP -> new Vec3[] {
                    new Vec3(box.f_82288_, box.f_82292_, box.f_82290_),
                    new Vec3(box.f_82288_, box.f_82292_, box.f_82293_),
                    new Vec3(box.f_82291_, box.f_82292_, box.f_82293_),
                    new Vec3(box.f_82291_, box.f_82292_, box.f_82290_)
            };
            case NORTH -> new Vec3[] {
                    new Vec3(box.f_82288_, box.f_82289_, box.f_82290_),
                    new Vec3(box.f_82288_, box.f_82292_, box.f_82290_),
                    new Vec3(box.f_82291_, box.f_82292_, box.f_82290_),
                    new Vec3(box.f_82291_, box.f_82289_, box.f_82290_)
            };
            case SOUTH -> new Vec3[] {
                    new Vec3(box.f_82288_, box.f_82289_, box.f_82293_),
                    new Vec3(box.f_82291_, box.f_82289_, box.f_82293_),
                    new Vec3(box.f_82291_, box.f_82292_, box.f_82293_),
                    new Vec3(box.f_82288_, box.f_82292_, box.f_82293_)
            };
            case WEST -> new Vec3[] {
                    new Vec3(box.f_82288_, box.f_82289_, box.f_82290_),
                    new Vec3(box.f_82288_, box.f_82289_, box.f_82293_),
                    new Vec3(box.f_82288_, box.f_82292_, box.f_82293_),
                    new Vec3(box.f_82288_, box.f_82292_, box.f_82290_)
            };
            case EAST -> new Vec3[] {
                    new Vec3(box.f_82291_, box.f_82289_, box.f_82290_),
                    new Vec3(box.f_82291_, box.f_82292_, box.f_82290_),
                    new Vec3(box.f_82291_, box.f_82292_, box.f_82293_),
                    new Vec3(box.f_82291_, box.f_82289_, box.f_82293_)
            };
        };
    }

    /**
     * Builds the main stroke, then optional branches and micro scratches around it. All offsets
     * are measured along the chord tangent and the sideways in-face axis.
     */
    private static List<TearStroke> buildStrokes(
            final TearPlaneIntersections.Segment chord,
            final AABB box,
            final Direction direction,
            final TearStyle style,
            final SplittableRandom random) {
        final TearStroke primary = buildMainStroke(chord, box, direction, style, random);
        // The capacity covers the worst case, where every branch and micro scratch succeeds.
        final List<TearStroke> strokes = new ArrayList<>(
                1 + style.maxBranches() + style.maxMicroScratches());

        strokes.add(primary);

        final Vec3 chordVector = chord.end().m_82546_(chord.start());
        final double chordLength = chordVector.m_82553_();

        // A near-zero chord gives no usable direction to divide by, so only the main stroke is
        // returned.
        if (chordLength <= 1.0E-5D) {
            return List.copyOf(strokes);
        }

        final Vec3 tangent = chordVector.m_82490_(1.0D / chordLength);
        final Vec3 normal = faceNormal(direction);
        // binormal is built from the face normal and the tangent, and serves as the sideways axis
        // for pushing points off the chord.
        final Vec3 binormal = normal.m_82537_(tangent).m_82541_();

        for (int branch = 0; branch < style.maxBranches(); branch++) {
            // Each slot is tried independently: a branchChance of 1 keeps every slot, and 0 keeps
            // practically none.
            if (random.nextDouble() > style.branchChance()) {
                continue;
            }

            // Branches start away from the stroke ends, between 16% and 84% of the way along the
            // main stroke.
            final double anchorT = random.nextDouble(0.16D, 0.84D);
            final Vec3 anchor = interpolate(primary, anchorT);
            final double side = random.nextBoolean() ? 1.0D : -1.0D;
            // The tangent weight of -0.22 to 0.58 is small next to the sideways weight of 0.72 to
            // 1.18. Branches therefore leave the main stroke at a steep angle, mostly leaning
            // forward.
            final double forward = random.nextDouble(-0.22D, 0.58D);
            final Vec3 branchDirection = tangent.m_82490_(forward)
                    .m_82549_(binormal.m_82490_(side * random.nextDouble(0.72D, 1.18D)))
                    .m_82541_();
            // The length is the smaller of an absolute 0.18 to 0.48 and a chord-relative share
            // with a 0.07 floor. For example, a 0.5 chord allows 0.12 to 0.26, so short chords get
            // short branches.
            final double branchLength = Math.min(
                    random.nextDouble(0.18D, 0.48D),
                    Math.max(0.07D, chordLength * random.nextDouble(0.24D, 0.52D)));

            // Branches get 3 to 5 points, 65% of the style jaggedness, and reduced width and
            // opacity multipliers. A branch that collapses below two points is dropped.
            buildSecondaryStroke(
                    anchor,
                    branchDirection,
                    branchLength,
                    3 + random.nextInt(3),
                    box,
                    direction,
                    style.jaggedness() * 0.65D,
                    random.nextDouble(0.34D, 0.58D),
                    random.nextDouble(0.62D, 0.9D),
                    random).ifPresent(strokes::add);
        }

        for (int micro = 0; micro < style.maxMicroScratches(); micro++) {
            if (random.nextDouble() > style.microScratchChance()) {
                continue;
            }

            final double t = random.nextDouble(0.12D, 0.88D);
            final double side = random.nextBoolean() ? 1.0D : -1.0D;

            // Micro scratches sit beside the main stroke, shifted sideways by 0.8 to 2.4 edge
            // widths. The anchor is clamped back onto the face before use.
            final Vec3 anchor = clampToFace(
                    interpolate(primary, t)
                            .m_82549_(binormal.m_82490_(side * style.edgeWidth() * random.nextDouble(0.8D, 2.4D))),
                    box,
                    direction);

            // Micro scratches run roughly parallel to the chord, in either direction, with a
            // sideways tilt of at most 0.34.
            final Vec3 microDirection = tangent.m_82490_(random.nextBoolean() ? 1.0D : -1.0D)
                    .m_82549_(binormal.m_82490_(random.nextDouble(-0.34D, 0.34D)))
                    .m_82541_();
            // This follows the same pattern as branch length but shorter: 0.06 to 0.24 absolute,
            // and a chord share of 10% to 28% with a 0.04 floor.
            final double microLength = Math.min(
                    random.nextDouble(0.06D, 0.24D),
                    Math.max(0.04D, chordLength * random.nextDouble(0.1D, 0.28D)));

            // Two or three points and 28% of the jaggedness keep these scratches short and nearly
            // straight.
            buildSecondaryStroke(
                    anchor,
                    microDirection,
                    microLength,
                    2 + random.nextInt(2),
                    box,
                    direction,
                    style.jaggedness() * 0.28D,
                    random.nextDouble(0.16D, 0.31D),
                    random.nextDouble(0.28D, 0.58D),
                    random).ifPresent(strokes::add);
        }

        return List.copyOf(strokes);
    }

    /**
     * Subdivides the chord and displaces each point sideways by a smoothed random walk. The walk's
     * amplitude is scaled by sin(pi t), which is largest mid-chord and near zero at both ends,
     * keeping the ends on the chord endpoints.
     */
    private static TearStroke buildMainStroke(
            final TearPlaneIntersections.Segment chord,
            final AABB box,
            final Direction direction,
            final TearStyle style,
            final SplittableRandom random) {
        final Vec3 chordVector = chord.end().m_82546_(chord.start());
        final double chordLengthSquared = chordVector.m_82556_();

        // Degenerate chords make no random draws, so the appearance and timing draws that follow
        // start earlier in the sequence.
        if (chordLengthSquared <= MIN_SEGMENT_LENGTH_SQUARED) {
            return new TearStroke(List.of(
                    new TearStrokePoint(chord.start(), 0.12F),
                    new TearStrokePoint(chord.end(), 0.12F)));
        }

        final double chordLength = Math.sqrt(chordLengthSquared);
        // The segment count is the ceiling of chordLength / targetSegmentLength, passed with 2 and
        // MAX_SUBDIVISIONS as limits. For example, a 1.0 chord with target 0.125 gives 8 segments
        // and 9 points.
        final int segments = Mth.m_14045_(
                (int) Math.ceil(chordLength / style.targetSegmentLength()),
                2,
                MAX_SUBDIVISIONS);
        final Vec3 tangent = chordVector.m_82490_(1.0D / chordLength);
        final Vec3 normal = faceNormal(direction);
        final Vec3 binormal = normal.m_82537_(tangent).m_82541_();
        final List<TearStrokePoint> points = new ArrayList<>(segments + 1);

        double previous = 0.0D;

        for (int index = 0; index <= segments; index++) {
            final double t = (double) index / segments;
            final Vec3 base = chord.start().m_165921_(chord.end(), t);
            final double ridge = Math.sin(Math.PI * t);

            // previous keeps 58% of the last offset and adds 42% fresh noise, so neighbouring
            // points drift together instead of zigzagging. fine adds a smaller independent wiggle
            // on top.
            previous = previous * 0.58D + random.nextDouble(-1.0D, 1.0D) * 0.42D;
            final double fine = random.nextDouble(-1.0D, 1.0D) * 0.28D;
            final double offsetAmount = (previous + fine)
                    * style.jaggedness()
                    * ridge;

            final Vec3 jittered = base.m_82549_(binormal.m_82490_(offsetAmount));
            // Jitter can push a point past the box, so the point is clamped back onto the face.
            final Vec3 clamped = clampToFace(jittered, box, direction);

            // Width tapers toward the ends: at t 0 ridge is 0 and taper is 1 - taperStrength,
            // while at t 0.5 taper is 1. For example, taperStrength 0.7 gives end widths near 0.3
            // before variation.
            final double taper = 1.0D - style.taperStrength()
                    * (1.0D - Math.pow(Math.max(0.0D, ridge), 0.58D));
            final double localVariation = randomScale(random, style.pointWidthVariation());
            // Width never drops below 0.06, even when taper and variation would go lower.
            final float width = (float) Math.max(0.06D, taper * localVariation);

            points.add(new TearStrokePoint(clamped, width));
        }

        return new TearStroke(points);
    }

    /**
     * Walks from start along direction for length, jittering sideways, and returns empty if fewer
     * than two points remain. Both callers pass at least two points, so index / (points - 1) never
     * divides by zero.
     */
    private static Optional<TearStroke> buildSecondaryStroke(
            final Vec3 start,
            final Vec3 direction,
            final double length,
            final int points,
            final AABB box,
            final Direction face,
            final double jaggedness,
            final double widthMultiplier,
            final double opacityMultiplier,
            final SplittableRandom random) {
        final Vec3 normal = faceNormal(face);
        final Vec3 binormal = normal.m_82537_(direction).m_82541_();
        final List<TearStrokePoint> resultPoints = new ArrayList<>(points);

        for (int index = 0; index < points; index++) {
            final double t = (double) index / (points - 1);
            final double ridge = Math.sin(Math.PI * t);

            final Vec3 position = start.m_82549_(direction.m_82490_(length * t))
                    .m_82549_(binormal.m_82490_(random.nextDouble(-1.0D, 1.0D) * jaggedness * ridge));

            final Vec3 clamped = clampToFace(position, box, face);

            // Clamping can pin several points to the same spot at a face edge; such repeats are
            // skipped rather than added.
            if (!resultPoints.isEmpty()
                    && resultPoints.get(resultPoints.size() - 1)
                            .position()
                            .m_82557_(clamped) <= MIN_POINT_DISTANCE_SQUARED) {
                continue;
            }

            // Width falls from 1 at the start toward 0.04^0.72, about 0.098, at the end, so
            // secondary strokes taper one way; 0.04 is also the absolute floor.
            final double taper = Math.pow(Math.max(0.04D, 1.0D - t), 0.72D);
            final double variation = random.nextDouble(0.82D, 1.18D);
            resultPoints.add(new TearStrokePoint(
                    clamped,
                    (float) Math.max(0.04D, taper * variation)));
        }

        if (resultPoints.size() < 2) {
            return Optional.empty();
        }

        return Optional.of(new TearStroke(
                resultPoints,
                (float) widthMultiplier,
                (float) opacityMultiplier));
    }

    /**
     * Finds the position at fraction t of the point list, treating points as evenly spaced. For
     * example, 9 points and t 0.3 give location 2.4, index 2 and localT 0.4. The index is capped
     * at size - 2, so t 1 uses the last pair with localT 1; at least two points are needed, which
     * every main stroke has.
     */
    private static Vec3 interpolate(
            final TearStroke stroke,
            final double t) {
        final List<TearStrokePoint> points = stroke.points();
        final double location = Mth.m_14008_(t, 0.0D, 1.0D)
                * (points.size() - 1);
        final int index = Math.min((int) location, points.size() - 2);
        final double localT = location - index;

        return points.get(index).position()
                .m_165921_(points.get(index + 1).position(), localT);
    }

    private static TearScratchAppearance buildAppearance(
            final TearStyle style,
            final SplittableRandom random) {
        final List<TearTextureRegion> textures = style.textures();
        // style.textures() must not be empty, since SplittableRandom.nextInt(0) throws.
        final TearTextureRegion texture = textures.get(random.nextInt(textures.size()));
        final double widthScale = randomScale(random, style.scratchWidthVariation());
        // Opacity is reduced by up to scratchOpacityVariation and kept within 0 to 1. For example,
        // a variation of 0.3 gives 0.7 to 1.
        final float opacity = (float) Mth.m_14008_(
                1.0D - random.nextDouble() * style.scratchOpacityVariation(),
                0.0D,
                1.0D);
        // Because of the short-circuit, no coin is drawn when mirroring is off, which shifts the
        // later timing draws for the same seed.
        final boolean mirror = style.randomTextureMirroring() && random.nextBoolean();

        return new TearScratchAppearance(
                texture,
                style.coreColor(),
                style.edgeColor(),
                style.coreWidth() * widthScale,
                style.edgeWidth() * widthScale,
                style.surfaceOffset(),
                opacity,
                mirror);
    }

    /**
     * Randomises lifetime and fades, fits the fades inside the lifetime, and delays the decal by
     * how far along the plane its chord lies, plus random jitter.
     */
    private static TearScratchTiming buildTiming(
            final TearPlane plane,
            final TearPlaneIntersections.Segment chord,
            final TearStyle style,
            final SplittableRandom random) {
        final int lifetime = varyTicks(
                style.lifetimeTicks(),
                style.lifetimeVariationTicks(),
                1,
                random);
        final int fadeIn = varyTicks(
                style.fadeInTicks(),
                style.fadeInVariationTicks(),
                0,
                random);
        final int fadeOut = varyTicks(
                style.fadeOutTicks(),
                style.fadeOutVariationTicks(),
                0,
                random);

        // Fade-in takes priority, so the two fades together never exceed the lifetime. For
        // example, lifetime 40, fade-in 30 and fade-out 20 become fades of 30 and 10.
        final int clampedFadeIn = Math.min(fadeIn, lifetime);
        final int clampedFadeOut = Math.min(fadeOut, lifetime - clampedFadeIn);
        final float evenRevealProgress = calculateRevealProgress(
                plane,
                style.revealMode(),
                chord);
        // For example, a progress of 0.25 with revealTicks 20 gives a base delay of 5.
        final long baseDelay = Math.round(evenRevealProgress * style.revealTicks());
        final int delayVariation = style.delayVariationTicks() == 0
                ? 0
                : nextInclusive(random, style.delayVariationTicks());
        // The cap keeps delay plus lifetime within int range, so the int cast below cannot wrap.
        final long totalDelay = Math.min(
                Integer.MAX_VALUE - (long) lifetime,
                baseDelay + delayVariation);

        return new TearScratchTiming(
                (int) totalDelay,
                lifetime,
                clampedFadeIn,
                clampedFadeOut);
    }

    /**
     * Returns base shifted by a random amount from minus to plus variation, floored at minimum.
     * For example, base 100 and variation 20 give 80 to 120. The Integer.MAX_VALUE branch avoids
     * variation + 1 overflowing, and the sum is done in long so it cannot wrap.
     */
    private static int varyTicks(
            final int base,
            final int variation,
            final int minimum,
            final SplittableRandom random) {
        // With no variation, no random numbers are drawn, so switching a variation between zero
        // and nonzero shifts every later draw.
        if (variation == 0) {
            return Math.max(minimum, base);
        }

        final int offset = variation == Integer.MAX_VALUE
                ? random.nextInt(Integer.MAX_VALUE)
                : random.nextInt(variation + 1);

        final long signedOffset = random.nextBoolean() ? offset : -offset;
        final long value = base + signedOffset;

        return (int) Math.max(minimum, Math.min(Integer.MAX_VALUE, value));
    }

    /**
     * Returns 1 plus a uniform value from minus to plus variation, and at least 0.01. A zero
     * variation returns 1 without drawing.
     */
    private static double randomScale(
            final SplittableRandom random,
            final double variation) {
        if (variation == 0.0D) {
            return 1.0D;
        }

        return Math.max(0.01D, 1.0D + random.nextDouble(-variation, variation));
    }

    /**
     * Returns a uniform value from 0 to maximumInclusive. Integer.MAX_VALUE is special-cased
     * because adding 1 would overflow, so that top value itself is never returned.
     */
    private static int nextInclusive(
            final SplittableRandom random,
            final int maximumInclusive) {
        return maximumInclusive == Integer.MAX_VALUE
                ? random.nextInt(Integer.MAX_VALUE)
                : random.nextInt(maximumInclusive + 1);
    }

    /**
     * Clamps each coordinate into the box, then replaces the coordinate picked by the direction
     * with a single box value, so the result lies on that face.
     */
    private static Vec3 clampToFace(
            final Vec3 point,
            final AABB box,
            final Direction direction) {
        final double x = Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_);
        final double y = Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_);
        final double z = Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_);

        return switch (direction) {
            case DOWN -> new Vec3(x, box.f_82289_, z);
            case UP -> new Vec3(x, box.f_82292_, z);
            case NORTH -> new Vec3(x, y, box.f_82290_);
            case SOUTH -> new Vec3(x, y, box.f_82293_);
            case WEST -> new Vec3(box.f_82288_, y, z);
            case EAST -> new Vec3(box.f_82291_, y, z);
        };
    }

    /**
     * Builds the face's axis vector from the direction's three integer components.
     */
    private static Vec3 faceNormal(final Direction direction) {
        return new Vec3(
                direction.m_122429_(),
                direction.m_122430_(),
                direction.m_122431_());
    }

    /**
     * Maps the chord midpoint to a value from 0 to 1 along the plane: FORWARD grows from one end
     * and FROM_CENTER from the middle. For example, halfLength 4, length 8 and coordinate 2 give
     * 0.75 for FORWARD and 0.5 for FROM_CENTER.
     */
    private static float calculateRevealProgress(
            final TearPlane plane,
            final TearRevealMode mode,
            final TearPlaneIntersections.Segment chord) {
        if (mode == TearRevealMode.INSTANT) {
            return 0.0F;
        }

        final Vec3 midpoint = chord.start()
                .m_82549_(chord.end())
                .m_82490_(0.5D);
        final double coordinate = plane.axisCoordinate(midpoint);
        // INSTANT has already returned above, but the switch expression must still cover every
        // constant.
        final double progress = switch (mode) {
            case INSTANT -> 0.0D;
            case FORWARD -> (coordinate + plane.halfLength()) / plane.length();
            case FROM_CENTER -> Math.abs(coordinate) / plane.halfLength();
        };

        return (float) Mth.m_14008_(progress, 0.0D, 1.0D);
    }

    /**
     * Scrambles the combined seed with three shift-xor steps and two multiplications, so nearby
     * inputs, such as adjacent positions, give unrelated seeds.
     */
    private static long mix64(final long value) {
        long z = value;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /**
     * Deduplication key for a chord: the block, the face ordinal and both endpoints rounded to a
     * 1/4096 grid, with the endpoints ordered so that a chord and its reverse match.
     */
    private record SegmentKey(
            long blockPos,
            int direction,
            long sx,
            long sy,
            long sz,
            long ex,
            long ey,
            long ez) {
        private static SegmentKey create(
                final BlockPos pos,
                final Direction direction,
                final TearPlaneIntersections.Segment segment) {
            long[] start = quantize(segment.start());
            long[] end = quantize(segment.end());

            // Endpoints are ordered by x, then y, then z; swapping makes the key independent of
            // which end the intersection reported first.
            if (compare(start, end) > 0) {
                final long[] swap = start;
                start = end;
                end = swap;
            }

            return new SegmentKey(
                    pos.m_121878_(),
                    direction.ordinal(),
                    start[0],
                    start[1],
                    start[2],
                    end[0],
                    end[1],
                    end[2]);
        }

        /**
         * Rounds to multiples of 1/4096 so chords differing only by floating-point noise compare
         * equal. For example, 0.5 becomes 2048.
         */
        private static long[] quantize(final Vec3 point) {
            return new long[] {
                    Math.round(point.f_82479_ * 4096.0D),
                    Math.round(point.f_82480_ * 4096.0D),
                    Math.round(point.f_82481_ * 4096.0D)
            };
        }

        private static int compare(
                final long[] first,
                final long[] second) {
            for (int i = 0; i < first.length; i++) {
                final int comparison = Long.compare(first[i], second[i]);

                if (comparison != 0) {
                    return comparison;
                }
            }

            return 0;
        }
    }
}
