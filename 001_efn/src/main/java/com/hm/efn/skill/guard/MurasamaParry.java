package com.hm.efn.skill.guard;

import com.hm.efn.gameasset.EFNSKillDataKeys;
import com.hm.efn.skill.WeaponGuardInnateSkill;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.entity.eventlistener.TakeDamageEvent;

/**
 * Murasama's parry, lent as the guard by {@link com.hm.efn.skill.WeaponGuardInnateSkill}.
 * The container passed to the weapon guard methods is the weapon innate container.
 */
public class MurasamaParry extends GuardSkill {
    /** Penalty added by each guarded hit; a hit costs penalty * damage stamina. */
    private static final float PENALIZER = 0.25F;
    /** Ticks after the guard was last held before the penalty is restored. */
    public static final int PENALTY_RESTORE_TICKS = 40;

    public MurasamaParry(Builder builder) {
        super(builder);
    }

    public void startWeaponGuard(SkillContainer container) {
    }

    public void stopWeaponGuard(SkillContainer container) {
    }

    /** Guards the hit while the weapon guard is active and the player can pay for it; an unpaid hit goes through. */
    public void handleGuardAttack(SkillContainer container, TakeDamageEvent.Attack event) {
        if (container.getSkill() instanceof WeaponGuardInnateSkill owner && owner.isGuardActive(container)) {
            // The penalty grows with each guarded hit. E.g. a stored 0.5 becomes 0.75, and a
            // 10-damage hit then costs 7.5 stamina.
            float penalty = container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get()) + PENALIZER;
            if (owner.consumeGuardStamina(container, penalty * event.getAmount())) {
                event.setCanceled(true);
                // The raised penalty is stored only when the hit was paid for; an unpaid hit
                // leaves it unchanged.
                container.getDataManager().setDataSync(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get(), penalty);
            }
        }
    }

    /** Restores the penalty on the server once the guard has not been held for a while (holdTick keeps the restore tick). */
    public void updateWeaponGuardState(SkillContainer container) {
        // Skipped on the client and while the skill is held, so holding the guard keeps the
        // penalty.
        if (container.getExecutor().isLogicalClient() || container.getExecutor().isHoldingSkill(container.getSkill())) {
            return;
        }
        float penalty = container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get());
        int restoreTick = container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_RESTORE_TICK.get());
        // The gap must exceed 40, not merely reach it. E.g. with a restore tick of 100, the
        // penalty clears once f_19797_ reaches 141.
        if (penalty > 0.0F && container.getExecutor().getOriginal().f_19797_ - restoreTick > PENALTY_RESTORE_TICKS) {
            container.getDataManager().setDataSync(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get(), 0.0F);
        }
    }
}
