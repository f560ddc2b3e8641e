/*
 * Restores a player's guard slot from Murasama parry back to the skill it replaced. The replaced
 * skill is read from the first of three sources that has it: the EFN guard compound in persistent
 * data, then the shared exclusive-skill compound when its guard Replacement names Murasama parry,
 * then the original-skill memory capability. The event handlers call restore on login, respawn and
 * dimension change. A failure logs and keeps every record, so a later event can retry. A success
 * resyncs the slot to clients and deletes the records that were used.
 */
package com.hm.efn.capability;

import com.hm.efn.gameasset.EFNSkills;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** One-time recovery of legacy EFN guard records. */
final class LegacyGuardMigration
{
    /**
     * Package-visible because the clone handler copies this record onto the new player entity.
     */
    static final String STATE_KEY = "efn_murasama_guard";
    private static final String ARC_STATE_KEY = "epicarclib_exclusive_skill_state";
    private static final Logger LOGGER = LogUtils.getLogger();

    private LegacyGuardMigration()
    {
    }

    static void restore(Player player)
    {
        // Only server players whose guard slot still holds Murasama parry are changed; if that
        // skill is not registered, there is nothing to undo.
        if (!(player instanceof ServerPlayer serverPlayer) || EFNSkills.MURASAMA_PARRY == null) return;
        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(serverPlayer);
        if (patch == null) return;
        SkillContainer guardSlot = patch.getSkill(SkillSlots.GUARD);
        if (guardSlot == null || guardSlot.getSkill() != EFNSkills.MURASAMA_PARRY) return;

        serverPlayer.getCapability(OriginalSkillCapability.INSTANCE).ifPresent(memory -> {
            CompoundTag root = serverPlayer.getPersistentData();
            CompoundTag arc = root.m_128469_(ARC_STATE_KEY)
                    .m_128469_("Slots").m_128469_("guard");
            // True only when the shared record's guard Replacement string equals Murasama parry's
            // registry id exactly.
            boolean arcReplaced = EFNSkills.MURASAMA_PARRY.getRegistryName().toString()
                    .equals(arc.m_128461_("Replacement"));
            // Tries the slot's string form first, then lowercase "guard", and falls back to
            // "GUARD", so that the lookup and the later removal use the same key.
            String memoryKey = memory.hasSkill(SkillSlots.GUARD.toString())
                    ? SkillSlots.GUARD.toString()
                    : memory.hasSkill("guard") ? "guard" : "GUARD";

            CompoundTag efn;
            // 10 = compound tag type
            if (root.m_128425_(STATE_KEY, 10))
            {
                efn = root.m_128469_(STATE_KEY);
            }
            else if (arcReplaced)
            {
                efn = arc;
            }
            else if (memory.hasSkill(memoryKey))
            {
                // Builds a record in the same shape as the stored ones. A memory value of "none"
                // becomes no Original key plus OriginalDisabled true.
                efn = new CompoundTag();
                String original = memory.getSkill(memoryKey);
                if (!"none".equals(original)) efn.m_128359_("Original", original);
                efn.m_128379_("OriginalDisabled", "none".equals(original));
            }
            else
            {
                LOGGER.warn("[GUARD_MIGRATION] result=NO_RECORD player={} record_retained=true",
                        serverPlayer.m_36316_().getName());
                return;
            }

            // 8 = string tag type
            boolean explicitNone = !efn.m_128425_("Original", 8);
            ResourceLocation originalKey = explicitNone
                    ? null : ResourceLocation.m_135820_(efn.m_128461_("Original"));
            Skill original = originalKey == null ? null : SkillManager.getSkill(originalKey.toString());
            // Fails when a named Original does not resolve, when it resolves back to Murasama
            // parry, or when setSkill refuses it. setSkill only runs after the first two checks
            // pass.
            if (!explicitNone && original == null || original == EFNSkills.MURASAMA_PARRY
                    || !guardSlot.setSkill(original))
            {
                LOGGER.warn("[GUARD_MIGRATION] result=RESTORE_FAILED player={} original={} record_retained=true",
                        serverPlayer.m_36316_().getName(), efn.m_128461_("Original"));
                return;
            }
            // The disabled flag is applied after the skill change and before syncing, so clients
            // receive the final state.
            guardSlot.setDisabled(efn.m_128471_("OriginalDisabled"));
            OriginalSkillEvents.synchronizeSkill(serverPlayer, guardSlot);

            // Records are cleared only after success. The EFN key and the memory entry are dropped
            // even when another source was used, so a leftover copy cannot trigger a second
            // restore.
            root.m_128473_(STATE_KEY);
            memory.removeSkill(memoryKey);
            if (arcReplaced) root.m_128469_(ARC_STATE_KEY).m_128469_("Slots").m_128473_("guard");
            LOGGER.info("[GUARD_MIGRATION] result=RESTORED player={} original={} disabled={}",
                    serverPlayer.m_36316_().getName(), originalKey, guardSlot.isDisabled());
        });
    }
}
