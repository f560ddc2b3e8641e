/*
 * MurasamaCharging skill-effect entity; its scale and animation cache come from EFNGeoEntity.
 */
package com.hm.efn.entity.geoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MurasamaCharging extends EFNGeoEntity {
    public MurasamaCharging(EntityType<? extends MurasamaCharging> type, Level level) {
        super(type, level);
    }
}
