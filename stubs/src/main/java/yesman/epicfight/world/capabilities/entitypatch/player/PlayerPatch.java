// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch: skills, stamina, holding and listeners of a player.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.skill.modules.HoldableSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent;
import yesman.epicfight.world.entity.eventlistener.UpdateCompositeLivingMotionEvent;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    /**
     * Fixed here; Epic Fight reads max stamina from a player attribute.
     */
    public static final float MAX_STAMINA = 15.0F;
    private static final int STAMINA_REGEN_DELAY = 30;

    protected final SkillContainer[] skillContainers;
    protected final PlayerEventListener eventListener = new PlayerEventListener();
    protected float stamina = MAX_STAMINA;
    protected int tickSinceLastAction;
    protected boolean epicFightMode = true;
    protected HoldableSkill holdingSkill;
    protected SkillContainer holdingContainer;
    protected LivingMotions currentCompositeMotion;

    public PlayerPatch(T original) {
        super(original);
        SkillSlots[] slots = SkillSlots.values();
        this.skillContainers = new SkillContainer[slots.length];
        for (SkillSlots slot : slots) {
            this.skillContainers[slot.universalOrdinal()] = new SkillContainer(this, slot);
        }
    }

    public SkillContainer getSkill(SkillSlot slot) {
        return this.skillContainers[slot.universalOrdinal()];
    }

    public SkillContainer getSkill(int slotId) {
        return this.skillContainers[slotId];
    }

    public PlayerEventListener getEventListener() {
        return this.eventListener;
    }

    public float getStamina() {
        return this.stamina;
    }

    public void setStamina(float stamina) {
        this.stamina = Math.max(0.0F, Math.min(MAX_STAMINA, stamina));
    }

    public boolean isEpicFightMode() {
        return this.epicFightMode;
    }

    public void setEpicFightMode(boolean epicFightMode) {
        this.epicFightMode = epicFightMode;
    }

    public void resetActionTick() {
        this.tickSinceLastAction = 0;
    }

    public LivingMotions getCurrentCompositeMotion() {
        return this.currentCompositeMotion;
    }

    // Pays a skill's resource after the consume listeners had their say; forcely pays even when short.
    public boolean consumeForSkill(Skill skill, Skill.Resource resource, float amount, boolean forcely, FriendlyByteBuf args) {
        SkillConsumeEvent event = new SkillConsumeEvent(this, skill, resource, amount, args);
        if (this.eventListener.triggerEvents(PlayerEventListener.EventType.SKILL_CONSUME_EVENT, event)) {
            return false;
        }
        if (event.getResourceType() == Skill.Resource.STAMINA) {
            if (!forcely && this.stamina < event.getAmount()) {
                return false;
            }
            this.setStamina(this.stamina - event.getAmount());
            this.resetActionTick();
        }
        return true;
    }

    public boolean isHoldingAny() {
        return this.holdingSkill != null;
    }

    public boolean isHoldingSkill(Skill skill) {
        return this.holdingSkill != null && this.holdingSkill == skill;
    }

    public SkillContainer getHoldingContainer() {
        return this.holdingContainer;
    }

    public boolean startSkillHolding(HoldableSkill skill) {
        if (this.holdingSkill != null) {
            return false;
        }
        for (SkillContainer container : this.skillContainers) {
            if (container.getSkill() == skill) {
                this.holdingSkill = skill;
                this.holdingContainer = container;
                skill.startHolding(container);
                return true;
            }
        }
        return false;
    }

    public void resetHolding() {
        if (this.holdingSkill != null) {
            HoldableSkill skill = this.holdingSkill;
            SkillContainer container = this.holdingContainer;
            this.holdingSkill = null;
            this.holdingContainer = null;
            skill.resetHolding(container);
        }
    }

    @Override
    public void tick() {
        super.tick();
        ItemStack held = this.original.m_21205_();
        this.getSkill(SkillSlots.WEAPON_INNATE).setSkill(EpicFightCapabilities.getItemStackCapability(held).getInnateSkill(this, held));
        for (SkillContainer container : this.skillContainers) {
            container.update();
        }
        if (++this.tickSinceLastAction > STAMINA_REGEN_DELAY && this.stamina < MAX_STAMINA) {
            float factor = 1.0F + (float) Math.pow(this.stamina / (MAX_STAMINA - this.stamina * 0.5F), 2);
            // Epic Fight also scales this gain by the player's stamina regen attribute.
            this.setStamina(this.stamina + MAX_STAMINA * 0.01F * factor);
        }
        if (this.isLogicalClient()) {
            UpdateCompositeLivingMotionEvent event = new UpdateCompositeLivingMotionEvent(this, null);
            this.eventListener.triggerEvents(PlayerEventListener.EventType.UPDATE_COMPOSITE_LIVING_MOTION_EVENT, event);
            this.currentCompositeMotion = event.getMotion();
        }
    }
}
