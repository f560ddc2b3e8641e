// Stand-in for Epic Fight's yesman.epicfight.events.EntityEvents (and PlayerEvents): hands Forge's damage to the player
// patches' listeners; a respawned player keeps its skills.
package yesman.epicfight.events;

import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.DealDamageEvent;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;
import yesman.epicfight.world.entity.eventlistener.TakeDamageEvent;

@Mod.EventBusSubscriber(modid = "epicfight")
public final class EntityEvents {
    private EntityEvents() {
    }

    // The attacked player's listeners come first; canceling their event cancels the damage.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurtEvent(LivingDamageEvent event) {
        PlayerPatch<?> playerpatch = EpicFightCapabilities.getEntityPatch(event.getEntity(), PlayerPatch.class);
        if (playerpatch != null && playerpatch.getEventListener().triggerEvents(PlayerEventListener.EventType.TAKE_DAMAGE_EVENT_ATTACK,
                new TakeDamageEvent.Attack(playerpatch, event.getAmount()))) {
            event.setCanceled(true);
        }
    }

    // Damage that goes through is dealt by the attacking player.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damageEvent(LivingDamageEvent event) {
        PlayerPatch<?> playerpatch = event.getSource().m_7639_() == null ? null
                : EpicFightCapabilities.getEntityPatch(event.getSource().m_7639_(), PlayerPatch.class);
        if (playerpatch != null) {
            playerpatch.getEventListener().triggerEvents(PlayerEventListener.EventType.DEAL_DAMAGE_EVENT_DAMAGE,
                    new DealDamageEvent.Damage(playerpatch));
        }
    }

    @SubscribeEvent
    public static void cloneEvent(PlayerEvent.Clone event) {
        PlayerPatch<?> original = EpicFightCapabilities.getEntityPatch(event.getOriginal(), PlayerPatch.class);
        PlayerPatch<?> playerpatch = EpicFightCapabilities.getEntityPatch(event.getEntity(), PlayerPatch.class);
        for (SkillSlots slot : SkillSlots.values()) {
            SkillContainer container = original.getSkill(slot);
            playerpatch.getSkill(slot).setSkill(container.getSkill());
            playerpatch.getSkill(slot).setDisabled(container.isDisabled());
        }
    }
}
