package com.lanvidex.vix.api.hitstop;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Thread-safe runtime registry of hit stop profiles.
 *
 * <p>Phase-specific profiles are queried before whole-animation defaults.</p>
 */
public final class HitStopRegistry
{
    private static final Map<ResourceLocation, Entry> ENTRIES = new ConcurrentHashMap<>();

    private HitStopRegistry()
    {
    }

    /** Stores a fallback profile used when an attack phase does not have its own override. */
    static void registerDefault(ResourceLocation animationId, HitStopProfile profile)
    {
        // computeIfAbsent creates an entry atomically, so concurrent registrations for one id
        // share the same Entry. The default is written to a volatile field.
        ENTRIES.computeIfAbsent(animationId, ignored -> new Entry()).defaultProfile = profile;
    }

    /** Stores a profile for a specific zero-based attack phase. */
    static void registerPhase(ResourceLocation animationId, int phaseIndex, HitStopProfile profile)
    {
        // A repeated phase index overwrites the earlier profile for that phase.
        ENTRIES.computeIfAbsent(animationId, ignored -> new Entry()).phaseProfiles.put(phaseIndex, profile);
    }

    /**
     * Resolves the effective hit stop profile for an animation phase.
     *
     * @param animationId registry id for the animation
     * @param phaseIndex  zero-based phase index
     * @return matching phase profile, defaulting to the whole-animation profile
     */
    public static Optional<HitStopProfile> find(ResourceLocation animationId, int phaseIndex)
    {
        Entry entry = ENTRIES.get(animationId);
        if(entry == null)
        {
            return Optional.empty();
        }
        // A phase override wins over the default. With neither set, the result is empty.
        HitStopProfile profile = entry.phaseProfiles.get(phaseIndex);
        return Optional.ofNullable(profile != null ? profile : entry.defaultProfile);
    }

    /** Removes all hit stop data for one animation. */
    static void unregister(ResourceLocation animationId)
    {
        // Removes the default and all phase overrides together.
        ENTRIES.remove(animationId);
    }

    /** Removes every registration. */
    static void clear()
    {
        ENTRIES.clear();
    }

    private static final class Entry
    {
        private final Map<Integer, HitStopProfile> phaseProfiles = new ConcurrentHashMap<>();
        /**
         * Volatile so that find on another thread sees the latest default.
         */
        private volatile HitStopProfile defaultProfile;
    }
}
