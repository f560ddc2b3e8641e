// Stand-in for Epic Fight's yesman.epicfight.network.server.SPSkillExecutionFeedback: server answer about a slot's skill.
package yesman.epicfight.network.server;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.modules.HoldableSkill;

public record SPSkillExecutionFeedback(FeedbackType feedbackType, int slotId) {
    public enum FeedbackType {
        REJECTED, HOLD_STARTED, EXPIRED
    }

    public static SPSkillExecutionFeedback rejected(int slotId) {
        return new SPSkillExecutionFeedback(FeedbackType.REJECTED, slotId);
    }

    public static SPSkillExecutionFeedback holdStarted(int slotId) {
        return new SPSkillExecutionFeedback(FeedbackType.HOLD_STARTED, slotId);
    }

    public static SPSkillExecutionFeedback expired(int slotId) {
        return new SPSkillExecutionFeedback(FeedbackType.EXPIRED, slotId);
    }

    // Client side.
    public void handle(LocalPlayerPatch playerpatch) {
        SkillContainer container = playerpatch.getSkill(this.slotId);
        if (container.getSkill() == null) {
            return;
        }
        switch (this.feedbackType) {
            case REJECTED -> container.getSkill().validationFeedback(container);
            case HOLD_STARTED -> {
                if (container.getSkill() instanceof HoldableSkill holdable) {
                    playerpatch.startSkillHolding(holdable);
                }
            }
            case EXPIRED -> {
                if (container.getSkill() instanceof HoldableSkill holdable) {
                    holdable.cancelOnClient(container, null);
                }
            }
        }
    }
}
