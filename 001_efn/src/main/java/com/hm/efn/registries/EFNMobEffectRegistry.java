/*
 * Registers three beneficial mob effects that carry no behavior of their own. Each is an anonymous
 * MobEffect subclass, because MobEffect's constructor is protected.
 */
package com.hm.efn.registries;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EFNMobEffectRegistry {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "efn");

    /**
     * The int argument is the effect's packed RGB colour.
     */
    public static final RegistryObject<MobEffect> ATTACK_DAMAGE_INCREASE = MOB_EFFECTS.register("attack_damage_increase",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xD8413A) {});
    public static final RegistryObject<MobEffect> ATTACK_SPEED_INCREASE = MOB_EFFECTS.register("attack_speed_increase",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE8C547) {});
    public static final RegistryObject<MobEffect> DAMAGE_REDUCTION = MOB_EFFECTS.register("damage_reduction",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x5B7FD1) {});

    private EFNMobEffectRegistry() {
    }
}
