// Stand-in for Epic Fight's yesman.epicfight.skill.SkillContainer: one skill slot of a player, with its data.
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.network.server.SPChangeSkill;
import yesman.epicfight.skill.modules.HoldableSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

/**
 * Unlike Epic Fight's container, this stub keeps no cooldown resource, stacks or duration.
 */
public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private final SkillDataManager dataManager = new SkillDataManager(this);
    private Skill containingSkill;
    private boolean disabled;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() {
        return this.executor;
    }

    public ServerPlayerPatch getServerExecutor() {
        return (ServerPlayerPatch) this.executor;
    }

    public SkillSlot getSlot() {
        return this.slot;
    }

    public int getSlotId() {
        return this.slot.universalOrdinal();
    }

    public Skill getSkill() {
        return this.containingSkill;
    }

    public boolean hasSkill() {
        return this.containingSkill != null;
    }

    public SkillDataManager getDataManager() {
        return this.dataManager;
    }

    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    // Replaces the skill; refuses the same skill or one of another category.
    public boolean setSkill(Skill skill) {
        if (skill == this.containingSkill || skill != null && skill.getCategory() != this.slot.category()) {
            return false;
        }
        boolean client = this.executor.isLogicalClient();
        if (this.containingSkill != null) {
            this.containingSkill.onRemoved(this);
            if (client) {
                this.containingSkill.onRemoveClient(this);
            }
        }
        this.containingSkill = skill;
        this.dataManager.reset(skill);
        if (skill != null) {
            skill.onInitiate(this);
            if (client) {
                skill.onInitiateClient(this);
            }
        }
        return true;
    }

    public void update() {
        if (this.containingSkill != null) {
            this.containingSkill.updateContainer(this);
        }
    }

    // Runs the cast checks and the cast listeners, then lets the skill take its resource.
    public boolean canUse(PlayerPatch<?> executor, SkillCastEvent event) {
        if (this.containingSkill == null) {
            return false;
        }
        event.setSkillExecutable(this.containingSkill.canExecute(this));
        event.setStateExecutable(this.containingSkill.isExecutableState(executor));
        executor.getEventListener().triggerEvents(PlayerEventListener.EventType.SKILL_CAST_EVENT, event);
        return !event.isCanceled() && event.isExecutable() && this.containingSkill.resourcePredicate(executor, event);
    }

    public SkillCastEvent sendCastRequest(LocalPlayerPatch executor, ControlEngine controlEngine) {
        Object packet = this.containingSkill == null ? null
                : this.containingSkill instanceof HoldableSkill ? new CPSkillRequest(this.slot, CPSkillRequest.WorkType.HOLD_START)
                : this.containingSkill.getExecutionPacket(this, null);
        SkillCastEvent event = new SkillCastEvent(executor, this, packet instanceof CPSkillRequest request ? request.getBuffer() : null);
        if (packet == null) {
            event.setCanceled(true);
        } else if (this.canUse(executor, event)) {
            controlEngine.addPacketToSend(packet);
        } else {
            this.containingSkill.validationFeedback(this);
        }
        return event;
    }

    public boolean requestCasting(ServerPlayerPatch executor, FriendlyByteBuf buffer) {
        SkillCastEvent event = new SkillCastEvent(executor, this, buffer);
        if (this.canUse(executor, event)) {
            this.containingSkill.executeOnServer(this, buffer);
            return true;
        }
        return false;
    }

    public boolean requestHold(ServerPlayerPatch executor, FriendlyByteBuf buffer) {
        if (!(this.containingSkill instanceof HoldableSkill holdable) || executor.isHoldingAny()) {
            return false;
        }
        return this.canUse(executor, new SkillCastEvent(executor, this, buffer)) && executor.startSkillHolding(holdable);
    }

    public Object createSyncPacketToLocalPlayer() {
        return new SPChangeSkill(this.slot, this.containingSkill == null ? "" : this.containingSkill.toString(),
                this.executor.getOriginal().m_19879_());
    }

    // Remote copies of the player get the same skill change, addressed by entity id.
    public Object createSyncPacketToRemotePlayer() {
        return this.createSyncPacketToLocalPlayer();
    }
}
