/*
 * GeckoLib model for HfBladeCharging entities, using the assets named hf_blade_charging.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.HfBladeCharging;

public class HfBladeChargingModel extends EFNGeoModel<HfBladeCharging> {
    public HfBladeChargingModel() {
        super("hf_blade_charging");
    }
}
