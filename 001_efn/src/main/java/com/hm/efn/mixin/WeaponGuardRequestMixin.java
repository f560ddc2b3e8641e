/*
 * Routes server guard hold requests to the weapon's innate guard skill and keeps marked guard
 * buffers out of other paths. requestHold on a container holding a WeaponGuardInnateSkill is
 * answered by requestGuardStart. A guard marker sent to any other container, or sent as a cast
 * through requestCasting, is refused with false.
 */
package com.hm.efn.mixin;

import com.hm.efn.skill.WeaponGuardInnateSkill;
import com.hm.efn.skill.guard.WeaponGuardRequest;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mixin(value = SkillContainer.class, priority = 900, remap = false)
public abstract class WeaponGuardRequestMixin {
    @Inject(method = "requestHold", at = @At("HEAD"), cancellable = true)
    private void efn$startWeaponGuard(ServerPlayerPatch executor, FriendlyByteBuf args,
            CallbackInfoReturnable<Boolean> callback) {
        SkillContainer container = (SkillContainer) (Object) this;
        // Every hold on such a container goes to the innate skill, with or without the marker, and
        // the original requestHold never runs.
        if (container.getSkill() instanceof WeaponGuardInnateSkill owner) {
            callback.setReturnValue(owner.requestGuardStart(container, args));
        } else if (WeaponGuardRequest.hasMarker(args)) {
            callback.setReturnValue(false);
        }
    }

    @Inject(method = "requestCasting", at = @At("HEAD"), cancellable = true)
    private void efn$rejectGuardAsCombo(ServerPlayerPatch executor, FriendlyByteBuf args,
            CallbackInfoReturnable<Boolean> callback) {
        // A marked guard buffer is never processed as an ordinary cast; unmarked buffers continue
        // into requestCasting.
        if (WeaponGuardRequest.hasMarker(args)) {
            callback.setReturnValue(false);
        }
    }
}
