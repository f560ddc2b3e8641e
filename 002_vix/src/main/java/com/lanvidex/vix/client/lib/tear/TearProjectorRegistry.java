/*
 * Process-wide map from id to surface projector, backed by a ConcurrentHashMap so registration and
 * lookup can run on different threads. register refuses duplicates and replace overwrites. find
 * and unregister return an Optional, and snapshot gives an immutable copy.
 */
package com.lanvidex.vix.client.lib.tear;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 긁힘을 블록 표면 데칼로 해석할 투영기를 ID별로 관리한다.
 */
@OnlyIn(Dist.CLIENT)
public final class TearProjectorRegistry {
    /**
     * TearEffectRequest.Builder uses this id when no projector is set; this class registers
     * nothing under it.
     */
    public static final ResourceLocation DEFAULT_PROJECTOR_ID = new ResourceLocation("vix", "voxel_shape");

    private static final Map<ResourceLocation, TearSurfaceProjector> PROJECTORS = new ConcurrentHashMap<>();

    private TearProjectorRegistry() {
    }

    public static void register(ResourceLocation id, TearSurfaceProjector projector) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(projector, "projector");
        // putIfAbsent makes check-and-insert atomic, so two racing registrations for one id cannot
        // both succeed; the second one throws and the existing projector stays.
        TearSurfaceProjector existing = PROJECTORS.putIfAbsent(id, projector);
        if (existing != null) {
            throw new IllegalStateException("A tear projector is already registered for " + id);
        }
    }

    /**
     * Installs the projector whether or not the id is already taken.
     */
    public static void replace(ResourceLocation id, TearSurfaceProjector projector) {
        PROJECTORS.put(
                Objects.requireNonNull(id, "id"),
                Objects.requireNonNull(projector, "projector")
        );
    }

    public static Optional<TearSurfaceProjector> find(ResourceLocation id) {
        return Optional.ofNullable(PROJECTORS.get(Objects.requireNonNull(id, "id")));
    }

    public static Optional<TearSurfaceProjector> unregister(ResourceLocation id) {
        return Optional.ofNullable(PROJECTORS.remove(Objects.requireNonNull(id, "id")));
    }

    public static Map<ResourceLocation, TearSurfaceProjector> snapshot() {
        // Map.copyOf gives a point-in-time copy that later registrations do not change.
        return Map.copyOf(PROJECTORS);
    }
}
