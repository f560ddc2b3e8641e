/*
 * Base for dodge skills that receive WeaponDodgeRequest payloads. Each subclass supplies its type
 * tag and refreshes its own state on every container update, after the base update.
 * getActiveContainer picks the container that handles a dodge. The weapon-innate slot is tried
 * first if its skill claims the dodge, then the dodge slot if it holds a WeaponDodgeSkill, and
 * null otherwise.
 */
package com.hm.efn.skill.dodge;

import com.hm.efn.skill.WeaponDodgeInnateSkill;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillDataKey;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class WeaponDodgeSkill extends DodgeSkill {

    protected WeaponDodgeSkill(Builder builder) {
        super(builder);
    }

    public abstract int requestType();

    public boolean isValidRequest(WeaponDodgeRequest request) {
        // read allows directions up to 5, but this skill may define fewer animations, so the index
        // is checked against its own array.
        return request != null && request.type() == this.requestType() && request.direction() < this.animations.length;
    }

    public abstract void updateDodgeState(SkillContainer container);

    protected static <T> void setDodgeData(SkillContainer container, SkillDataKey<T> key, T value) {
        // The logical client sets data locally, while the server uses the syncing setter.
        if (container.getExecutor().isLogicalClient()) {
            container.getDataManager().setData(key, value);
        } else {
            container.getDataManager().setDataSync(key, value);
        }
    }

    @Override
    public void updateContainer(SkillContainer container) {
        super.updateContainer(container);
        this.updateDodgeState(container);
    }

    public static SkillContainer getActiveContainer(PlayerPatch<?> executor) {
        SkillContainer innate = executor.getSkill(SkillSlots.WEAPON_INNATE);
        // A claiming innate skill takes priority over the dodge slot.
        if (innate != null && innate.getSkill() instanceof WeaponDodgeInnateSkill skill && skill.ownsDodge(innate)) {
            return innate;
        }
        SkillContainer dodge = executor.getSkill(SkillSlots.DODGE);
        return dodge != null && dodge.getSkill() instanceof WeaponDodgeSkill ? dodge : null;
    }
}
