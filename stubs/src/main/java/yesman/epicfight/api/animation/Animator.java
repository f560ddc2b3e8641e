// Stand-in for Epic Fight's Animator: the entity's base-layer animation player.
package yesman.epicfight.api.animation;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class Animator {
    protected final LivingEntityPatch<?> entitypatch;
    protected final AnimationPlayer animationPlayer = new AnimationPlayer();

    public Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    // Starts the animation at once (the stand-in does not blend poses over the transition time).
    public void playAnimation(AnimationManager.AnimationAccessor<?> animation, float transitionTime) {
        animationPlayer.setPlayAnimation(animation);
    }

    // The player advances, then the playing animation acts on that tick (an attack deals its hits).
    public void tick() {
        animationPlayer.tick(entitypatch);
        if (animationPlayer.animation != null) {
            animationPlayer.animation.get().tick(entitypatch);
        }
    }

    // The player of that animation, or null when another one plays.
    public AnimationPlayer getPlayerFor(AnimationManager.AnimationAccessor<?> animation) {
        return animationPlayer.animation == animation ? animationPlayer : null;
    }
}
