/*
 * GeckoLib model for SoulHuntLightning entities, using the assets named soul_hunt_lightning.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.SoulHuntLightning;

public class SoulHuntLightningModel extends EFNGeoModel<SoulHuntLightning> {
    public SoulHuntLightningModel() {
        super("soul_hunt_lightning");
    }
}
