// Stand-in for Epic Fight's yesman.epicfight.skill.SkillCategories: the categories a skill belongs to.
package yesman.epicfight.skill;

/**
 * Epic Fight defines more categories than these three, such as basic attack and passive.
 */
public enum SkillCategories {
    DODGE, GUARD, WEAPON_INNATE
}
