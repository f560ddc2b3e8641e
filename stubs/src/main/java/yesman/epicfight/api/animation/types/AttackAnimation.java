// Stand-in for Epic Fight's AttackAnimation: an animation cut into attack phases (times in seconds).
package yesman.epicfight.api.animation.types;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

public class AttackAnimation extends StaticAnimation {
    // how far from the attacker a hit reaches, and what it deals (a bare hand's attack damage)
    private static final double REACH = 3.0D;
    private static final float DAMAGE = 1.0F;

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

    // On the server, a phase hits in the tick whose time passes its preDelay: every other living entity within reach
    // is hurt by an Epic Fight damage source of this animation.
    @Override
    public void tick(LivingEntityPatch<?> entitypatch) {
        AnimationPlayer player = entitypatch.getAnimator().getPlayerFor(this.accessor);
        if (player == null || entitypatch.isLogicalClient()) {
            return;
        }
        LivingEntity attacker = entitypatch.getOriginal();
        for (Phase phase : phases) {
            if (player.getPrevElapsedTime() <= phase.preDelay && phase.preDelay < player.getElapsedTime()) {
                for (Entity entity : ((ServerLevel) attacker.m_9236_()).m_8583_()) {
                    if (entity != attacker && entity instanceof LivingEntity target && target.m_20182_().m_82554_(attacker.m_20182_()) <= REACH) {
                        target.m_6469_(new EpicFightDamageSource(attacker, attacker, this.accessor), DAMAGE);
                    }
                }
            }
        }
    }

    // A phase hits once, as its preDelay passes, and lasts until its end (start and contact are not kept: the
    // stand-in's hit is that one moment).
    public static class Phase {
        public final float preDelay;
        public final float end;

        public Phase(float start, float preDelay, float contact, float end) {
            this.preDelay = preDelay;
            this.end = end;
        }
    }
}
