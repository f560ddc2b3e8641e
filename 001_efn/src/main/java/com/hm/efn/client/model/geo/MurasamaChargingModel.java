/*
 * GeckoLib model for MurasamaCharging entities, using the assets named murasama_charging.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.MurasamaCharging;

public class MurasamaChargingModel extends EFNGeoModel<MurasamaCharging> {
    public MurasamaChargingModel() {
        super("murasama_charging");
    }
}
