/*
 * Checks how a player's saved original-skill memory and legacy dodge and guard records put the
 * original skills back into the dodge and guard slots. Each test writes a compound with a
 * ForgeCaps memory and ForgeData records through m_20258_, then posts a login, respawn or
 * dimension-change event. It then asserts on the server and client slots and on the compound
 * m_20240_ writes back. Records that are applied disappear from that compound. Records that cannot
 * be resolved or are refused must read back unchanged. emptySlots resets both slots on both
 * patches, and the saved compound, after each test and between the rows of the second test.
 */
package com.hm.efn.capability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hm.efn.gameasset.EFNSkills;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** Issue 13 (E3/E4): legacy dodge and guard records and the original-skill memory saved with the player. */
class OriginalSkillMigrationTest {
    /**
     * MEMORY names the compound kept under ForgeCaps; ARC and GUARD_STATE name the legacy record
     * compounds kept under ForgeData, the two halves every save built here is split into.
     */
    private static final String MEMORY = "efn:original_skill_memory";
    private static final String ARC = "epicarclib_exclusive_skill_state";
    private static final String GUARD_STATE = "efn_murasama_guard";

    /**
     * Set by boot, so after Main.respawn they point at the new player and its server and client
     * patches.
     */
    private ServerPlayer player;
    private PlayerPatch<?> server;
    private PlayerPatch<?> client;

    @BeforeEach
    void boot() {
        Main.boot();
        player = Main.serverPlayer();
        server = EpicFightCapabilities.getServerPlayerPatch(player);
        // The client patch comes from the local player, so restores can be checked on both sides
        // of each slot.
        client = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
    }

    @AfterEach
    void emptySlots() {
        Main.tick(1);
        for (PlayerPatch<?> patch : List.of(server, client)) {
            for (SkillSlots slot : List.of(SkillSlots.DODGE, SkillSlots.GUARD)) {
                // Both slots are emptied and re-enabled on both patches, since a restore can leave
                // a slot disabled, as the first test asserts for dodge.
                patch.getSkill(slot).setSkill(null);
                patch.getSkill(slot).setDisabled(false);
            }
        }
        // An empty memory and empty ForgeData keep records from one case out of the next.
        player.m_20258_(tag("ForgeCaps", tag(MEMORY, tag()), "ForgeData", tag()));
    }

    @Test
    void legacySaveLogsInWithItsOriginals() {
        server.getSkill(SkillSlots.DODGE).setSkill(EFNSkills.YAMATO_DODGE);
        server.getSkill(SkillSlots.GUARD).setSkill(EFNSkills.MURASAMA_PARRY);
        // The memory holds a GUARD original, and the ARC dodge record names roll as the original
        // behind Yamato's dodge, with OriginalDisabled true.
        player.m_20258_(tag("ForgeCaps", tag(MEMORY, tag("GUARD", "epicfight:guard")), "ForgeData", tag(ARC, tag("Slots",
                tag("dodge", tag("Replacement", "efn:yamato_dodge", "Original", "epicfight:roll", "OriginalDisabled", true))))));
        // Login is the trigger here; the client patch is checked only after one tick.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Main.tick(1);
        for (PlayerPatch<?> patch : List.of(server, client)) {
            assertSame(EpicFightSkills.ROLL, patch.getSkill(SkillSlots.DODGE).getSkill());
            assertTrue(patch.getSkill(SkillSlots.DODGE).isDisabled());
            assertSame(EpicFightSkills.GUARD, patch.getSkill(SkillSlots.GUARD).getSkill());
        }
        // Applied entries are gone, but the ARC compound remains with an empty Slots compound
        // instead of being removed.
        assertEquals(tag("ForgeCaps", tag(MEMORY, tag()), "ForgeData", tag(ARC, tag("Slots", tag()))), player.m_20240_(new CompoundTag()));
    }

