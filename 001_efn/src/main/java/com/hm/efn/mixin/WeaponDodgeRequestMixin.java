/*
 * Checks weapon dodge cast requests on the server before the normal casting logic runs. At the
 * head of SkillContainer.requestCasting, a buffer carrying the dodge marker is read as a
 * WeaponDodgeRequest and matched against the container's dodge skill. It is then rejected, or run
 * through canUse and executeOnServer here. Buffers without the marker fall through untouched.
 */
package com.hm.efn.mixin;

import com.hm.efn.skill.WeaponDodgeInnateSkill;
import com.hm.efn.skill.dodge.WeaponDodgeRequest;
import com.hm.efn.skill.dodge.WeaponDodgeSkill;

import net.minecraft.network.FriendlyByteBuf;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

@Mixin(value = SkillContainer.class, priority = 900, remap = false)
public abstract class WeaponDodgeRequestMixin {
    @Inject(method = "requestCasting", at = @At("HEAD"), cancellable = true)
    private void efn$validateDodge(ServerPlayerPatch executor, FriendlyByteBuf buffer,
            CallbackInfoReturnable<Boolean> callback) {
        if (!WeaponDodgeRequest.isDodgeRequest(buffer)) {
            return;
        }
        SkillContainer container = (SkillContainer) (Object) this;
        WeaponDodgeRequest request = WeaponDodgeRequest.read(buffer);
        // An innate skill supplies its dodge only while it owns it, and a container holding a
        // WeaponDodgeSkill directly uses that skill. Anything else yields null and is refused.
        WeaponDodgeSkill dodge = container.getSkill() instanceof WeaponDodgeInnateSkill innate
                ? (innate.ownsDodge(container) ? innate.getDodgeSkill() : null)
                : container.getSkill() instanceof WeaponDodgeSkill legacy ? legacy : null;
        if (dodge == null || !dodge.isValidRequest(request)) {
            callback.setReturnValue(false);
            return;
        }
        SkillCastEvent event = new SkillCastEvent(executor, container, buffer);
        // Only an accepted cast executes, and in both outcomes this result replaces the original
        // method's return.
        boolean accepted = container.canUse(executor, event);
        if (accepted) {
            container.getSkill().executeOnServer(container, event.getArguments());
        }
        callback.setReturnValue(accepted);
    }
}
