// Stand-in for Epic Fight's yesman.epicfight.skill.guard.GuardSkill: the guard skill, paid with stamina.
package yesman.epicfight.skill.guard;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillCategories;

public class GuardSkill extends Skill {
    public static class Builder extends Skill.Builder<GuardSkill> {
        public Builder() {
            this.category = SkillCategories.GUARD;
            this.resource = Resource.STAMINA;
        }
    }

    public GuardSkill(Builder builder) {
        super(builder);
    }
}
