// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.DealDamageEvent: a player patch damaging a target.
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class DealDamageEvent extends PlayerEvent<PlayerPatch<?>> {
    private final LivingEntity target;
    private final DamageSource damageSource;
    private final float amount;

    public DealDamageEvent(PlayerPatch<?> playerpatch, LivingEntity target, DamageSource damageSource, float amount) {
        super(playerpatch);
        this.target = target;
        this.damageSource = damageSource;
        this.amount = amount;
    }

    public LivingEntity getTarget() {
        return this.target;
    }

    public DamageSource getDamageSource() {
        return this.damageSource;
    }

    public float getAmount() {
        return this.amount;
    }

    // Fired when the damage is dealt.
    public static class Damage extends DealDamageEvent {
        public Damage(PlayerPatch<?> playerpatch, LivingEntity target, DamageSource damageSource, float amount) {
            super(playerpatch, target, damageSource, amount);
        }
    }
}
