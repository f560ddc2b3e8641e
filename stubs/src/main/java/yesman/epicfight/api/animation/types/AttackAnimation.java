// Stand-in for Epic Fight's AttackAnimation: an animation cut into attack phases (times in seconds).
package yesman.epicfight.api.animation.types;

import yesman.epicfight.api.animation.AnimationManager;

public class AttackAnimation extends StaticAnimation {
    public final Phase[] phases;

    public AttackAnimation(AnimationManager.AnimationAccessor<?> accessor, Phase... phases) {
        super(accessor, phases.length == 0 ? 0.0F : phases[phases.length - 1].end, false);
        this.phases = phases;
    }

    // Index of the phase running at the time: the first one that has not ended yet (phases.length past the last).
    public int getPhaseOrderByTime(float elapsedTime) {
        int order = 0;
        for (Phase phase : phases) {
            if (elapsedTime < phase.end) {
                break;
            }
            order++;
        }
        return order;
    }

    // Hits land from preDelay to contact.
    public static class Phase {
        public final float start;
        public final float preDelay;
        public final float contact;
        public final float end;

        public Phase(float start, float preDelay, float contact, float end) {
            this.start = start;
            this.preDelay = preDelay;
            this.contact = contact;
            this.end = end;
        }
    }
}