    @Test
    void unresolvedOrRefusedOriginalsKeepTheirRecords() {
        // Each row is {skill put in a slot, memory compound, ForgeData compound}; no row may be
        // applied, so the save must read back exactly as given.
        Object[][] cases = {
                {EFNSkills.YAMATO_DODGE, tag(), tag(ARC, tag("Slots", tag("dodge", tag("Replacement", "efn:murasama_dodge", "Original", "efn:gone"))))},
                {EFNSkills.MURASAMA_DODGE, tag("DODGE", "efn:yamato_dodge"), tag()},
                {EFNSkills.YAMATO_DODGE, tag("dodge", "epicfight:guard"), tag()},
                {EFNSkills.MURASAMA_PARRY, tag(), tag(GUARD_STATE, tag("Original", "efn:gone"))},
                {EFNSkills.MURASAMA_PARRY, tag(), tag(ARC, tag("Slots", tag("guard", tag("Replacement", "efn:murasama_parry", "Original", "efn:murasama_parry"))))},
                {EFNSkills.MURASAMA_PARRY, tag("guard", "epicfight:roll"), tag()},
        };
        for (Object[] legacy : cases) {
            Skill skill = (Skill) legacy[0];
            // Skills in the same category as Yamato's dodge go to DODGE, every other skill to
            // GUARD.
            server.getSkill(skill.getCategory() == EFNSkills.YAMATO_DODGE.getCategory() ? SkillSlots.DODGE : SkillSlots.GUARD).setSkill(skill);
            CompoundTag save = tag("ForgeCaps", tag(MEMORY, legacy[1]), "ForgeData", legacy[2]);
            // save itself is kept as the expected value, and the player is given m_6426_ of it.
            player.m_20258_(save.m_6426_());
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
            // The save is the assertion message, so a failing row names itself.
            assertEquals(save, player.m_20240_(new CompoundTag()), save.toString());
            assertTrue(server.getSkill(SkillSlots.DODGE).getSkill() == skill || server.getSkill(SkillSlots.GUARD).getSkill() == skill);
            // Called directly to reset between rows, because @AfterEach runs once per test, not
            // once per row.
            emptySlots();
        }

        // a memory of no dodge empties the slot and disables it
        server.getSkill(SkillSlots.DODGE).setSkill(EFNSkills.MURASAMA_DODGE);
        // A memory of none with no ForgeData entry at all, triggered by a dimension change instead
        // of login or respawn.
        player.m_20258_(tag("ForgeCaps", tag(MEMORY, tag("dodge", "none"))));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        assertTrue(!server.getSkill(SkillSlots.DODGE).hasSkill() && server.getSkill(SkillSlots.DODGE).isDisabled());
        assertEquals(tag(), player.m_20240_(new CompoundTag()).m_128469_("ForgeCaps").m_128469_(MEMORY));
    }

    @Test
    void respawnClonesMemoryAndRecords() {
        // The old player is kept so its capability can be checked once boot has switched the
        // fields to the respawned player.
        ServerPlayer original = player;
        server.getSkill(SkillSlots.DODGE).setSkill(EFNSkills.YAMATO_DODGE);
        CompoundTag records = tag(ARC, tag("Slots", tag("guard", tag("Replacement", "efn:murasama_parry"))), GUARD_STATE, tag("Original", "epicfight:guard"));
        // records is passed as m_6426_ so the records compound itself stays the expected value in
        // the final comparison.
        player.m_20258_(tag("ForgeCaps", tag(MEMORY, tag("DODGE", "epicfight:roll")), "ForgeData", records.m_6426_()));
        Main.respawn();
        boot();
        // After respawn the old player no longer exposes the original-skill capability.
        assertFalse(original.getCapability(OriginalSkillCapability.INSTANCE).isPresent());
        // the copied memory restored the dodge the respawned player kept; the guard records wait for a guard slot to restore
        assertSame(EpicFightSkills.ROLL, server.getSkill(SkillSlots.DODGE).getSkill());
        assertEquals(tag("ForgeCaps", tag(MEMORY, tag()), "ForgeData", records), player.m_20240_(new CompoundTag()));
    }

    // A compound of key/value pairs: compounds, strings and booleans.
    private static CompoundTag tag(Object... entries) {
        CompoundTag tag = new CompoundTag();
        // entries is read as key/value pairs; an odd count throws at entries[i + 1], and a value
        // that is not a compound, Boolean or String fails the String cast.
        for (int i = 0; i < entries.length; i += 2) {
            String key = (String) entries[i];
            if (entries[i + 1] instanceof CompoundTag value) {
                tag.m_128365_(key, value);
            } else if (entries[i + 1] instanceof Boolean value) {
                tag.m_128379_(key, value);
            } else {
                tag.m_128359_(key, (String) entries[i + 1]);
            }
        }
        return tag;
    }
}
