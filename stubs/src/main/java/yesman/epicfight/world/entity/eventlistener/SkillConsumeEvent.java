// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent: a skill about to pay its resource.
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillConsumeEvent extends PlayerEvent<PlayerPatch<?>> {
    private final Skill skill;
    private final FriendlyByteBuf arguments;
    private final Skill.Resource resource;
    private final float amount;

    public SkillConsumeEvent(PlayerPatch<?> playerpatch, Skill skill, Skill.Resource resource, float amount, FriendlyByteBuf arguments) {
        super(playerpatch);
        this.skill = skill;
        this.resource = resource;
        this.amount = amount;
        this.arguments = arguments;
    }

    public Skill getSkill() {
        return this.skill;
    }

    public FriendlyByteBuf getArguments() {
        return this.arguments;
    }

    public Skill.Resource getResourceType() {
        return this.resource;
    }

    public float getAmount() {
        return this.amount;
    }
}
