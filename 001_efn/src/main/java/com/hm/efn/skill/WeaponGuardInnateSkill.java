/*
 * Turns a weapon innate skill that already owns a dodge into a holdable guard, and hands the
 * guard's behaviour to the Murasama parry skill. The client sends a marked request packet. The
 * cast listener registered in onInitiate checks marked casts on this container and cancels casts
 * from the regular guard slot, and resourcePredicate charges the parry's resource. The hold
 * lifecycle (startHolding, holdTick, resetHolding) toggles a WEAPON_GUARD_ACTIVE flag, which
 * client listeners read to slow movement and show the block motion. Each tick, updateContainer
 * interrupts the guard once its owner can no longer guard, and onRemoved interrupts it and
 * unregisters the listeners.
 */
package com.hm.efn.skill;

import com.hm.efn.gameasset.EFNSKillDataKeys;
import com.hm.efn.gameasset.EFNSkills;
import com.hm.efn.skill.guard.MurasamaParry;
import com.hm.efn.skill.guard.WeaponGuardRequest;
import com.p1nero.invincible.skill.ComboBasicAttack;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.client.events.engine.ControlEngine;
import yesman.epicfight.client.input.EpicFightKeyMappings;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.network.server.SPSkillExecutionFeedback;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.modules.HoldableSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;
import yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent;

public abstract class WeaponGuardInnateSkill extends WeaponDodgeInnateSkill implements HoldableSkill {
    /**
     * Shared key for every listener this class registers; the removal methods find them by this
     * same key.
     */
    private static final UUID GUARD_UUID = UUID.fromString("be226620-e140-4c0f-a8fa-a21f55c7b488");
    /**
     * Priority of the cast listener; the removal in onRemoved must pass the same value or the
     * listener stays registered.
     */
    private static final int CAST_PRIORITY = 1000;

    protected WeaponGuardInnateSkill(ComboBasicAttack.Builder builder) {
        super(builder);
    }

    /**
     * The cast assumes the registered parry skill is a MurasamaParry.
     */
    public MurasamaParry getGuardSkill() {
        return (MurasamaParry) EFNSkills.MURASAMA_PARRY;
    }

    /**
     * Every guard path checks this: the guard needs dodge ownership plus a registered parry skill.
     */
    public boolean ownsGuard(SkillContainer container) {
        return this.ownsDodge(container) && this.getGuardSkill() != null;
    }

    /**
     * Looks up the weapon innate slot and returns false when the slot is empty or holds a skill of
     * another type.
     */
    public static boolean ownsGuard(PlayerPatch<?> executor) {
        SkillContainer container = executor.getSkill(SkillSlots.WEAPON_INNATE);
        return container != null && container.getSkill() instanceof WeaponGuardInnateSkill skill && skill.ownsGuard(container);
    }

    /**
     * True for any cast of a GUARD-category skill, or for a valid marked request on an owning
     * skill of this type, so other code can treat both as guard casts.
     */
    public static boolean isGuardCast(SkillCastEvent event) {
        return event.getSkillContainer().getSkill() != null
                && (event.getSkillContainer().getSkill().getCategory() == SkillCategories.GUARD
                || event.getSkillContainer().getSkill() instanceof WeaponGuardInnateSkill skill
                && skill.ownsGuard(event.getSkillContainer())
                && WeaponGuardRequest.isValid(event.getArguments()));
    }

    /**
     * Checks only the skill type and the request arguments, not ownership.
     */
    public static boolean isGuardConsumption(SkillConsumeEvent event) {
        return event.getSkill() instanceof WeaponGuardInnateSkill && WeaponGuardRequest.isValid(event.getArguments());
    }

    /**
     * The hasData check makes a container with no stored flag read as inactive.
     */
    public boolean isGuardActive(SkillContainer container) {
        return container.getDataManager().hasData(EFNSKillDataKeys.WEAPON_GUARD_ACTIVE.get())
                && container.getDataManager().getDataValue(EFNSKillDataKeys.WEAPON_GUARD_ACTIVE.get());
    }

