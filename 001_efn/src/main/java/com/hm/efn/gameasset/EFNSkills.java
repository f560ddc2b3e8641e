package com.hm.efn.gameasset;

import yesman.epicfight.skill.Skill;

/** EFN skills; each stays null until Epic Fight builds it. */
public final class EFNSkills {
    public static Skill MURASAMA_PARRY;
    public static Skill YAMATO_DODGE;
    public static Skill MURASAMA_DODGE;

    private EFNSkills() {
    }
}
