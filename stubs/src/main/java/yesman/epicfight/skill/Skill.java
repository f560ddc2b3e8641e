// Stand-in for Epic Fight's yesman.epicfight.skill.Skill: a skill with category, resource and execution hooks.
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.SkillCastEvent;

public abstract class Skill {
    public enum Resource {
        NONE, STAMINA
    }

    public static class Builder<T extends Skill> {
        protected ResourceLocation registryName;
        protected SkillCategories category;
        protected Resource resource = Resource.NONE;
        protected float consumption;

        public Builder<T> setRegistryName(ResourceLocation registryName) {
            this.registryName = registryName;
            return this;
        }

        public Builder<T> setConsumption(float consumption) {
            this.consumption = consumption;
            return this;
        }
    }

    protected final ResourceLocation registryName;
    protected final SkillCategories category;
    protected final Resource resource;
    protected final float consumption;

    public Skill(Builder<? extends Skill> builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
        this.resource = builder.resource;
        this.consumption = builder.consumption;
        if (this.registryName != null) {
            SkillManager.register(this);
        }
    }

    public ResourceLocation getRegistryName() {
        return this.registryName;
    }

    public SkillCategories getCategory() {
        return this.category;
    }

    public Resource getResourceType() {
        return this.resource;
    }

    public float getDefaultConsumptionAmount(PlayerPatch<?> executor) {
        return this.resource == Resource.NONE ? 0.0F : this.consumption;
    }

    // Whether the executor could pay for the skill right now.
    public boolean canExecute(SkillContainer container) {
        return this.resource != Resource.STAMINA
                || container.getExecutor().getStamina() >= this.getDefaultConsumptionAmount(container.getExecutor());
    }

    public boolean isExecutableState(PlayerPatch<?> executor) {
        return executor.isEpicFightMode() && !executor.getEntityState().hurt() && executor.getOriginal().m_6084_();
    }

    public boolean resourcePredicate(PlayerPatch<?> executor, SkillCastEvent event) {
        return executor.consumeForSkill(this, this.resource, this.getDefaultConsumptionAmount(executor), false, event.getArguments());
    }

    // The packet the client sends to cast this skill (a CPSkillRequest carrying args).
    public Object getExecutionPacket(SkillContainer container, FriendlyByteBuf args) {
        CPSkillRequest packet = new CPSkillRequest(container.getSlot());
        if (args != null) {
            packet.getBuffer().writeBytes(args);
        }
        return packet;
    }

    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        container.getExecutor().resetActionTick();
    }

    // Client side hook run when a request is refused.
    public void validationFeedback(SkillContainer container) {
    }

    public void updateContainer(SkillContainer container) {
    }

    public void onInitiate(SkillContainer container) {
    }

    public void onInitiateClient(SkillContainer container) {
    }

    public void onRemoved(SkillContainer container) {
    }

    public void onRemoveClient(SkillContainer container) {
    }

    // Adds the packets a newly tracking player needs; the base skill has no state beyond its data.
    public void onTracked(SkillContainer container, EpicFightNetworkManager.PayloadBundleBuilder builder) {
    }

    @Override
    public String toString() {
        return String.valueOf(this.registryName);
    }
}
