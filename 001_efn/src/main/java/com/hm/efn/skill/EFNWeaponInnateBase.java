/*
 * Shared base for EFN weapon innate skills built on ComboBasicAttack. It adds a way to restart the
 * combo from outside the skill.
 */
package com.hm.efn.skill;

import com.p1nero.invincible.skill.ComboBasicAttack;

import yesman.epicfight.skill.SkillContainer;

public abstract class EFNWeaponInnateBase extends ComboBasicAttack {

    protected EFNWeaponInnateBase(ComboBasicAttack.Builder builder) {
        super(builder);
    }

    /** The next attack starts the combo over. */
    public void resetCombo(SkillContainer container) {
        container.getDataManager().setDataSync(COMBO_COUNTER, 0);
    }
}
