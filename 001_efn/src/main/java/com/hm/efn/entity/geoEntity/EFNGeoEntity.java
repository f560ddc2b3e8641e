/*
 * Shared base for the skill-effect entities. It is a LivingEntity that gives GeckoLib its
 * animation cache and overrides m_6134_ to return a per-instance scale. setScale changes that
 * scale, which starts at 1.0.
 */
package com.hm.efn.entity.geoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A skill-effect entity drawn by GeckoLib, at its own scale. */
abstract class EFNGeoEntity extends LivingEntity implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Private to this instance, and this class neither saves nor syncs it, so a value set on one
     * side is not carried to the other.
     */
    private float scale = 1.0F;

    EFNGeoEntity(EntityType<? extends EFNGeoEntity> type, Level level) {
        super(type, level);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float m_6134_() {
        return this.scale;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
