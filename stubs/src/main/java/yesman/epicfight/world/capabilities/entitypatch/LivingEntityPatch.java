// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch: Epic Fight state of a living entity.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;

public class LivingEntityPatch<T extends LivingEntity> {
    protected final T original;
    protected final Animator animator;

    public LivingEntityPatch(T original) {
        this.original = original;
        this.animator = new Animator(this);
    }

    public T getOriginal() {
        return this.original;
    }

    public Animator getAnimator() {
        return this.animator;
    }

    public boolean isLogicalClient() {
        return this.original.m_9236_().f_46443_;
    }

    // Hurt while the vanilla hurt time runs.
    public EntityState getEntityState() {
        // Derived from vanilla hurt time here; Epic Fight reads the state from the animator.
        return new EntityState(this.original.f_20916_ > 0);
    }

    public void playAnimationSynchronized(AnimationManager.AnimationAccessor<?> animation, float transitionTime) {
        this.animator.playAnimation(animation, transitionTime);
    }

    public void tick() {
        this.animator.tick();
    }
}
