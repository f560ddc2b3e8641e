// Stand-in for Epic Fight's yesman.epicfight.client.events.engine.ControlEngine: client key handling that sends skill requests.
package yesman.epicfight.client.events.engine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import yesman.epicfight.client.input.EpicFightKeyMappings;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.modules.HoldableSkill;

public class ControlEngine {
    private final List<Object> packetsToSend = new ArrayList<>();

    public void addPacketToSend(Object packet) {
        this.packetsToSend.add(packet);
    }

    public static void setSprintingKeyStateNotDown() {
        Minecraft.m_91087_().f_91066_.f_92091_.m_7249_(false);
    }

    // One client tick: input listeners, dodge and guard presses, hold release, then the queued packets.
    public void tick(LocalPlayerPatch playerpatch) {
        playerpatch.updateMovementInput();
        if (playerpatch.isEpicFightMode()) {
            while (EpicFightKeyMappings.DODGE.m_90859_()) {
                playerpatch.getSkill(SkillSlots.DODGE).sendCastRequest(playerpatch, this);
            }
            SkillContainer held = playerpatch.getHoldingContainer();
            if (held != null && held.getSkill() instanceof HoldableSkill holdable && !holdable.getKeyMapping().m_90857_()) {
                CPSkillRequest cancel = new CPSkillRequest(held.getSlot(), CPSkillRequest.WorkType.CANCEL);
                holdable.cancelOnClient(held, cancel.getBuffer());
                this.addPacketToSend(cancel);
            }
            while (EpicFightKeyMappings.GUARD.m_90859_()) {
                // the press goes to the guard only when the interaction check gives it the key
                if (!playerpatch.isHoldingAny() && Events.interactionEvent(playerpatch)) {
                    playerpatch.getSkill(SkillSlots.GUARD).sendCastRequest(playerpatch, this);
                }
            }
        }
        this.packetsToSend.forEach(EpicFightNetworkManager::sendToServer);
        this.packetsToSend.clear();
    }

    public static class Events {
        // Whether the guard takes the use key this time (the vanilla use is then skipped).
        public static boolean interactionEvent(LocalPlayerPatch playerpatch) {
            if (!playerpatch.isEpicFightMode()) {
                return false;
            }
            SkillContainer guard = playerpatch.getSkill(SkillSlots.GUARD);
            return guard != null && guard.getSkill() != null && !guard.isDisabled() && guard.getSkill().canExecute(guard);
        }
    }
}
