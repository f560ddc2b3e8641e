// Stand-in for Epic Fight's StaticAnimation: an animation of fixed length (seconds), maybe repeating.
package yesman.epicfight.api.animation.types;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation {
    protected final AnimationManager.AnimationAccessor<?> accessor;
    protected final float totalTime;
    protected final boolean repeat;

    public StaticAnimation(AnimationManager.AnimationAccessor<?> accessor, float totalTime, boolean repeat) {
        this.accessor = accessor;
        this.totalTime = totalTime;
        this.repeat = repeat;
    }

    public ResourceLocation getRegistryName() {
        return accessor.registryName();
    }

    public float getTotalTime() {
        return totalTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    // Playback speed of this animation for the entity; 1 is real time.
    public float getPlaySpeed(LivingEntityPatch<?> entitypatch) {
        return 1.0F;
    }

    // What the animation does on a tick of its entity, after the time advanced; nothing for a plain one.
    public void tick(LivingEntityPatch<?> entitypatch) {
    }
}
