// Stand-in for Epic Fight's yesman.epicfight.network.server.SPSetSkillContainerValue: sets a value of a player's skill container.
package yesman.epicfight.network.server;

import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public record SPSetSkillContainerValue(SkillSlot slot, boolean value, int entityId) {
    // The value is the container's disabled flag (the only value the mods set).
    public static SPSetSkillContainerValue enable(SkillSlot slot, boolean disabled, int entityId) {
        return new SPSetSkillContainerValue(slot, disabled, entityId);
    }

    // Client side, on the patch of entityId.
    public void handle(PlayerPatch<?> playerpatch) {
        playerpatch.getSkill(this.slot).setDisabled(this.value);
    }
}
