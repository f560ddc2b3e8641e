// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ReloadableResourceManager:
// reads <root>/<namespace>/<path> ("assets" for the client, "data" for the server) from the class path and runs reload listeners.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ReloadableResourceManager implements ResourceManager {
    private final String root;
    public final List<PreparableReloadListener> listeners = new ArrayList<>();

    public ReloadableResourceManager(String root) {
        this.root = root;
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation location) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The first class-path match wins; Minecraft takes the topmost resource pack's copy.
        URL url = (loader != null ? loader : ReloadableResourceManager.class.getClassLoader())
                .getResource(root + "/" + location.m_135827_() + "/" + location.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }

    public void reload() {
        for (PreparableReloadListener listener : listeners) {
            listener.m_5540_(this);
        }
    }
}
