/*
 * Registers EFN's skill data keys into Epic Fight's skill_data_keys registry under the efn
 * namespace. Each key is created with a default of false, 0 or 0.0 and passes
 * WeaponGuardInnateSkill.class, the skill whose container data manager MurasamaParry reads them
 * from.
 */
package com.hm.efn.gameasset;

import com.hm.efn.skill.WeaponGuardInnateSkill;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import yesman.epicfight.skill.SkillDataKey;

public final class EFNSKillDataKeys {
    /**
     * Created from the registry's ResourceLocation, so Epic Fight's registry is found by name. The
     * mod constructor attaches this register to the mod bus.
     */
    public static final DeferredRegister<SkillDataKey<?>> DATA_KEYS = DeferredRegister.create(new ResourceLocation("epicfight", "skill_data_keys"), "efn");

    /**
     * Defaults to false, so a fresh container starts with the weapon guard inactive.
     */
    public static final RegistryObject<SkillDataKey<Boolean>> WEAPON_GUARD_ACTIVE = DATA_KEYS.register("weapon_guard_active",
            () -> SkillDataKey.createBooleanKey(false, false, WeaponGuardInnateSkill.class));
    /** Stamina penalty built up by guarded hits; cleared when the player deals damage. */
    public static final RegistryObject<SkillDataKey<Float>> WEAPON_GUARD_PENALTY = DATA_KEYS.register("weapon_guard_penalty",
            () -> SkillDataKey.createFloatKey(0.0F, false, WeaponGuardInnateSkill.class));
    /** Tick count of the last guard hold tick. */
    public static final RegistryObject<SkillDataKey<Integer>> WEAPON_GUARD_RESTORE_TICK = DATA_KEYS.register("weapon_guard_restore_tick",
            () -> SkillDataKey.createIntKey(0, false, WeaponGuardInnateSkill.class));
    public static final RegistryObject<SkillDataKey<Boolean>> MURASAMA_ZANSETSU_ACTIVE = DATA_KEYS.register("murasama_zansetsu_active",
            () -> SkillDataKey.createBooleanKey(false, false, WeaponGuardInnateSkill.class));
    public static final RegistryObject<SkillDataKey<Integer>> EFN_DELAY_PROTECTION_END = DATA_KEYS.register("efn_delay_protection_end",
            () -> SkillDataKey.createIntKey(0, false, WeaponGuardInnateSkill.class));

    private EFNSKillDataKeys() {
    }
}
