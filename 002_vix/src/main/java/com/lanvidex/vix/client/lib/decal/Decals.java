package com.lanvidex.vix.client.lib.decal;

import com.lanvidex.vix.client.decal.ClientDecalEngine;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Public facade for client-side visual surface decals.
 */
@OnlyIn(Dist.CLIENT)
public final class Decals {

    private Decals() {
    }

    /**
     * Queues a decal for rendering.
     *
     * @param request decal request
     * @return handle for explicit removal or state inspection
     */
    public static DecalHandle spawn(DecalRequest request) {
        // A null request throws before the engine is touched. Every call goes through the single
        // ClientDecalEngine instance.
        return ClientDecalEngine.getInstance().spawn(Objects.requireNonNull(request, "request"));
    }

    /**
     * Removes a decal by id.
     *
     * @param id decal id
     */
    public static void remove(ResourceLocation id) {
        // A null id throws before the engine is reached.
        ClientDecalEngine.getInstance().remove(Objects.requireNonNull(id, "id"));
    }

    /**
     * Clears all active decals.
     */
    public static void clear() {
        ClientDecalEngine.getInstance().clear();
    }
}