    /**
     * The client sets the flag only locally; the server syncs it so the client-side movement and
     * motion listeners see the change.
     */
    private void setGuardActive(SkillContainer container, boolean active) {
        if (container.getExecutor().isLogicalClient())
            container.getDataManager().setData(EFNSKillDataKeys.WEAPON_GUARD_ACTIVE.get(), active);
        else
            container.getDataManager().setDataSync(EFNSKillDataKeys.WEAPON_GUARD_ACTIVE.get(), active);
    }

    @OnlyIn(Dist.CLIENT)
    public SkillCastEvent sendGuardRequest(SkillContainer container, ControlEngine engine) {
        CPSkillRequest packet = WeaponGuardRequest.createPacket(container);
        // The event uses the packet's own buffer, so the client's canUse check sees the same
        // arguments the server will receive.
        SkillCastEvent event = new SkillCastEvent(container.getExecutor(), container, packet.getBuffer());

        // The packet is queued only if the check passes, but the event is returned either way so
        // the caller can read its flags.
        if (this.ownsGuard(container) && container.canUse(container.getExecutor(), event))
            engine.addPacketToSend(packet);

        return event;
    }

    public boolean requestGuardStart(SkillContainer container, FriendlyByteBuf args) {
        // Rejects the request when ownership or request validity fails, or when the executor is
        // already holding any skill.
        if (!this.ownsGuard(container) || !WeaponGuardRequest.isValid(args) || container.getExecutor().isHoldingAny())
            return false;

        SkillCastEvent event = new SkillCastEvent(container.getExecutor(), container, args);

        // canUse runs the cast listener and resourcePredicate; holding starts only after both
        // pass.
        return container.canUse(container.getExecutor(), event)
                && container.getExecutor().startSkillHolding(this);
    }

