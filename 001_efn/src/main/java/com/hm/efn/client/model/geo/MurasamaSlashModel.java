/*
 * GeckoLib model for MurasamaSlash entities, using the assets named murasama_slash.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.MurasamaSlash;

public class MurasamaSlashModel extends EFNGeoModel<MurasamaSlash> {
    public MurasamaSlashModel() {
        super("murasama_slash");
    }
}
