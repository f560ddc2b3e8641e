// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager: looks resources up by location.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.FileNotFoundException;
import java.util.Optional;

public interface ResourceManager {
    // getResource
    Optional<Resource> m_213713_(ResourceLocation location);

    // getResourceOrThrow
    default Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
