// Stand-in for Epic Fight's yesman.epicfight.skill.modules.HoldableSkill: a skill held while its key is down.
package yesman.epicfight.skill.modules;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.skill.SkillContainer;

public interface HoldableSkill {
    void startHolding(SkillContainer container);

    void holdTick(SkillContainer container);

    void resetHolding(SkillContainer container);

    void cancelOnServer(SkillContainer container, FriendlyByteBuf args);

    void cancelOnClient(SkillContainer container, FriendlyByteBuf args);

    KeyMapping getKeyMapping();
}
