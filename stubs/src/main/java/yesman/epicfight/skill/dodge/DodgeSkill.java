// Stand-in for Epic Fight's yesman.epicfight.skill.dodge.DodgeSkill: plays a dodge animation for the input direction.
package yesman.epicfight.skill.dodge;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.network.client.CPSkillRequest;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;
import yesman.epicfight.skill.SkillContainer;

public class DodgeSkill extends Skill {
    public static class Builder extends Skill.Builder<DodgeSkill> {
        protected AnimationManager.AnimationAccessor<?>[] animations = new AnimationManager.AnimationAccessor<?>[0];

        public Builder() {
            this.category = SkillCategories.DODGE;
            this.resource = Resource.STAMINA;
        }

        // Order: forward, backward, left, right.
        public Builder setAnimations(AnimationManager.AnimationAccessor<?>... animations) {
            this.animations = animations;
            return this;
        }
    }

    protected final AnimationManager.AnimationAccessor<?>[] animations;

    public DodgeSkill(Builder builder) {
        super(builder);
        this.animations = builder.animations;
    }

    // Sends the sign of the forward and left input.
    @Override
    public Object getExecutionPacket(SkillContainer container, FriendlyByteBuf args) {
        PlayerInputState input = InputManager.getInputState();
        CPSkillRequest packet = new CPSkillRequest(container.getSlot());
        packet.getBuffer().writeInt((int) Math.signum(input.forwardImpulse())).writeInt((int) Math.signum(input.leftImpulse()));
        return packet;
    }

    // A refused dodge tells the local player on the action bar.
    @Override
    public void validationFeedback(SkillContainer container) {
        ((LocalPlayer) container.getExecutor().getOriginal()).m_5661_(Component.m_237113_("Cannot dodge now"), true);
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        super.executeOnServer(container, args);
        int forward = args.readInt();
        int left = args.readInt();
        // No input steps back, as Epic Fight does.
        int index = forward > 0 ? 0 : forward < 0 || left == 0 ? 1 : left > 0 ? 2 : 3;
        if (this.animations.length > 0) {
            container.getExecutor().playAnimationSynchronized(this.animations[Math.min(index, this.animations.length - 1)], 0.0F);
        }
    }
}
