// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.SkillCastEvent: a skill cast being checked.
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillCastEvent extends PlayerEvent<PlayerPatch<?>> {
    private final SkillContainer container;
    private final FriendlyByteBuf arguments;
    private boolean skillExecutable;
    private boolean stateExecutable;

    public SkillCastEvent(PlayerPatch<?> executor, SkillContainer container, FriendlyByteBuf arguments) {
        super(executor);
        this.container = container;
        this.arguments = arguments;
    }

    public SkillContainer getSkillContainer() {
        return this.container;
    }

    public FriendlyByteBuf getArguments() {
        return this.arguments;
    }

    public void setSkillExecutable(boolean skillExecutable) {
        this.skillExecutable = skillExecutable;
    }

    public void setStateExecutable(boolean stateExecutable) {
        this.stateExecutable = stateExecutable;
    }

    public boolean isExecutable() {
        return this.skillExecutable && this.stateExecutable;
    }
}
