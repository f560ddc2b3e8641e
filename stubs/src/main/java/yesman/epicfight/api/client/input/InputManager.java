// Stand-in for Epic Fight's yesman.epicfight.api.client.input.InputManager: the local player's movement input of this tick.
package yesman.epicfight.api.client.input;

public final class InputManager {
    private static PlayerInputState inputState = new PlayerInputState(0.0F, 0.0F);

    private InputManager() {
    }

    public static PlayerInputState getInputState() {
        return inputState;
    }

    public static void setInputState(PlayerInputState state) {
        inputState = state;
    }
}
