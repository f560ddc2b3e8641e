// Stand-in for Epic Fight's yesman.epicfight.skill.SkillSlots: the player's skill slots.
package yesman.epicfight.skill;

public enum SkillSlots implements SkillSlot {
    /**
     * Three slots only; Epic Fight also has passive slots.
     */
    DODGE(SkillCategories.DODGE), GUARD(SkillCategories.GUARD), WEAPON_INNATE(SkillCategories.WEAPON_INNATE);

    private final SkillCategories category;

    SkillSlots(SkillCategories category) {
        this.category = category;
    }

    @Override
    public SkillCategories category() {
        return this.category;
    }

    @Override
    public int universalOrdinal() {
        return this.ordinal();
    }
}
