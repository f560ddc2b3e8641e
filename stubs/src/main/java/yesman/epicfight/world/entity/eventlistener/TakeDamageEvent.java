// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.TakeDamageEvent: a player patch being attacked
// for an amount of damage.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class TakeDamageEvent extends PlayerEvent<PlayerPatch<?>> {
    private final float amount;

    public TakeDamageEvent(PlayerPatch<?> playerpatch, float amount) {
        super(playerpatch);
        this.amount = amount;
    }

    public float getAmount() {
        return this.amount;
    }

    // Fired when an attack reaches the player, before it is applied.
    public static class Attack extends TakeDamageEvent {
        public Attack(PlayerPatch<?> playerpatch, float amount) {
            super(playerpatch, amount);
        }
    }
}
