/*
 * Mod entry point. The constructor attaches the mob effect, entity type, skill data key and item
 * registers to the mod event bus, subscribes the EFNSkills class there, and registers the client
 * config.
 */
package com.hm.efn;

import com.hm.efn.gameasset.EFNSKillDataKeys;
import com.hm.efn.gameasset.EFNSkills;
import com.hm.efn.registries.EFNEntityRegistry;
import com.hm.efn.registries.EFNMobEffectRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

@Mod(EFN.MODID)
public class EFN {

    public static final String MODID = "efn";
    /**
     * Targets the registry named minecraft:item, with entries under the efn namespace. The
     * constructor attaches this same register to the bus.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(new ResourceLocation("minecraft", "item"), MODID);
    /** The weapon whose innate skill lends the dodge and the guard; its capability is registered with the skills. */
    public static final RegistryObject<Item> MURASAMA = ITEMS.register("murasama", () -> new Item(new Item.Properties()));

    public EFN() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        EFNMobEffectRegistry.MOB_EFFECTS.register(modBus);
        EFNEntityRegistry.ENTITY_TYPES.register(modBus);
        EFNSKillDataKeys.DATA_KEYS.register(modBus);
        ITEMS.register(modBus);
        // Because the class is registered rather than an instance, only its static @SubscribeEvent
        // methods are picked up.
        modBus.register(EFNSkills.class);

        EFNClientConfig.register();
    }
}
