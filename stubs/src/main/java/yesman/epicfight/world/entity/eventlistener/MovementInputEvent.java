// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.MovementInputEvent: the local player's movement input of a tick.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;

public class MovementInputEvent extends PlayerEvent<LocalPlayerPatch> {
    private final PlayerInputState inputState;

    public MovementInputEvent(LocalPlayerPatch playerpatch, PlayerInputState inputState) {
        super(playerpatch);
        this.inputState = inputState;
    }

    public PlayerInputState getInputState() {
        return this.inputState;
    }
}
