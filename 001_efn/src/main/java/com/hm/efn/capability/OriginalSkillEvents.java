/*
 * Wires the original-skill memory capability into player lifecycle events and undoes legacy Yamato
 * and Murasama dodge replacements; the guard slot is handed to LegacyGuardMigration. Every Player
 * gets the capability when it is attached. On clone, the memory and both legacy persistent-data
 * records are copied from the old entity to the new one. On login, respawn and dimension change,
 * the dodge slot and then the guard slot are restored from those records. Each restore reads
 * either the shared exclusive-skill record or the memory capability, and pushes the changed slot
 * to the owner and to tracking players through synchronizeSkill.
 */
package com.hm.efn.capability;

import com.hm.efn.gameasset.EFNSkills;
import com.hm.efn.skill.WeaponGuardInnateSkill;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPSetSkillContainerValue;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

@Mod.EventBusSubscriber(modid = "efn", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OriginalSkillEvents
{
    /**
     * Key under which the provider is attached to each player.
     */
    private static final ResourceLocation CAPABILITY_ID = ResourceLocation.fromNamespaceAndPath("efn", "original_skill_memory");
    /**
     * Same key as ARC_STATE_KEY in LegacyGuardMigration, so both migrations read and edit one
     * shared compound.
     */
    private static final String LEGACY_STATE_KEY = "epicarclib_exclusive_skill_state";
    private static final Logger LOGGER = LogUtils.getLogger();

    @SubscribeEvent
    public static void onAttachCapabilitiesPlayer(AttachCapabilitiesEvent<Entity> event)
    {
        // Only the entity type is checked, so client-side players get the capability as well.
        if (event.getObject() instanceof Player)
        {
            OriginalSkillCapability.Provider provider = new OriginalSkillCapability.Provider();

            // 将能力绑定到玩家实体上
            event.addCapability(CAPABILITY_ID, provider);

            // 注册提供器清理（能力失效时触发）
            event.addListener(provider::invalidate);
        }
    }

    /**
     * Highest priority, so the copy happens ahead of lower-priority clone listeners.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerClone(PlayerEvent.Clone event)
    {
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // 在 PlayerEvent.Clone 阶段，原玩家的能力通常已失效。
        // 先显式恢复 Capability，再复制数据。
        oldPlayer.reviveCaps();
        // The finally block invalidates the old capabilities again even if a copy throws, leaving
        // the old entity as the event delivered it.
        try
        {
            // 将旧玩家的能力数据复制给新玩家
            oldPlayer.getCapability(OriginalSkillCapability.INSTANCE).ifPresent(oldCap -> {
                newPlayer.getCapability(OriginalSkillCapability.INSTANCE).ifPresent(newCap -> {
                    // 复制原技能记录
                    newCap.deserializeNBT(oldCap.serializeNBT());
                });
            });

            // The legacy records live in persistent data rather than in the capability, so they
            // are copied separately. Deep copies keep the two entities from sharing a tag.
            CompoundTag legacyCarrier = oldPlayer.getPersistentData();
            CompoundTag legacyState = legacyCarrier.m_128469_(LEGACY_STATE_KEY);
            // An empty shared record is not copied, so any value already on the new player is
            // kept.
            if (!legacyState.m_128456_()) newPlayer.getPersistentData().m_128365_(LEGACY_STATE_KEY, legacyState.m_6426_());
            // 10 = compound tag type
            if (legacyCarrier.m_128425_(LegacyGuardMigration.STATE_KEY, 10))
            {
                newPlayer.getPersistentData().m_128365_(LegacyGuardMigration.STATE_KEY,
                        legacyCarrier.m_128469_(LegacyGuardMigration.STATE_KEY).m_6426_());
            }
        }
        finally
        {
            oldPlayer.invalidateCaps(); // 克隆完成后失效能力
        }
    }

    /**
     * Lowest priority, so restoration runs after higher-priority login listeners. The dodge slot
     * is always restored before the guard slot, here and in the other two entry points.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        restoreLegacyDodge(event.getEntity());
        LegacyGuardMigration.restore(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event)
    {
        restoreLegacyDodge(event.getEntity());
        LegacyGuardMigration.restore(event.getEntity());
    }

    /**
     * An innate guard in progress is interrupted before the slots are restored.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(player);
            if (patch != null)
            {
                SkillContainer innate = patch.getSkill(SkillSlots.WEAPON_INNATE);
                if (innate != null && innate.getSkill() instanceof WeaponGuardInnateSkill guard)
                {
                    guard.interruptGuard(innate);
                }
            }
        }
        restoreLegacyDodge(event.getEntity());
        LegacyGuardMigration.restore(event.getEntity());
    }

    /**
     * Identity check against the two legacy dodges. Null, including the value of an unregistered
     * skill, gives false.
     */
    private static boolean isLegacyDodge(Skill skill)
    {
        return skill != null && (skill == EFNSkills.YAMATO_DODGE || skill == EFNSkills.MURASAMA_DODGE);
    }

    /**
     * Compares ids and skips any legacy dodge that is not registered. A null id gives false.
     */
    private static boolean isLegacyDodgeId(ResourceLocation skillId)
    {
        return skillId != null && (EFNSkills.YAMATO_DODGE != null && skillId.equals(EFNSkills.YAMATO_DODGE.getRegistryName())
                || EFNSkills.MURASAMA_DODGE != null && skillId.equals(EFNSkills.MURASAMA_DODGE.getRegistryName()));
    }

    /**
     * Undoes a legacy dodge only while the dodge slot still holds one. Any unresolved or rejected
     * step logs and leaves the records in place for a later event.
     */
    private static void restoreLegacyDodge(Player player)
    {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        ServerPlayerPatch patch = EpicFightCapabilities.getServerPlayerPatch(serverPlayer);
        if (patch == null) return;
        SkillContainer dodge = patch.getSkill(SkillSlots.DODGE);
        if (dodge == null || !isLegacyDodge(dodge.getSkill())) return;

        serverPlayer.getCapability(OriginalSkillCapability.INSTANCE).ifPresent(memory -> {
            CompoundTag efnState = serverPlayer.getPersistentData().m_128469_(LEGACY_STATE_KEY);
            CompoundTag efnDodge = efnState.m_128469_("Slots").m_128469_("dodge");
            // The shared record counts as the source only when its Replacement parses to a legacy
            // dodge id. An unparsable value gives null, and so false.
            boolean ownsEfnReplacement = isLegacyDodgeId(
                    ResourceLocation.m_135820_(efnDodge.m_128461_("Replacement")));
            String uppercaseKey = SkillSlots.DODGE.toString();
            String lowercaseKey = "dodge";
            // Same key search as the guard migration: slot string form, then lowercase, then
            // "DODGE" as the default.
            String memoryKey = memory.hasSkill(uppercaseKey) ? uppercaseKey :
                    memory.hasSkill(lowercaseKey) ? lowercaseKey : "DODGE";
            // With no record in either source, the legacy dodge stays equipped.
            if (!ownsEfnReplacement && !memory.hasSkill(memoryKey))
            {
                LOGGER.warn("[DODGE_MIGRATION] result=NO_RECORD player={} preserved_skill={}",
                        serverPlayer.m_36316_().getName(), dodge.getSkill());
                return;
            }

            // 8 = string tag type
            String originalId = ownsEfnReplacement
                    ? (efnDodge.m_128425_("Original", 8)
                            ? efnDodge.m_128461_("Original") : "none")
                    : memory.getSkill(memoryKey);
            boolean explicitNone = "none".equals(originalId);
            // Example: a null originalId from memory gives explicitNone false and original null,
            // which is reported as unresolved. "none" gives a null original that is passed to
            // setSkill.
            ResourceLocation originalKey = explicitNone || originalId == null
                    ? null : ResourceLocation.m_135820_(originalId);
            Skill original = originalKey == null ? null : SkillManager.getSkill(originalKey.toString());
            // Also refuses an original that is itself a legacy dodge, since restoring it would
            // keep the player on a legacy dodge.
            if (!explicitNone && original == null || isLegacyDodge(original))
            {
                LOGGER.warn("[DODGE_MIGRATION] result=UNRESOLVED_ORIGINAL player={} original={} record_retained=true",
                        serverPlayer.m_36316_().getName(), originalId);
                return;
            }

            // Memory records carry no disabled flag, so the slot is disabled exactly when the
            // original was "none".
            boolean originalDisabled = ownsEfnReplacement
                    ? efnDodge.m_128471_("OriginalDisabled") : explicitNone;
            if (!dodge.setSkill(original))
            {
                LOGGER.warn("[DODGE_MIGRATION] result=REJECTED player={} original={} record_retained=true",
                        serverPlayer.m_36316_().getName(), originalId);
                return;
            }
            // Disabled state is set after setSkill and before syncing, so the packets carry it.
            dodge.setDisabled(originalDisabled);
            synchronizeSkill(serverPlayer, dodge);

            // Entries are removed only after the slot has changed. The shared dodge entry is
            // removed only when it was the source.
            memory.removeSkill(memoryKey);
            if (ownsEfnReplacement) efnState.m_128469_("Slots").m_128473_("dodge");
            LOGGER.info("[DODGE_MIGRATION] result=RESTORED player={} original={} disabled={}",
                    serverPlayer.m_36316_().getName(), originalId, originalDisabled);
        });
    }

    /**
     * Builds two bundles from the container as it is at call time. One goes to the owning player
     * and starts from the local sync packet; the other goes to players tracking this entity and
     * starts from the remote packet. Each bundle adds an enable packet with the slot, the disabled
     * flag and the entity id. Call this after setSkill and setDisabled.
     */
    static void synchronizeSkill(ServerPlayer player, SkillContainer container)
    {
        EpicFightNetworkManager.PayloadBundleBuilder local = EpicFightNetworkManager.PayloadBundleBuilder.beginWith(container.createSyncPacketToLocalPlayer())
                .and(SPSetSkillContainerValue.enable(container.getSlot(), container.isDisabled(), player.m_19879_()));
        EpicFightNetworkManager.PayloadBundleBuilder remote = EpicFightNetworkManager.PayloadBundleBuilder.beginWith(container.createSyncPacketToRemotePlayer())
                .and(SPSetSkillContainerValue.enable(container.getSlot(), container.isDisabled(), player.m_19879_()));
        // Skill-specific tracked data is appended only when a skill is present; an emptied slot
        // sends just the base packets.
        if (container.hasSkill())
        {
            container.getDataManager().onTracked(local);
            container.getSkill().onTracked(container, local);
            container.getDataManager().onTracked(remote);
            container.getSkill().onTracked(container, remote);
        }
        local.send((first, others) -> EpicFightNetworkManager.sendToPlayer(first, player, others));
        remote.send((first, others) -> EpicFightNetworkManager.sendToAllPlayerTrackingThisEntity(
                first,
                player,
                others
        ));
    }

    // 注册能力
    @Mod.EventBusSubscriber(modid = "efn", bus = Mod.EventBusSubscriber.Bus.MOD) // 仅 MOD
    public static class ModBusEvents
    {
        /**
         * Capability registration is a mod-bus event, so it sits in this separate mod-bus
         * subscriber rather than with the Forge-bus handlers above.
         */
        @SubscribeEvent
        public static void onRegisterCapabilities(RegisterCapabilitiesEvent event)
        {
            // 注册 Capability 接口
            event.register(OriginalSkillCapability.IOriginalSkillMemory.class);
        }
    }
}
