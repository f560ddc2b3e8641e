// Stand-in for Epic Fight's yesman.epicfight.api.forgeevent.SkillBuildEvent: mod-bus event in which each mod builds its skills.
package yesman.epicfight.api.forgeevent;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

import yesman.epicfight.skill.Skill;

public class SkillBuildEvent extends Event {
    public ModRegistryWorker createRegistryWorker(String modid) {
        return new ModRegistryWorker(modid);
    }

    public static class ModRegistryWorker {
        private final String modid;

        private ModRegistryWorker(String modid) {
            this.modid = modid;
        }

        // Names the builder modid:name and builds the skill, which registers itself with the SkillManager.
        public <T extends Skill, B extends Skill.Builder<?>> T build(String name, Function<B, T> constructor, B builder) {
            builder.setRegistryName(new ResourceLocation(this.modid, name));
            return constructor.apply(builder);
        }
    }
}
