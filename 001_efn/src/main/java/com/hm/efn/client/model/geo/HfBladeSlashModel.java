/*
 * GeckoLib model for HfBladeSlash entities, using the assets named hf_blade_slash.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.HfBladeSlash;

public class HfBladeSlashModel extends EFNGeoModel<HfBladeSlash> {
    public HfBladeSlashModel() {
        super("hf_blade_slash");
    }
}
