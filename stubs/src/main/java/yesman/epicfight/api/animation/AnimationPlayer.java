// Stand-in for Epic Fight's AnimationPlayer: plays one animation, advancing its elapsed time each tick.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class AnimationPlayer {
    AnimationManager.AnimationAccessor<?> animation;
    private float elapsedTime;
    private float prevElapsedTime;
    private boolean end = true;

    void setPlayAnimation(AnimationManager.AnimationAccessor<?> animation) {
        this.animation = animation;
        this.elapsedTime = 0.0F;
        this.end = false;
    }

    // Locals: entitypatch=1, animation=2, totalTime=3, playbackSpeed=4 (loaded twice; the second load advances the time).
    public void tick(LivingEntityPatch<?> entitypatch) {
        this.prevElapsedTime = this.elapsedTime;
        StaticAnimation animation = this.animation == null || this.end ? null : this.animation.get();
        if (animation == null) {
            return;
        }
        float totalTime = animation.getTotalTime();
        float playbackSpeed = animation.getPlaySpeed(entitypatch);
        playbackSpeed = Math.max(0.0F, playbackSpeed);
        this.elapsedTime += playbackSpeed * 0.05F;
        if (this.elapsedTime >= totalTime) {
            if (animation.isRepeat() && totalTime > 0.0F) {
                this.elapsedTime %= totalTime;
            } else {
                this.elapsedTime = totalTime;
                this.end = true;
            }
        }
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    // The elapsed time before the last tick.
    public float getPrevElapsedTime() {
        return prevElapsedTime;
    }
}
