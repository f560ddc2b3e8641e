// Stand-in for Epic Fight's yesman.epicfight.network.client.CPSkillRequest: client request to cast, hold or cancel a slot's skill.
package yesman.epicfight.network.client;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPSkillExecutionFeedback;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.modules.HoldableSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class CPSkillRequest {
    public enum WorkType {
        CAST, HOLD_START, CANCEL
    }

    private final SkillSlot slot;
    private final WorkType workType;
    private final FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());

    public CPSkillRequest(SkillSlot slot) {
        this(slot, WorkType.CAST);
    }

    public CPSkillRequest(SkillSlot slot, WorkType workType) {
        this.slot = slot;
        this.workType = workType;
    }

    public FriendlyByteBuf getBuffer() {
        return this.buffer;
    }

    // Server side: runs the request for the sender; refused casts and holds are answered.
    public void handle(ServerPlayerPatch executor) {
        SkillContainer container = executor.getSkill(this.slot);
        boolean accepted = switch (this.workType) {
            case CAST -> container.requestCasting(executor, this.buffer);
            case HOLD_START -> container.requestHold(executor, this.buffer);
            case CANCEL -> {
                if (container.getSkill() instanceof HoldableSkill holdable) {
                    holdable.cancelOnServer(container, this.buffer);
                }
                yield true;
            }
        };
        if (!accepted) {
            EpicFightNetworkManager.sendToPlayer(SPSkillExecutionFeedback.rejected(container.getSlotId()), executor.getOriginal());
        }
    }
}
