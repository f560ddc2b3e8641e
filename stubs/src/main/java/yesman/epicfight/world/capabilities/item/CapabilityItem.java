// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.item.CapabilityItem: Epic Fight data of an item kind.
package yesman.epicfight.world.capabilities.item;

import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem(null);

    private final Skill innateSkill;

    public CapabilityItem(Skill innateSkill) {
        this.innateSkill = innateSkill;
    }

    public Skill getInnateSkill(PlayerPatch<?> playerpatch, ItemStack itemstack) {
        return this.innateSkill;
    }
}
