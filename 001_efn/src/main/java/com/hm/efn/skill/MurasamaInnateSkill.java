package com.hm.efn.skill;

import com.hm.efn.gameasset.EFNSkills;
import com.hm.efn.skill.dodge.WeaponDodgeSkill;
import com.p1nero.invincible.skill.ComboBasicAttack;

/** Murasama's innate skill: its combo, and MURASAMA_DODGE and MURASAMA_PARRY lent as the dodge and the guard. */
public class MurasamaInnateSkill extends WeaponGuardInnateSkill {

    public MurasamaInnateSkill(ComboBasicAttack.Builder builder) {
        super(builder);
    }

    @Override
    public WeaponDodgeSkill getDodgeSkill() {
        // The cast holds because MURASAMA_DODGE is built as an EFNDodgeSkill. The value is null
        // before the skill build.
        return (WeaponDodgeSkill) EFNSkills.MURASAMA_DODGE;
    }
}
