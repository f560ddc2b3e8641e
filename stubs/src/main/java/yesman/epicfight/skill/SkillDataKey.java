// Stand-in for Epic Fight's yesman.epicfight.skill.SkillDataKey: a typed key of skill container data.
package yesman.epicfight.skill;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkillDataKey<T> {
    /**
     * Keys join this static list when built; Epic Fight registers skill data keys in a Forge
     * registry instead.
     */
    static final List<SkillDataKey<?>> KEYS = new CopyOnWriteArrayList<>();

    private final T defaultValue;
    private final boolean syncronizeTrackingPlayers;
    private final Class<?>[] skillClasses;

    private SkillDataKey(T defaultValue, boolean syncronizeTrackingPlayers, Class<?>[] skillClasses) {
        this.defaultValue = defaultValue;
        this.syncronizeTrackingPlayers = syncronizeTrackingPlayers;
        this.skillClasses = skillClasses;
        KEYS.add(this);
    }

    public static SkillDataKey<Boolean> createBooleanKey(boolean defaultValue, boolean syncronizeTrackingPlayers, Class<?>... skillClasses) {
        return new SkillDataKey<>(defaultValue, syncronizeTrackingPlayers, skillClasses);
    }

    public static SkillDataKey<Integer> createIntKey(int defaultValue, boolean syncronizeTrackingPlayers, Class<?>... skillClasses) {
        return new SkillDataKey<>(defaultValue, syncronizeTrackingPlayers, skillClasses);
    }

    public static SkillDataKey<Float> createFloatKey(float defaultValue, boolean syncronizeTrackingPlayers, Class<?>... skillClasses) {
        return new SkillDataKey<>(defaultValue, syncronizeTrackingPlayers, skillClasses);
    }

    public T defaultValue() {
        return this.defaultValue;
    }

    public boolean syncronizeTrackingPlayers() {
        return this.syncronizeTrackingPlayers;
    }

    // A key belongs to a skill whose class is (a subclass of) one of its skill classes.
    boolean appliesTo(Skill skill) {
        for (Class<?> skillClass : this.skillClasses) {
            if (skillClass.isInstance(skill)) {
                return true;
            }
        }
        return false;
    }
}
