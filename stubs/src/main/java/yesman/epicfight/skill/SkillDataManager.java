// Stand-in for Epic Fight's yesman.epicfight.skill.SkillDataManager: the data values of one skill container.
package yesman.epicfight.skill;

import java.util.HashMap;
import java.util.Map;

import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPModifySkillData;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class SkillDataManager {
    private final SkillContainer container;
    private final Map<SkillDataKey<?>, Object> data = new HashMap<>();

    public SkillDataManager(SkillContainer container) {
        this.container = container;
    }

    public boolean hasData(SkillDataKey<?> key) {
        return this.data.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataValue(SkillDataKey<T> key) {
        return this.data.containsKey(key) ? (T) this.data.get(key) : key.defaultValue();
    }

    public <T> void setData(SkillDataKey<T> key, T value) {
        this.data.put(key, value);
    }

    // Sets the value and, on the server, sends it to the owner (and to trackers for tracked keys).
    public <T> void setDataSync(SkillDataKey<T> key, T value) {
        this.setData(key, value);
        if (this.container.getExecutor() instanceof ServerPlayerPatch executor) {
            SPModifySkillData packet = new SPModifySkillData(this.container.getSlot(), key, value, executor.getOriginal().m_19879_());
            EpicFightNetworkManager.sendToPlayer(packet, executor.getOriginal());
            if (key.syncronizeTrackingPlayers()) {
                EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(packet, executor.getOriginal());
            }
        }
    }

    public void onTracked(EpicFightNetworkManager.PayloadBundleBuilder builder) {
        int entityId = this.container.getExecutor().getOriginal().m_19879_();
        this.data.forEach((key, value) -> builder.and(new SPModifySkillData(this.container.getSlot(), key, value, entityId)));
    }

    // Clears the data and registers the keys that belong to the new skill with their defaults.
    void reset(Skill skill) {
        this.data.clear();
        if (skill != null) {
            for (SkillDataKey<?> key : SkillDataKey.KEYS) {
                if (key.appliesTo(skill)) {
                    this.data.put(key, key.defaultValue());
                }
            }
        }
    }
}
