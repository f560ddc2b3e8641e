// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.PreparableReloadListener:
// something reloaded with resources (here one synchronous call instead of the prepare/apply futures).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    // reload
    void m_5540_(ResourceManager resourceManager);
}
