/*
 * Declares a client-side Forge config with five boolean VFX toggles, all defaulting to true,
 * grouped in one statusEffects section. The spec is built once in the static initializer and
 * handed to Forge by register(), which the mod constructor calls.
 */
package com.hm.efn;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class EFNClientConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ATTACK_DAMAGE_EFFECT_VFX;
    public static final ForgeConfigSpec.BooleanValue STRENGTH_EFFECT_VFX;
    public static final ForgeConfigSpec.BooleanValue ATTACK_SPEED_EFFECT_VFX;
    public static final ForgeConfigSpec.BooleanValue DAMAGE_REDUCTION_EFFECT_VFX;
    public static final ForgeConfigSpec.BooleanValue RESISTANCE_EFFECT_VFX;

    static {
        // Each define() after push() places its key inside the pushed section until pop(), so
        // every key here lives under statusEffects, for example
        // statusEffects.attackDamageEffectVfx.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("Status effek VFX shown on entities").push("statusEffects");
        ATTACK_DAMAGE_EFFECT_VFX = builder
                .comment("Show the VFX of EFN's attack damage increase effect.")
                .define("attackDamageEffectVfx", true);
        STRENGTH_EFFECT_VFX = builder
                .comment("Show the attack damage VFX for vanilla Strength.")
                .define("strengthEffectVfx", true);
        ATTACK_SPEED_EFFECT_VFX = builder
                .comment("Show the VFX of EFN's attack speed increase effect.")
                .define("attackSpeedEffectVfx", true);
        DAMAGE_REDUCTION_EFFECT_VFX = builder
                .comment("Show the VFX of EFN's damage reduction effect.")
                .define("damageReductionEffectVfx", true);
        RESISTANCE_EFFECT_VFX = builder
                .comment("Show the damage reduction VFX for vanilla Resistance.")
                .define("resistanceEffectVfx", true);
        builder.pop();

        // build() comes after pop() so the section is closed. The BooleanValue fields hold the
        // file's values only once Forge has loaded this spec as the CLIENT config.
        SPEC = builder.build();
    }

    private EFNClientConfig() {
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, SPEC);
    }
}
