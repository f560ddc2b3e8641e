// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.PlayerEvent: base of player patch events, cancelable.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class PlayerEvent<T extends PlayerPatch<?>> {
    private final T playerpatch;
    private boolean canceled;

    public PlayerEvent(T playerpatch) {
        this.playerpatch = playerpatch;
    }

    public T getPlayerPatch() {
        return this.playerpatch;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(boolean canceled) {
        // Always applies here; Epic Fight ignores it on non-cancelable events.
        this.canceled = canceled;
    }
}
