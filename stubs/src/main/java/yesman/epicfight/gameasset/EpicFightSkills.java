// Stand-in for Epic Fight's yesman.epicfight.gameasset.EpicFightSkills: Epic Fight's own dodge and guard skills.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.skill.guard.GuardSkill;

@Mod.EventBusSubscriber(modid = "epicfight", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EpicFightSkills {
    public static Skill ROLL;
    public static Skill GUARD;

    private EpicFightSkills() {
    }

    @SubscribeEvent
    public static void buildSkillEvent(SkillBuildEvent event) {
        SkillBuildEvent.ModRegistryWorker registry = event.createRegistryWorker("epicfight");
        DodgeSkill.Builder roll = new DodgeSkill.Builder().setAnimations(animation("roll_forward"), animation("roll_backward"));
        roll.setConsumption(4.0F);
        ROLL = registry.build("roll", DodgeSkill::new, roll);
        GUARD = registry.build("guard", GuardSkill::new, new GuardSkill.Builder());
    }

    private static AnimationManager.AnimationAccessor<StaticAnimation> animation(String name) {
        return AnimationManager.register(new ResourceLocation("epicfight", "biped/skill/" + name), a -> new StaticAnimation(a, 0.5F, false));
    }
}
