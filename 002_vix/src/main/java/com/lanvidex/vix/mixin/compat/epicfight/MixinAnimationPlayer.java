package com.lanvidex.vix.mixin.compat.epicfight;

import com.lanvidex.vix.hitstop.HitStopStateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Mixin for Epic Fight's AnimationPlayer
 * 
 * Applies the hit stop speed to the playback speed used in tick().
 */
@Mixin(AnimationPlayer.class)
public abstract class MixinAnimationPlayer {

    /**
     * Scales the playback speed local (index 4, second load in tick) with the
     * entity's current hit stop animation speed.
     */
    @ModifyVariable(
        method = "tick(Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;)V",
        at = @At(value = "LOAD", ordinal = 1),
        index = 4,
        remap = false,
        require = 1
    )
    private float vix$applyHitStopAfterSpeedModifier(float speed, LivingEntityPatch<?> entitypatch) {
        // Get entity from the patch
        boolean isClient = entitypatch.getOriginal().m_9236_().f_46443_;
        
        // Get hit stop animation speed for this entity
        float hitStopSpeed = HitStopStateManager.getAnimationSpeed(
            entitypatch.getOriginal().m_19879_(), 
            isClient
        );
        
        // Multiply the playback speed with the hit stop speed
        return speed * hitStopSpeed;
    }
}
