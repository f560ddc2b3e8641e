/*
 * Builds EFN's Epic Fight skills when the skill build event fires and binds the Murasama item to
 * its innate skill. Animation accessors are registered from static initializers, apart from the
 * build event. Each dodge builder takes its four directional animations in one fixed order.
 */
package com.hm.efn.gameasset;

import com.hm.efn.EFN;
import com.hm.efn.skill.MurasamaInnateSkill;
import com.hm.efn.skill.dodge.EFNDodgeSkill;
import com.hm.efn.skill.guard.MurasamaParry;
import com.p1nero.invincible.skill.ComboBasicAttack;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.skill.guard.GuardSkill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** EFN skills; each stays null until Epic Fight builds it. */
public final class EFNSkills {
    /** Dodge animations by request direction: forward, backward, left, right. */
    public static final List<AnimationManager.AnimationAccessor<StaticAnimation>> YAMATO_DODGE_ANIMATIONS = dodgeAnimations("yamato");
    /**
     * Uses the same order as the Yamato list, so a direction index picks the matching animation in
     * either list.
     */
    public static final List<AnimationManager.AnimationAccessor<StaticAnimation>> MURASAMA_DODGE_ANIMATIONS = dodgeAnimations("murasama");

    public static Skill MURASAMA_PARRY;
    public static Skill YAMATO_DODGE;
    public static Skill MURASAMA_DODGE;

    private EFNSkills() {
    }

    /** Builds the skills, then Murasama's innate skill and the weapon capability naming it. */
    @SubscribeEvent
    public static void buildSkillEvent(SkillBuildEvent event) {
        SkillBuildEvent.ModRegistryWorker registry = event.createRegistryWorker(EFN.MODID);
        MURASAMA_PARRY = registry.build("murasama_parry", MurasamaParry::new, new GuardSkill.Builder());
        // The integer is the request type: 0 for the Yamato dodge and 1 for the Murasama dodge.
        // Two dodges given the same number would share a request type.
        YAMATO_DODGE = registry.build("yamato_dodge", builder -> new EFNDodgeSkill(builder, 0), dodge(YAMATO_DODGE_ANIMATIONS));
        MURASAMA_DODGE = registry.build("murasama_dodge", builder -> new EFNDodgeSkill(builder, 1), dodge(MURASAMA_DODGE_ANIMATIONS));
        // The basic-attack combo is auto_1 then auto_2, in the order they are added.
        Skill murasama = registry.build("murasama", MurasamaInnateSkill::new,
                new ComboBasicAttack.Builder().addCombo(animation("murasama/auto_1")).addCombo(animation("murasama/auto_2")));
        // Any stack whose item is the MURASAMA entry gets a CapabilityItem carrying this skill.
        // The get() runs each time the predicate is tested, not when the capability is registered.
        EpicFightCapabilities.registerItemCapability(stack -> stack.m_41720_() == EFN.MURASAMA.get(), new CapabilityItem(murasama));
    }

    private static DodgeSkill.Builder dodge(List<AnimationManager.AnimationAccessor<StaticAnimation>> animations) {
        // A zero-length array argument makes toArray return an array sized to the list, here four
        // entries.
        DodgeSkill.Builder builder = new DodgeSkill.Builder().setAnimations(animations.toArray(new AnimationManager.AnimationAccessor<?>[0]));
        builder.setConsumption(3.0F);
        return builder;
    }

    private static List<AnimationManager.AnimationAccessor<StaticAnimation>> dodgeAnimations(String weapon) {
        // The order is fixed as forward, backward, left, right. Reordering changes which animation
        // a given direction plays.
        return List.of(animation(weapon + "/dodge_forward"), animation(weapon + "/dodge_backward"),
                animation(weapon + "/dodge_left"), animation(weapon + "/dodge_right"));
    }

    private static AnimationManager.AnimationAccessor<StaticAnimation> animation(String path) {
        // Each path becomes efn:PATH, so murasama/auto_1 registers efn:murasama/auto_1. Every
        // animation is built with the same constructor arguments.
        return AnimationManager.register(new ResourceLocation(EFN.MODID, path), accessor -> new StaticAnimation(accessor, 0.5F, false));
    }
}
