/*
 * Groups mob effects into three visual-effect categories, each with an id in the "efn" namespace
 * and a size factor. from() finds the category for an effect by testing each constant's matches in
 * declaration order. isEnabledFor adds a client config flag for each accepted effect, and
 * isActiveOn checks an entity for the category's effects, counting only those whose flag is on.
 * scaleFor sizes the visual to the entity.
 */
package com.hm.efn.effek;

import com.hm.efn.EFNClientConfig;
import com.hm.efn.registries.EFNMobEffectRegistry;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public enum StatusEffekType
{
    ATTACK_DAMAGE("dmg", 1.25F),
    ATTACK_SPEED("as", 1.25F),
    DAMAGE_REDUCTION("def", 1.25F);

    /**
     * Built from the constructor path in the "efn" namespace; for example, ATTACK_SPEED gives
     * efn:as.
     */
    private final ResourceLocation effekId;
    private final float intrinsicRadius;

    StatusEffekType(String path, float intrinsicRadius)
    {
        this.effekId = ResourceLocation.fromNamespaceAndPath("efn", path);
        this.intrinsicRadius = intrinsicRadius;
    }

    public ResourceLocation effekId()
    {
        return effekId;
    }

    public float scaleFor(LivingEntity entity)
    {
        // The two entity values are divided by 0.6 and 1.8 and the larger ratio is kept. Values of
        // 0.6 and 1.8 give 0.5 * 1 * 1.25 = 0.625, and doubling only the first value gives 1.25.
        float widthScale = entity.m_20205_() / 0.6F;
        float heightScale = entity.m_20206_() / 1.8F;
        return 0.5F * Math.max(widthScale, heightScale) * intrinsicRadius;
    }

    /**
     * ATTACK_DAMAGE and DAMAGE_REDUCTION each accept two effects: one from the mod registry and
     * one MobEffects constant. ATTACK_SPEED accepts only its registry effect.
     */
    public boolean matches(MobEffect effect)
    {
        return switch (this)
        {
            case ATTACK_DAMAGE ->
                    effect == EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get() || effect == MobEffects.f_19600_;
            case ATTACK_SPEED -> effect == EFNMobEffectRegistry.ATTACK_SPEED_INCREASE.get();
            case DAMAGE_REDUCTION ->
                    effect == EFNMobEffectRegistry.DAMAGE_REDUCTION.get() || effect == MobEffects.f_19606_;
        };
    }

    /**
     * Like matches, but each accepted effect also needs its own client config flag, so a matching
     * effect can still return false.
     */
    public boolean isEnabledFor(MobEffect effect)
    {
        return switch (this)
        {
            case ATTACK_DAMAGE -> (effect == EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get() && EFNClientConfig.ATTACK_DAMAGE_EFFECT_VFX.get())
                    || (effect == MobEffects.f_19600_ && EFNClientConfig.STRENGTH_EFFECT_VFX.get());
            case ATTACK_SPEED -> effect == EFNMobEffectRegistry.ATTACK_SPEED_INCREASE.get() && EFNClientConfig.ATTACK_SPEED_EFFECT_VFX.get();
            case DAMAGE_REDUCTION -> (effect == EFNMobEffectRegistry.DAMAGE_REDUCTION.get() && EFNClientConfig.DAMAGE_REDUCTION_EFFECT_VFX.get())
                    || (effect == MobEffects.f_19606_ && EFNClientConfig.RESISTANCE_EFFECT_VFX.get());
        };
    }

    /**
     * True if the entity has any of this type's effects whose flag is enabled; an effect with its
     * flag off does not cancel an enabled one.
     */
    public boolean isActiveOn(LivingEntity entity)
    {
        return switch (this)
        {
            case ATTACK_DAMAGE ->
                    (entity.m_21023_(EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get()) && isEnabledFor(EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get()))
                            || (entity.m_21023_(MobEffects.f_19600_) && isEnabledFor(MobEffects.f_19600_));
            case ATTACK_SPEED ->
                    entity.m_21023_(EFNMobEffectRegistry.ATTACK_SPEED_INCREASE.get()) && isEnabledFor(EFNMobEffectRegistry.ATTACK_SPEED_INCREASE.get());
            case DAMAGE_REDUCTION ->
                    (entity.m_21023_(EFNMobEffectRegistry.DAMAGE_REDUCTION.get()) && isEnabledFor(EFNMobEffectRegistry.DAMAGE_REDUCTION.get()))
                            || (entity.m_21023_(MobEffects.f_19606_) && isEnabledFor(MobEffects.f_19606_));
        };
    }

    /**
     * Returns null when no type matches. The types accept disjoint effects, so the loop order does
     * not change the result.
     */
    @Nullable
    public static StatusEffekType from(MobEffect effect)
    {
        for (StatusEffekType type : values())
        {
            if (type.matches(effect))
            {
                return type;
            }
        }

        return null;
    }
}
