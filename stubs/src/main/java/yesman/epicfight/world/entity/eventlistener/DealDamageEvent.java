// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.DealDamageEvent: a player patch damaging a target
// (the listeners here only need to know that it happened, so target, source and amount are not carried).
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class DealDamageEvent extends PlayerEvent<PlayerPatch<?>> {
    public DealDamageEvent(PlayerPatch<?> playerpatch) {
        super(playerpatch);
    }

    // Fired when the damage is dealt.
    public static class Damage extends DealDamageEvent {
        public Damage(PlayerPatch<?> playerpatch) {
            super(playerpatch);
        }
    }
}
