// Stand-in for Epic Fight's EpicFightDamageSource: damage dealt by an Epic Fight animation.
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import yesman.epicfight.api.animation.AnimationManager;

public class EpicFightDamageSource extends DamageSource {
    /**
     * Only the animation; Epic Fight's also holds stun type, impact.
     */
    private final AnimationManager.AnimationAccessor<?> animation;

    public EpicFightDamageSource(Entity directEntity, Entity causingEntity, AnimationManager.AnimationAccessor<?> animation) {
        super(directEntity, causingEntity);
        this.animation = animation;
    }

    public AnimationManager.AnimationAccessor<?> getAnimation() {
        return animation;
    }
}
