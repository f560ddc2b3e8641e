// Stand-in for Epic Fight's yesman.epicfight.skill.SkillSlot: a slot of a player's skill set.
package yesman.epicfight.skill;

public interface SkillSlot {
    SkillCategories category();

    int universalOrdinal();
}
