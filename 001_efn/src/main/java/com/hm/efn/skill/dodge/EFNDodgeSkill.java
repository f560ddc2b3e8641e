package com.hm.efn.skill.dodge;

import net.minecraft.network.FriendlyByteBuf;

import yesman.epicfight.api.client.input.InputManager;
import yesman.epicfight.api.client.input.PlayerInputState;
import yesman.epicfight.skill.SkillContainer;

/** The weapon dodges behind YAMATO_DODGE (request type 0) and MURASAMA_DODGE (request type 1). */
public class EFNDodgeSkill extends WeaponDodgeSkill {
    private final int requestType;

    public EFNDodgeSkill(Builder builder, int requestType) {
        super(builder);
        this.requestType = requestType;
    }

    @Override
    public int requestType() {
        return this.requestType;
    }

    @Override
    public void updateDodgeState(SkillContainer container) {
    }

    /** Direction from the movement input: 0 forward, 1 backward (also without input), 2 left, 3 right. */
    @Override
    public Object getExecutionPacket(SkillContainer container, FriendlyByteBuf args) {
        PlayerInputState input = InputManager.getInputState();
        // Any forward or backward input overrides sideways; only a pure sideways input gives 2 or
        // 3. E.g. W+A gives 0 and S+D gives 1.
        int direction = input.forwardImpulse() > 0.0F ? 0
                : input.forwardImpulse() < 0.0F || input.leftImpulse() == 0.0F ? 1 : input.leftImpulse() > 0.0F ? 2 : 3;
        // The last argument is true only for a forward dodge.
        return new WeaponDodgeRequest(this.requestType, direction, container.getExecutor().getOriginal().m_146908_(), direction == 0)
                .createPacket(container);
    }

    /** Plays the animation of the validated request's direction. */
    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        container.getExecutor().resetActionTick();
        // direction indexes animations directly, so it must be 0 to 3 to match the four built
        // animations.
        container.getExecutor().playAnimationSynchronized(this.animations[WeaponDodgeRequest.read(args).direction()], 0.0F);
    }
}
