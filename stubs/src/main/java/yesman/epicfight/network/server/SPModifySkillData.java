// Stand-in for Epic Fight's yesman.epicfight.network.server.SPModifySkillData: a skill data value set on the server.
package yesman.epicfight.network.server;

import yesman.epicfight.skill.SkillDataKey;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public record SPModifySkillData(SkillSlot slot, SkillDataKey<?> key, Object value, int entityId) {
    // Client side, on the patch of entityId.
    @SuppressWarnings("unchecked")
    public void handle(PlayerPatch<?> playerpatch) {
        playerpatch.getSkill(this.slot).getDataManager().setData((SkillDataKey<Object>) this.key, this.value);
    }
}
