/*
 * GeckoLib model for JudgementCutPerfect entities, using the assets named judgement_cut_perfect.
 */
package com.hm.efn.client.model.geo;

import com.hm.efn.entity.geoEntity.JudgementCutPerfect;

public class JudgementCutPerfectModel extends EFNGeoModel<JudgementCutPerfect> {
    public JudgementCutPerfectModel() {
        super("judgement_cut_perfect");
    }
}
