// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch: a server player's patch.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPSkillExecutionFeedback;
import yesman.epicfight.skill.modules.HoldableSkill;

public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    // Tells the client its hold started so it can end it on key release.
    @Override
    public boolean startSkillHolding(HoldableSkill skill) {
        if (!super.startSkillHolding(skill)) {
            return false;
        }
        EpicFightNetworkManager.sendToPlayer(SPSkillExecutionFeedback.holdStarted(this.holdingContainer.getSlotId()), this.original);
        return true;
    }
}
