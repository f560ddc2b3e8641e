package com.hm.efn;

import com.hm.efn.gameasset.EFNSKillDataKeys;
import com.hm.efn.registries.EFNEntityRegistry;
import com.hm.efn.registries.EFNMobEffectRegistry;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(EFN.MODID)
public class EFN {

    public static final String MODID = "efn";

    public EFN() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        EFNMobEffectRegistry.MOB_EFFECTS.register(modBus);
        EFNEntityRegistry.ENTITY_TYPES.register(modBus);
        EFNSKillDataKeys.DATA_KEYS.register(modBus);

        EFNClientConfig.register();
    }
}