    @Override
    public void onInitiate(SkillContainer container) {
        super.onInitiate(container);
        PlayerEventListener listener = container.getExecutor().getEventListener();
        listener.addEventListener(PlayerEventListener.EventType.SKILL_CAST_EVENT,
                GUARD_UUID,
                event -> {
                    // The marker alone routes the event here, and isValid decides the rest: a
                    // marked but invalid request is canceled outright, not just flagged
                    // unexecutable.
                    if (event.getSkillContainer() == container && WeaponGuardRequest.hasMarker(event.getArguments())) {
                        PlayerPatch<?> executor = container.getExecutor();
                        boolean valid = WeaponGuardRequest.isValid(event.getArguments()) && this.ownsGuard(container);
                        // Besides validity and the entity checks, it needs no other hold in
                        // progress, Zansetsu inactive, and the parry skill's own canExecute.
                        event.setSkillExecutable(valid
                                && !container.isDisabled()
                                && this.canExecute(container)
                                && executor.getOriginal().m_6084_()
                                && !executor.getOriginal().m_5833_()
                                && !executor.getOriginal().m_150110_().f_35935_
                                && !executor.getOriginal().m_6147_()
                                && executor.getOriginal().m_20202_() == null
                                && !executor.isHoldingAny()
                                && !container.getDataManager().getDataValue(EFNSKillDataKeys.MURASAMA_ZANSETSU_ACTIVE.get())
                                && this.getGuardSkill().canExecute(container));
                        // State executability comes from the parry skill, and only for valid
                        // requests.
                        event.setStateExecutable(valid && this.getGuardSkill().isExecutableState(executor));
                        if (!valid)
                            event.setCanceled(true);
                    } else if (event.getSkillContainer().getSlot() == SkillSlots.GUARD && this.ownsGuard(container)) {
                        // the regular guard slot is suppressed while this skill provides the guard
                        event.setCanceled(true);
                    }
                },
                CAST_PRIORITY);
        // The parry handles incoming attacks only when an earlier listener has not already
        // canceled the event; priority 1 must match the removal.
        listener.addEventListener(PlayerEventListener.EventType.TAKE_DAMAGE_EVENT_ATTACK,
                GUARD_UUID,
                event -> {
                    if (!event.isCanceled() && this.ownsGuard(container))
                        this.getGuardSkill().handleGuardAttack(container, event);
                },
                1);
        // Any damage dealt resets the guard penalty to 0 and syncs it.
        listener.addEventListener(PlayerEventListener.EventType.DEAL_DAMAGE_EVENT_DAMAGE,
                GUARD_UUID,
                event -> container.getDataManager().setDataSync(EFNSKillDataKeys.WEAPON_GUARD_PENALTY.get(), 0f));
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void onInitiateClient(SkillContainer container) {
        super.onInitiateClient(container);
        PlayerEventListener listener = container.getExecutor().getEventListener();
        listener.addEventListener(PlayerEventListener.EventType.MOVEMENT_INPUT_EVENT,
                GUARD_UUID,
                event -> {
                    if (this.isGuardActive(container) && this.ownsGuard(container)) {
                        // While the guard is active, sprinting is forced off and both impulses are
                        // halved, so a forward impulse of 1.0 becomes 0.5.
                        event.getPlayerPatch().getOriginal().m_6858_(false);
                        ControlEngine.setSprintingKeyStateNotDown();
                        PlayerInputState input = event.getInputState();
                        InputManager.setInputState(input.withForwardImpulse(input.forwardImpulse() * 0.5F)
                                .withLeftImpulse(input.leftImpulse() * 0.5F));
                    }
                });
        listener.addEventListener(PlayerEventListener.EventType.UPDATE_COMPOSITE_LIVING_MOTION_EVENT,
                GUARD_UUID,
                event -> {
                    // Replaces the composite living motion with the block motion for as long as
                    // the flag is set.
                    if (this.isGuardActive(container) && this.ownsGuard(container))
                        event.setMotion(LivingMotions.BLOCK);
                });
    }

    @Override
    public boolean resourcePredicate(PlayerPatch<?> executor, SkillCastEvent event) {
        // Marked casts skip the parent's resource logic and charge the parry's resource type and
        // default amount; unmarked casts fall through to the parent.
        if (WeaponGuardRequest.hasMarker(event.getArguments())) {
            return WeaponGuardRequest.isValid(event.getArguments())
                    && executor.consumeForSkill(this,
                    this.getGuardSkill().getResourceType(),
                    this.getGuardSkill().getDefaultConsumptionAmount(executor),
                    false,
                    event.getArguments());
        }
        return super.resourcePredicate(executor, event);
    }

    public boolean consumeGuardStamina(SkillContainer container, float amount) {
        // A fresh guard-request buffer makes consumption listeners see this as a guard
        // consumption; the finally block releases it even if consumption throws.
        FriendlyByteBuf arguments = WeaponGuardRequest.arguments();
        try {
            return container.getExecutor().consumeForSkill(this, Skill.Resource.STAMINA, amount, false, arguments);
        } finally {
            arguments.release();
        }
    }

    public void startHolding(SkillContainer container) {
        // The flag is set before the parry starts, so the parry already sees an active guard.
        this.setGuardActive(container, true);
        this.getGuardSkill().startWeaponGuard(container);
    }

    public void holdTick(SkillContainer container) {
        // Server only: each held tick stores the entity's current tick counter as the restore tick
        // and resets the action tick.
        if (!container.getExecutor().isLogicalClient() && this.isGuardActive(container)) {
            container.getDataManager().setData(EFNSKillDataKeys.WEAPON_GUARD_RESTORE_TICK.get(), container.getExecutor().getOriginal().f_19797_);
            container.getExecutor().resetActionTick();
        }
    }

    public void resetHolding(SkillContainer container) {
        // Returns early on null or an inactive guard, so repeated calls stop the parry only once.
        if (container == null || !this.isGuardActive(container))
            return;
        this.setGuardActive(container, false);
        this.getGuardSkill().stopWeaponGuard(container);
        // The server tells the owning client that this slot's execution has expired.
        if (!container.getExecutor().isLogicalClient())
            EpicFightNetworkManager.sendToPlayer(SPSkillExecutionFeedback.expired(container.getSlotId()),
                    container.getServerExecutor().getOriginal());
    }

    public void interruptGuard(SkillContainer container) {
        // When this skill is the current hold, the executor's own resetHolding ends it; otherwise
        // the guard is reset directly.
        if (container.getExecutor().isHoldingSkill(this))
            container.getExecutor().resetHolding();
        else
            this.resetHolding(container);
        // The delay-protection end is cleared to 0 on every interrupt, whichever branch ran.
        container.getDataManager().setData(EFNSKillDataKeys.EFN_DELAY_PROTECTION_END.get(), 0);
    }

    /**
     * Ends the hold the same way as interruptGuard but leaves delay protection untouched.
     */
    public void cancelOnServer(SkillContainer container, FriendlyByteBuf args) {
        if (container.getExecutor().isHoldingSkill(this))
            container.getExecutor().resetHolding();
        else
            this.resetHolding(container);
    }

    @OnlyIn(Dist.CLIENT)
    public void cancelOnClient(SkillContainer container, FriendlyByteBuf args) {
        if (container.getExecutor().isHoldingSkill(this))
            container.getExecutor().resetHolding();
        else
            this.resetHolding(container);
    }

    @OnlyIn(Dist.CLIENT)
    public KeyMapping getKeyMapping() {
        // The guard uses the standard guard key binding.
        return EpicFightKeyMappings.GUARD;
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        // Guard requests go through the holding path instead, so normal execution ignores them.
        if (WeaponGuardRequest.hasMarker(args))
            return;
        // A normal execution interrupts any active guard before the parent runs.
        this.interruptGuard(container);
        super.executeOnServer(container, args);
    }

    @Override
    public void updateContainer(SkillContainer container) {
        super.updateContainer(container);
        // holdTick runs only while the flag is set and the executor is actually holding this
        // skill.
        if (this.isGuardActive(container) && container.getExecutor().isHoldingSkill(this))
            this.holdTick(container);
        // Interrupts the guard on lost ownership, a failed entity check, leaving Epic Fight mode,
        // a hurt state, or Zansetsu becoming active.
        if (this.isGuardActive(container) && (
                !this.ownsGuard(container)
                        || !container.getExecutor().getOriginal().m_6084_()
                        || !container.getExecutor().isEpicFightMode()
                        || container.getExecutor().getEntityState().hurt()
                        || container.getExecutor().getOriginal().m_20202_() != null
                        || container.getExecutor().getOriginal().m_150110_().f_35935_
                        || container.getExecutor().getOriginal().m_6147_()
                        || container.getDataManager().getDataValue(EFNSKillDataKeys.MURASAMA_ZANSETSU_ACTIVE.get()))) {
            this.interruptGuard(container);
        }
        // The parry updates its state every tick, whether or not the guard is active.
        this.getGuardSkill().updateWeaponGuardState(container);
    }

    @Override
    public void onRemoved(SkillContainer container) {
        // Interrupts first so the flag and parry state are cleared before the listeners go away.
        this.interruptGuard(container);
        PlayerEventListener listener = container.getExecutor().getEventListener();
        // The priorities passed here match the ones used at registration.
        listener.removeListener(PlayerEventListener.EventType.SKILL_CAST_EVENT, GUARD_UUID, CAST_PRIORITY);
        listener.removeListener(PlayerEventListener.EventType.TAKE_DAMAGE_EVENT_ATTACK, GUARD_UUID, 1);
        listener.removeListener(PlayerEventListener.EventType.DEAL_DAMAGE_EVENT_DAMAGE, GUARD_UUID);
        super.onRemoved(container);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void onRemoveClient(SkillContainer container) {
        // Removes the client-only movement and motion listeners added in onInitiateClient.
        PlayerEventListener listener = container.getExecutor().getEventListener();
        listener.removeListener(PlayerEventListener.EventType.MOVEMENT_INPUT_EVENT, GUARD_UUID);
        listener.removeListener(PlayerEventListener.EventType.UPDATE_COMPOSITE_LIVING_MOTION_EVENT, GUARD_UUID);
        super.onRemoveClient(container);
    }
}
