// Stand-in for Epic Fight's yesman.epicfight.api.client.input.PlayerInputState: one tick of movement input.
package yesman.epicfight.api.client.input;

public record PlayerInputState(float forwardImpulse, float leftImpulse) {
    public PlayerInputState withForwardImpulse(float forwardImpulse) {
        return new PlayerInputState(forwardImpulse, this.leftImpulse);
    }

    public PlayerInputState withLeftImpulse(float leftImpulse) {
        return new PlayerInputState(this.forwardImpulse, leftImpulse);
    }
}
