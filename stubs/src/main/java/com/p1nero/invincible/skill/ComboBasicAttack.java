// Stand-in for Invincible's com.p1nero.invincible.skill.ComboBasicAttack: weapon innate skill playing its combo animations in turn.
package com.p1nero.invincible.skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillDataKey;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class ComboBasicAttack extends Skill {
    // Index of the next combo animation.
    public static final SkillDataKey<Integer> COMBO_COUNTER = SkillDataKey.createIntKey(0, false, ComboBasicAttack.class);

    public static class Builder extends Skill.Builder<ComboBasicAttack> {
        protected final List<AnimationManager.AnimationAccessor<?>> combos = new ArrayList<>();

        public Builder() {
            this.category = SkillCategories.WEAPON_INNATE;
        }

        public Builder addCombo(AnimationManager.AnimationAccessor<?> animation) {
            this.combos.add(animation);
            return this;
        }
    }

    protected final List<AnimationManager.AnimationAccessor<?>> combos;

    public ComboBasicAttack(Builder builder) {
        super(builder);
        this.combos = List.copyOf(builder.combos);
    }

    // Only while the held weapon gives this skill.
    @Override
    public boolean canExecute(SkillContainer container) {
        ItemStack held = container.getExecutor().getOriginal().m_21205_();
        return EpicFightCapabilities.getItemStackCapability(held).getInnateSkill(container.getExecutor(), held) == this
                && super.canExecute(container);
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        super.executeOnServer(container, args);
        if (!this.combos.isEmpty()) {
            int index = container.getDataManager().getDataValue(COMBO_COUNTER) % this.combos.size();
            container.getExecutor().playAnimationSynchronized(this.combos.get(index), 0.0F);
            container.getDataManager().setDataSync(COMBO_COUNTER, (index + 1) % this.combos.size());
        }
    }
}
