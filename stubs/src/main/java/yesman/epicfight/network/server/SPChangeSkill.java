// Stand-in for Epic Fight's skill change packet (yesman.epicfight.network.server.SPChangeSkill): the skill now in a player's slot.
package yesman.epicfight.network.server;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public record SPChangeSkill(SkillSlot slot, String skillName, int entityId) {
    // Client side, on the patch of entityId; an empty name empties the slot.
    public void handle(PlayerPatch<?> playerpatch) {
        playerpatch.getSkill(this.slot).setSkill(this.skillName.isEmpty() ? null : SkillManager.getSkill(this.skillName));
    }
}
