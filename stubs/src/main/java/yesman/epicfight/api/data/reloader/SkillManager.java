// Stand-in for Epic Fight's yesman.epicfight.api.data.reloader.SkillManager: the registered skills by id.
package yesman.epicfight.api.data.reloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import yesman.epicfight.skill.Skill;

public final class SkillManager {
    private static final Map<String, Skill> SKILLS = new ConcurrentHashMap<>();

    private SkillManager() {
    }

    // Called by every skill built with a registry name.
    public static void register(Skill skill) {
        SKILLS.put(skill.getRegistryName().toString(), skill);
    }

    public static Skill getSkill(String id) {
        return SKILLS.get(id);
    }
}
