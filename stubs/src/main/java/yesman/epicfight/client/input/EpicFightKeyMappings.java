// Stand-in for Epic Fight's yesman.epicfight.client.input.EpicFightKeyMappings: the combat key mappings.
package yesman.epicfight.client.input;

import net.minecraft.client.KeyMapping;

public final class EpicFightKeyMappings {
    // GLFW key codes: left alt for dodge, C for guard.
    public static final KeyMapping DODGE = new KeyMapping("key.epicfight.dodge", 342, "key.epicfight.combat");
    public static final KeyMapping GUARD = new KeyMapping("key.epicfight.guard", 67, "key.epicfight.combat");

    private EpicFightKeyMappings() {
    }
}
