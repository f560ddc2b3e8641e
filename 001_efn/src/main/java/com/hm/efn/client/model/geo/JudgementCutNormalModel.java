/*
 * GeckoLib model for JudgementCutNormal entities, using the assets named judgement_cut_normal.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.JudgementCutNormal;

public class JudgementCutNormalModel extends EFNGeoModel<JudgementCutNormal> {
    public JudgementCutNormalModel() {
        super("judgement_cut_normal");
    }
}
