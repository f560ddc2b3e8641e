/*
 * Client-only mod-bus subscriber that binds each of the eight EFN skill-effect entity types to its
 * renderer constructor when Forge fires the renderer registration event. The types come from
 * EFNEntityRegistry's RegistryObjects, so each get() here relies on the entity registry having
 * been filled before this event fires.
 */
package com.hm.efn.client;

import com.hm.efn.client.renderer.geoEntity.ExcaliburRender;
import com.hm.efn.client.renderer.geoEntity.HfBladeChargingRenderer;
import com.hm.efn.client.renderer.geoEntity.HfBladeSlashRenderer;
import com.hm.efn.client.renderer.geoEntity.JudgementCutNormalRenderer;
import com.hm.efn.client.renderer.geoEntity.JudgementCutPerfectRenderer;
import com.hm.efn.client.renderer.geoEntity.MurasamaChargingRenderer;
import com.hm.efn.client.renderer.geoEntity.MurasamaSlashRenderer;
import com.hm.efn.client.renderer.geoEntity.SoulHuntLightningRender;
import com.hm.efn.registries.EFNEntityRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this subscriber from loading on a dedicated server, where the client renderer
 * classes cannot be used.
 */
@Mod.EventBusSubscriber(modid = "efn", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EFNEntityRenderers {
    private EFNEntityRenderers() {
    }

    @SubscribeEvent
    public static void register(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference receives the EntityRendererProvider.Context that the event
        // supplies. A new entity type needs its own line here, or it is left without a registered
        // renderer.
        event.registerEntityRenderer(EFNEntityRegistry.EXCALIBUR.get(), ExcaliburRender::new);
        event.registerEntityRenderer(EFNEntityRegistry.HF_BLADE_CHARGING.get(), HfBladeChargingRenderer::new);
        event.registerEntityRenderer(EFNEntityRegistry.HF_BLADE_SLASH.get(), HfBladeSlashRenderer::new);
        event.registerEntityRenderer(EFNEntityRegistry.JUDGEMENT_CUT_NORMAL.get(), JudgementCutNormalRenderer::new);
        event.registerEntityRenderer(EFNEntityRegistry.JUDGEMENT_CUT_PERFECT.get(), JudgementCutPerfectRenderer::new);
        event.registerEntityRenderer(EFNEntityRegistry.MURASAMA_CHARGING.get(), MurasamaChargingRenderer::new);
        event.registerEntityRenderer(EFNEntityRegistry.MURASAMA_SLASH.get(), MurasamaSlashRenderer::new);
        event.registerEntityRenderer(EFNEntityRegistry.SOUL_HUNT_LIGHTNING.get(), SoulHuntLightningRender::new);
    }
}
