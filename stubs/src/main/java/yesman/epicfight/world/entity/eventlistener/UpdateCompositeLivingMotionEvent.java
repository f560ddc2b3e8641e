// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.UpdateCompositeLivingMotionEvent: choosing the composite living motion of a tick.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class UpdateCompositeLivingMotionEvent extends PlayerEvent<PlayerPatch<?>> {
    private LivingMotions motion;

    public UpdateCompositeLivingMotionEvent(PlayerPatch<?> playerpatch, LivingMotions motion) {
        super(playerpatch);
        this.motion = motion;
    }

    public LivingMotions getMotion() {
        return this.motion;
    }

    public void setMotion(LivingMotions motion) {
        this.motion = motion;
    }
}
