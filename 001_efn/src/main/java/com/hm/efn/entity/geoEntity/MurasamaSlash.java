/*
 * MurasamaSlash skill-effect entity; its scale and animation cache come from EFNGeoEntity.
 */
package com.hm.efn.entity.geoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MurasamaSlash extends EFNGeoEntity {
    public MurasamaSlash(EntityType<? extends MurasamaSlash> type, Level level) {
        super(type, level);
    }
}
