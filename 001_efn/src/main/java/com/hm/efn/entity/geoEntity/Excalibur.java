/*
 * Excalibur skill-effect entity; its scale and animation cache come from EFNGeoEntity.
 */
package com.hm.efn.entity.geoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Excalibur extends EFNGeoEntity {
    public Excalibur(EntityType<? extends Excalibur> type, Level level) {
        super(type, level);
    }
}
