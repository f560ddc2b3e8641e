// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.TakeDamageEvent: a player patch being attacked.
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.world.damagesource.DamageSource;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class TakeDamageEvent extends PlayerEvent<PlayerPatch<?>> {
    private final DamageSource damageSource;
    private final float amount;

    public TakeDamageEvent(PlayerPatch<?> playerpatch, DamageSource damageSource, float amount) {
        super(playerpatch);
        this.damageSource = damageSource;
        this.amount = amount;
    }

    public DamageSource getDamageSource() {
        return this.damageSource;
    }

    public float getAmount() {
        return this.amount;
    }

    // Fired when an attack reaches the player, before it is applied.
    public static class Attack extends TakeDamageEvent {
        public Attack(PlayerPatch<?> playerpatch, DamageSource damageSource, float amount) {
            super(playerpatch, damageSource, amount);
        }
    }
}
