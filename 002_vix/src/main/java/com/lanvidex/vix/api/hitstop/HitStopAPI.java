package com.lanvidex.vix.api.hitstop;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;

/**
 * Public static entry point for consumer-side hit stop registration.
 */
public final class HitStopAPI
{
    private HitStopAPI()
    {
    }

    /**
     * Registers a default hit stop for every phase using Vix's automatic defaults.
     *
     * @param animation    target attack animation
     * @param freezeTicks  frozen ticks at the apex
     */
    public static void register(AttackAnimation animation, int freezeTicks)
    {
        // ofTicks rejects freezeTicks below 1 before anything is stored, so a bad value leaves the
        // registry untouched.
        register(animation.getRegistryName(), HitStopProfile.ofTicks(freezeTicks));
    }

    /**
     * Registers a hit stop for one attack phase using Vix's automatic defaults.
     *
     * @param animation    target attack animation
     * @param phaseIndex   zero-based phase index
     * @param freezeTicks  frozen ticks at the apex
     */
    public static void register(AttackAnimation animation, int phaseIndex, int freezeTicks)
    {
        // Validation happens against the animation's real phase count before the write, so an
        // out-of-range index never reaches the registry.
        validatePhase(animation, phaseIndex);
        register(animation.getRegistryName(), phaseIndex, HitStopProfile.ofTicks(freezeTicks));
    }

    /**
     * Registers a hit stop for one attack phase.
     *
     * @param animation  target attack animation
     * @param phaseIndex zero-based phase index
     * @param profile    timing/playback profile
     */
    public static void register(AttackAnimation animation, int phaseIndex, HitStopProfile profile)
    {
        validatePhase(animation, phaseIndex);
        register(animation.getRegistryName(), phaseIndex, profile);
    }

    /**
     * Registers a default hit stop for every phase of a delayed animation accessor.
     */
    public static void register(AnimationManager.AnimationAccessor<? extends AttackAnimation> animation, int freezeTicks)
    {
        // An accessor cannot report a phase count, so the accessor overloads only reject negative
        // indices.
        Objects.requireNonNull(animation, "animation");
        register(animation.registryName(), HitStopProfile.ofTicks(freezeTicks));
    }

    /**
     * Registers a hit stop for one phase of a delayed animation accessor.
     */
    public static void register(AnimationManager.AnimationAccessor<? extends AttackAnimation> animation,
                                int phaseIndex,
                                int freezeTicks)
    {
        Objects.requireNonNull(animation, "animation");
        validatePhaseIndex(phaseIndex);
        register(animation.registryName(), phaseIndex, HitStopProfile.ofTicks(freezeTicks));
    }

    /**
     * Registers a hit stop for one phase of a delayed animation accessor.
     */
    public static void register(AnimationManager.AnimationAccessor<? extends AttackAnimation> animation,
                                int phaseIndex,
                                HitStopProfile profile)
    {
        Objects.requireNonNull(animation, "animation");
        validatePhaseIndex(phaseIndex);
        register(animation.registryName(), phaseIndex, profile);
    }

    private static void register(ResourceLocation animationId, HitStopProfile profile)
    {
        HitStopRegistry.registerDefault(requireAnimationId(animationId), Objects.requireNonNull(profile, "profile"));
    }

    private static void register(ResourceLocation animationId,
                                 int phaseIndex,
                                 HitStopProfile profile)
    {
        // Every phase path ends here, so negative indices are rejected even for callers that
        // skipped their own check.
        validatePhaseIndex(phaseIndex);
        HitStopRegistry.registerPhase(requireAnimationId(animationId),
                                      phaseIndex,
                                      Objects.requireNonNull(profile, "profile"));
    }

    /**
     * Starts a fluent registration for one animation.
     */
    public static AnimationRegistration animation(AttackAnimation animation)
    {
        Objects.requireNonNull(animation, "animation");
        // The phase count is captured now and bounds every later phase() call on this
        // registration.
        return new AnimationRegistration(requireAnimationId(animation.getRegistryName()), animation.phases.length);
    }

    /**
     * Starts a fluent registration for a delayed registry animation.
     * The phase count is unknown here, so phase indices are not bounded.
     */
    public static AnimationRegistration animation(AnimationManager.AnimationAccessor<? extends AttackAnimation> animation)
    {
        Objects.requireNonNull(animation, "animation");
        // A phase count of -1 means unknown; phase() then skips the upper-bound check.
        return new AnimationRegistration(requireAnimationId(animation.registryName()), -1);
    }

