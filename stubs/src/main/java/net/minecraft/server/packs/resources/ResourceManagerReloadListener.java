// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManagerReloadListener: a synchronous reload listener.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    // onResourceManagerReload
    void m_6213_(ResourceManager resourceManager);

    @Override
    default void m_5540_(ResourceManager resourceManager) {
        m_6213_(resourceManager);
    }
}
