/*
 * Registers the registry's reloadAll as a client resource reload listener on the mod event bus, so
 * each resource reload reaches every routed processor and resets the dispatcher's capture state.
 */
package com.lanvidex.vix.client.aaaeffect;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vix", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AAAEffectPostProcessReloadListener {
    private AAAEffectPostProcessReloadListener() {
    }

    @SubscribeEvent
    public static void register(RegisterClientReloadListenersEvent event) {
        // The cast gives the method reference its listener type, so reloadAll receives the
        // resource manager.
        event.registerReloadListener((ResourceManagerReloadListener)
                AAAEffectPostProcessRegistry::reloadAll);
    }
}