    /**
     * Removes every hit stop entry for the target animation.
     */
    public static void unregister(AttackAnimation animation)
    {
        Objects.requireNonNull(animation, "animation");
        HitStopRegistry.unregister(requireAnimationId(animation.getRegistryName()));
    }

    /**
     * Removes every hit stop entry for a delayed registry animation.
     */
    public static void unregister(AnimationManager.AnimationAccessor<? extends AttackAnimation> animation)
    {
        Objects.requireNonNull(animation, "animation");
        HitStopRegistry.unregister(requireAnimationId(animation.registryName()));
    }

    /**
     * Removes all registrations.
     */
    public static void clear()
    {
        HitStopRegistry.clear();
    }

    /**
     * A null id means the animation has no registry name yet. Failing here keeps null keys out of
     * the registry.
     */
    private static ResourceLocation requireAnimationId(ResourceLocation animationId)
    {
        return Objects.requireNonNull(animationId,
                                      "The animation must have a registry name before hit stop registration");
    }

    private static void validatePhase(AttackAnimation animation, int phaseIndex)
    {
        Objects.requireNonNull(animation, "animation");
        validatePhaseIndex(phaseIndex);
        // Indices run from 0 to length - 1, so an index equal to the length is rejected. For
        // example, three phases allow 0, 1 and 2.
        if(phaseIndex >= animation.phases.length)
        {
            throw new IndexOutOfBoundsException("phaseIndex " + phaseIndex
                                                + " exceeds animation phase count " + animation.phases.length);
        }
    }

    private static void validatePhaseIndex(int phaseIndex)
    {
        if(phaseIndex < 0)
        {
            throw new IllegalArgumentException("phaseIndex cannot be negative");
        }
    }

    /** Two-step animation registration DSL: select scope, then call {@link #register()}. */
    public static final class AnimationRegistration
    {
        private final ResourceLocation animationId;
        private final int phaseCount;
        /**
         * Insertion order decides the order of registry writes on commit. Calling phase() twice
         * with one index keeps only the later profile.
         */
        private final Map<Integer, HitStopProfile> phases = new LinkedHashMap<>();
        /**
         * Null until allPhases is called. A later call replaces an earlier one.
         */
        private HitStopProfile defaultProfile;

        private AnimationRegistration(ResourceLocation animationId, int phaseCount)
        {
            this.animationId = animationId;
            this.phaseCount = phaseCount;
        }

        /** Sets a fallback used by every phase that lacks a specific override. */
        public AnimationRegistration allPhases(int freezeTicks)
        {
            return allPhases(HitStopProfile.ofTicks(freezeTicks));
        }

        /** Sets a fallback profile used by every phase without a specific override. */
        public AnimationRegistration allPhases(HitStopProfile profile)
        {
            this.defaultProfile = Objects.requireNonNull(profile, "profile");
            return this;
        }

        /** Registers a freeze for one phase with Vix's default recovery. */
        public AnimationRegistration phase(int phaseIndex, int freezeTicks)
        {
            return phase(phaseIndex, HitStopProfile.ofTicks(freezeTicks));
        }

        public AnimationRegistration phase(int phaseIndex, HitStopProfile profile)
        {
            validatePhaseIndex(phaseIndex);
            // A negative phaseCount marks an accessor registration with no known bound.
            if(phaseCount >= 0 && phaseIndex >= phaseCount)
            {
                throw new IndexOutOfBoundsException("phaseIndex " + phaseIndex
                                                    + " exceeds animation phase count " + phaseCount);
            }
            phases.put(phaseIndex, Objects.requireNonNull(profile, "profile"));
            return this;
        }

        /** Commits the registration. At least one phase or default must be configured. */
        public void register()
        {
            // An empty registration fails before any write, so the registry is left unchanged.
            if(defaultProfile == null && phases.isEmpty())
            {
                throw new IllegalStateException("At least one hit stop profile must be configured");
            }
            // Writes merge into any existing entry. Phase overrides from earlier registrations
            // that are not named here stay in place. Each write lands separately, so a concurrent
            // lookup may see the default before the overrides.
            if(defaultProfile != null)
            {
                HitStopRegistry.registerDefault(animationId, defaultProfile);
            }
            // register() can be called again and simply rewrites the same values.
            phases.forEach((phase, profile) -> HitStopRegistry.registerPhase(animationId, phase, profile));
        }
    }
}
