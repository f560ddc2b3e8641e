/*
 * Guard counterpart of the dodge input redirect. At the head of SkillContainer.sendCastRequest for
 * the GUARD slot, if the WEAPON_INNATE container holds a WeaponGuardInnateSkill that owns the
 * guard, that skill sends the guard request and its event becomes the result.
 */
package com.hm.efn.mixin;

import com.hm.efn.skill.WeaponGuardInnateSkill;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

@Mixin(value = SkillContainer.class, remap = false)
public abstract class WeaponGuardInputMixin {
    @Inject(method = "sendCastRequest", at = @At("HEAD"), cancellable = true)
    private void efn$castInnateGuard(LocalPlayerPatch executor, ControlEngine engine,
            CallbackInfoReturnable<SkillCastEvent> callback) {
        SkillContainer requested = (SkillContainer) (Object) this;
        if (requested.getSlot() != SkillSlots.GUARD) {
            return;
        }
        SkillContainer innate = executor.getSkill(SkillSlots.WEAPON_INNATE);
        if (innate != null && innate.getSkill() instanceof WeaponGuardInnateSkill owner
                && owner.ownsGuard(innate)) {
            // Setting a return value cancels the original call, so the GUARD slot's own skill
            // sends nothing. Without an owning innate skill the call proceeds as usual.
            callback.setReturnValue(owner.sendGuardRequest(innate, engine));
        }
    }
}
