/*
 * Declares the eight EFN skill-effect entity types in Forge's entity type register under the efn
 * namespace. Every type goes through one helper, so all share category MISC and the same m_20699_
 * arguments. The RegistryObject fields can be resolved only after the register is attached to the
 * mod bus and registration has run.
 */
package com.hm.efn.registries;

import com.hm.efn.entity.geoEntity.Excalibur;
import com.hm.efn.entity.geoEntity.HfBladeCharging;
import com.hm.efn.entity.geoEntity.HfBladeSlash;
import com.hm.efn.entity.geoEntity.JudgementCutNormal;
import com.hm.efn.entity.geoEntity.JudgementCutPerfect;
import com.hm.efn.entity.geoEntity.MurasamaCharging;
import com.hm.efn.entity.geoEntity.MurasamaSlash;
import com.hm.efn.entity.geoEntity.SoulHuntLightning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EFNEntityRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "efn");

    /**
     * The factory is the entity's constructor, which fits EntityFactory's (type, level) shape.
     */
    public static final RegistryObject<EntityType<Excalibur>> EXCALIBUR = register("excalibur", Excalibur::new);
    public static final RegistryObject<EntityType<HfBladeCharging>> HF_BLADE_CHARGING = register("hf_blade_charging", HfBladeCharging::new);
    public static final RegistryObject<EntityType<HfBladeSlash>> HF_BLADE_SLASH = register("hf_blade_slash", HfBladeSlash::new);
    public static final RegistryObject<EntityType<JudgementCutNormal>> JUDGEMENT_CUT_NORMAL = register("judgement_cut_normal", JudgementCutNormal::new);
    public static final RegistryObject<EntityType<JudgementCutPerfect>> JUDGEMENT_CUT_PERFECT = register("judgement_cut_perfect", JudgementCutPerfect::new);
    public static final RegistryObject<EntityType<MurasamaCharging>> MURASAMA_CHARGING = register("murasama_charging", MurasamaCharging::new);
    public static final RegistryObject<EntityType<MurasamaSlash>> MURASAMA_SLASH = register("murasama_slash", MurasamaSlash::new);
    public static final RegistryObject<EntityType<SoulHuntLightning>> SOUL_HUNT_LIGHTNING = register("soul_hunt_lightning", SoulHuntLightning::new);

    private EFNEntityRegistry() {
    }

    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.EntityFactory<T> factory) {
        // The builder runs inside the supplier, so no type is created until Forge asks for the
        // entries. The one name string is both the registry id and the m_20712_ argument, so the
        // two always match.
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(1.0F, 1.0F).m_20712_(name));
    }
}
