/*
 * Makes ControlEngine's interaction handling treat the weapon's innate skill as the guard while
 * the weapon owns it. Two redirects inside interactionEvent work in sequence. The first swaps the
 * container looked up for the GUARD slot. The second answers the executability check for that
 * swapped container using the guard skill.
 */
package com.hm.efn.mixin;

import com.hm.efn.skill.WeaponGuardInnateSkill;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;

@Mixin(value = ControlEngine.Events.class, remap = false)
public abstract class WeaponGuardInteractionMixin {
    @Redirect(method = "interactionEvent",
            at = @At(value = "INVOKE",
                    target = "Lyesman/epicfight/client/world/capabilites/entitypatch/player/LocalPlayerPatch;getSkill(Lyesman/epicfight/skill/SkillSlot;)Lyesman/epicfight/skill/SkillContainer;"))
    private static SkillContainer efn$resolveGuardContainer(LocalPlayerPatch executor, SkillSlot slot) {
        // Only the GUARD lookup is swapped. Every other slot, and a guard the weapon does not own,
        // gets the usual container.
        if (slot == SkillSlots.GUARD && WeaponGuardInnateSkill.ownsGuard(executor)) {
            return executor.getSkill(SkillSlots.WEAPON_INNATE);
        }
        return executor.getSkill(slot);
    }

    @Redirect(method = "interactionEvent",
            at = @At(value = "INVOKE",
                    target = "Lyesman/epicfight/skill/Skill;canExecute(Lyesman/epicfight/skill/SkillContainer;)Z"))
    private static boolean efn$checkWeaponGuard(Skill skill, SkillContainer container) {
        if (skill instanceof WeaponGuardInnateSkill owner && owner.ownsGuard(container)) {
            // The innate skill's own canExecute is bypassed. The answer comes from the container's
            // disabled flag plus the guard skill's canExecute on the innate container.
            return !container.isDisabled() && owner.getGuardSkill().canExecute(container);
        }
        return skill.canExecute(container);
    }
}
