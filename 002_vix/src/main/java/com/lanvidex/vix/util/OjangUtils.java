package com.lanvidex.vix.util;

import net.minecraft.resources.ResourceLocation;

/**
 * ResourceLocation factories kept in one place.
 */
public final class OjangUtils {

    private OjangUtils() {
    }

    /** Parses {@code "namespace:path"}; a bare path falls back to the minecraft namespace. */
    public static ResourceLocation newRL(String location) {
        return new ResourceLocation(location);
    }

    /**
     * Namespace and path are taken as given, without splitting on ':'. Invalid characters make
     * ResourceLocation throw.
     */
    public static ResourceLocation newRL(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }
}
