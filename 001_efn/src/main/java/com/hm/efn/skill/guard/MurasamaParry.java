package com.hm.efn.skill.guard;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.entity.eventlistener.TakeDamageEvent;

/**
 * Murasama's parry, lent as the guard by {@link com.hm.efn.skill.WeaponGuardInnateSkill}.
 * The container passed to the weapon guard methods is the weapon innate container;
 * their guard behaviour is not written yet (weapon-innate guard job).
 */
public class MurasamaParry extends GuardSkill {

    public MurasamaParry(Builder builder) {
        super(builder);
    }

    public void startWeaponGuard(SkillContainer container) {
    }

    public void stopWeaponGuard(SkillContainer container) {
    }

    public void handleGuardAttack(SkillContainer container, TakeDamageEvent.Attack event) {
    }

    public void updateWeaponGuardState(SkillContainer container) {
    }
}
