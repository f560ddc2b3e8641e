/*
 * JudgementCutNormal skill-effect entity; its scale and animation cache come from EFNGeoEntity.
 */
package com.hm.efn.entity.geoEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class JudgementCutNormal extends EFNGeoEntity {
    public JudgementCutNormal(EntityType<? extends JudgementCutNormal> type, Level level) {
        super(type, level);
    }
}
