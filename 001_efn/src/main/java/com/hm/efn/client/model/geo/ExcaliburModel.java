/*
 * GeckoLib model for Excalibur entities, using the assets named excalibur.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.Excalibur;

public class ExcaliburModel extends EFNGeoModel<Excalibur> {
    public ExcaliburModel() {
        super("excalibur");
    }
}
