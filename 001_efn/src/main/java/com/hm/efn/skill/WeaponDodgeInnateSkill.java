/*
 * Base for weapon innate skills that also provide a dodge, the one returned by getDodgeSkill. On
 * the client, sendDodgeRequest sends the dodge skill's packet for the innate container. On the
 * server, a SKILL_CAST_EVENT listener registered in onInitiate decides whether a marked dodge cast
 * may run, resourcePredicate charges the dodge's cost, and executeOnServer runs the dodge and then
 * the reset hook. ownsDodge is the shared gate for all of these.
 */
package com.hm.efn.skill;

import com.hm.efn.skill.dodge.WeaponDodgeRequest;
import com.hm.efn.skill.dodge.WeaponDodgeSkill;
import com.p1nero.invincible.skill.ComboBasicAttack;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public abstract class WeaponDodgeInnateSkill extends EFNWeaponInnateBase {
    /**
     * Identifies this skill's cast listener on the player's event listener; onRemoved removes it
     * with the same UUID and priority.
     */
    private static final UUID DODGE_CAST_UUID = UUID.fromString("613f45e9-f951-4db5-af04-4fe244be8fa9");
    private static final int DODGE_CAST_PRIORITY = 1000;

    protected WeaponDodgeInnateSkill(ComboBasicAttack.Builder builder) {
        super(builder);
    }

    public abstract WeaponDodgeSkill getDodgeSkill();

    /**
     * True only when the container is this skill's WEAPON_INNATE container and a dodge skill
     * exists. The item capability of the stack from m_21205_ must also still name this skill as
     * its innate skill. A null container gives false.
     */
    public boolean ownsDodge(SkillContainer container) {
        if (container == null || container.getSlot() != SkillSlots.WEAPON_INNATE
                || container.getSkill() != this || getDodgeSkill() == null) {
            return false;
        }
        ItemStack held = container.getExecutor().getOriginal().m_21205_();
        CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(held);
        return capability != null && capability.getInnateSkill(container.getExecutor(), held) == this;
    }

    /**
     * Because && binds tighter than ||, any DODGE-category skill counts. An innate dodge counts
     * only when it owns the dodge and the arguments read as a valid request.
     */
    public static boolean isDodgeCast(SkillCastEvent event) {
        return event.getSkillContainer().getSkill() != null
                && (event.getSkillContainer().getSkill().getCategory() == SkillCategories.DODGE
                || event.getSkillContainer().getSkill() instanceof WeaponDodgeInnateSkill skill
                && skill.ownsDodge(event.getSkillContainer())
                && skill.getDodgeSkill().isValidRequest(WeaponDodgeRequest.read(event.getArguments())));
    }

    @OnlyIn(Dist.CLIENT)
    public SkillCastEvent sendDodgeRequest(SkillContainer container, ControlEngine controlEngine) {
        // The execution packet is built with null arguments. Without ownership there is no packet,
        // so the event carries a null buffer and is cancelled.
        CPSkillRequest packet = ownsDodge(container)
                ? (CPSkillRequest) getDodgeSkill().getExecutionPacket(container, null) : null;
        SkillCastEvent event = new SkillCastEvent(
                container.getExecutor(), container, packet == null ? null : packet.getBuffer());
        if (packet == null) {
            event.setCanceled(true);
        } else if (container.canUse(container.getExecutor(), event)) {
            controlEngine.addPacketToSend(packet);
        } else {
            getDodgeSkill().validationFeedback(container);
        }
        return event;
    }

    @Override
    public void onInitiate(SkillContainer container) {
        super.onInitiate(container);
        container.getExecutor().getEventListener().addEventListener(
                PlayerEventListener.EventType.SKILL_CAST_EVENT,
                DODGE_CAST_UUID,
                event -> {
                    // Marked casts on this container are judged here. The skill must own a valid
                    // dodge, be enabled and executable, pass the listed checks on the player
                    // entity, and pass the dodge skill's own canExecute.
                    if (event.getSkillContainer() == container
                            && WeaponDodgeRequest.isDodgeRequest(event.getArguments())) {
                        boolean valid = ownsDodge(container)
                                && getDodgeSkill().isValidRequest(
                                WeaponDodgeRequest.read(event.getArguments()));
                        event.setSkillExecutable(valid
                                && !container.isDisabled()
                                && canExecute(container)
                                && container.getExecutor().getOriginal().m_6084_()
                                && !container.getExecutor().getOriginal().m_5833_()
                                && !container.getExecutor().getOriginal()
                                .m_150110_()
                                .f_35935_
                                && container.getExecutor().getOriginal()
                                .m_20202_() == null
                                && !container.getExecutor().getOriginal()
                                .m_6147_()
                                && getDodgeSkill().canExecute(container));
                        // State executability is set apart from skill executability and uses the
                        // dodge skill's isExecutableState. An invalid request also cancels the
                        // event.
                        event.setStateExecutable(valid
                                && getDodgeSkill().isExecutableState(container.getExecutor()));
                        if (!valid) {
                            event.setCanceled(true);
                        }
                    } else if (event.getSkillContainer().getSlot() == SkillSlots.DODGE
                            && ownsDodge(container)) {
                        // The weapon provides the dodge, so the regular dodge slot must not fire
                        event.setCanceled(true);
                    }
                },
                DODGE_CAST_PRIORITY
        );
    }

    @Override
    public boolean resourcePredicate(PlayerPatch<?> executor, SkillCastEvent event) {
        // Dodge requests are charged the dodge skill's resource type and default amount, billed to
        // this skill. Without a dodge skill nothing is consumed and the check fails.
        if (WeaponDodgeRequest.isDodgeRequest(event.getArguments())) {
            WeaponDodgeSkill dodge = getDodgeSkill();
            return dodge != null && executor.consumeForSkill(
                    this,
                    dodge.getResourceType(),
                    dodge.getDefaultConsumptionAmount(executor),
                    false,
                    event.getArguments()
            );
        }
        return super.resourcePredicate(executor, event);
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        // A marked buffer never falls through to super.executeOnServer, even when a check fails
        // and nothing runs.
        if (WeaponDodgeRequest.isDodgeRequest(args)) {
            // Ownership, request validity and the dodge skill's canExecute are checked again at
            // execution time before the dodge runs.
            if (ownsDodge(container)
                    && getDodgeSkill().isValidRequest(WeaponDodgeRequest.read(args))
                    && getDodgeSkill().canExecute(container)) {
                getDodgeSkill().executeOnServer(container, args);
                onWeaponDodgeExecuted(container);
            }
            return;
        }
        super.executeOnServer(container, args);
    }

    /**
     * Runs only after a successful server dodge; by default it resets the combo state held by this
     * container.
     */
    protected void onWeaponDodgeExecuted(SkillContainer container) {
        this.resetCombo(container);
    }

    @Override
    public void updateContainer(SkillContainer container) {
        super.updateContainer(container);
        // Advances the dodge skill's own state on each container update, after the base update.
        if (getDodgeSkill() != null) {
            getDodgeSkill().updateDodgeState(container);
        }
    }

    @Override
    public void onRemoved(SkillContainer container) {
        // Removes the listener before the base cleanup, using the key and priority it was added
        // with.
        container.getExecutor().getEventListener().removeListener(
                PlayerEventListener.EventType.SKILL_CAST_EVENT,
                DODGE_CAST_UUID,
                DODGE_CAST_PRIORITY
        );
        super.onRemoved(container);
    }
}
