/*
 * Drives hit stop from Forge events. When a living entity takes positive Epic Fight attack damage,
 * the handler finds the phase the attacker's animation is in and looks up a profile for that
 * animation and phase. It applies that profile to both attacker and target in
 * HitStopStateManager's server map and sends a packet to tracking clients and to the entity
 * itself. END-phase tick events advance the server and client maps, logout clears client state,
 * and leaving a level drops an entity's state. LAST_IMPACTS remembers each attacker's last hit so
 * that one swing landing on several targets in the same tick slows the attacker only once.
 */
package com.lanvidex.vix.hitstop;

import com.lanvidex.vix.api.hitstop.HitStopProfile;
import com.lanvidex.vix.api.hitstop.HitStopRegistry;
import com.lanvidex.vix.hitstop.network.ClientboundHitStopPacket;
import com.lanvidex.vix.hitstop.network.HitStopNetwork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

@Mod.EventBusSubscriber(modid = "vix")
public final class HitStopEvents {
    /**
     * Keyed by entity id, with one entry per attacker that each new hit overwrites; entries are
     * removed only when the entity leaves a level on the branch where m_5776_ is false.
     */
    private static final Map<Integer, LastImpact> LAST_IMPACTS = new ConcurrentHashMap<>();

    private HitStopEvents() {
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Returns with no effect when f_46443_ is set on the target's level or when the damage is
        // zero or negative.
        if (target.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }

        // Each check must pass before hit stop is considered: an Epic Fight damage source, a
        // LivingEntity from m_7639_, an animation reference, and an AttackAnimation with at least
        // one phase.
        if (!(event.getSource() instanceof EpicFightDamageSource source)
                || !(source.m_7639_() instanceof LivingEntity attacker)
                || source.getAnimation() == null
                || !(source.getAnimation().get() instanceof AttackAnimation attack)
                || attack.phases.length == 0) {
            return;
        }

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(attacker, LivingEntityPatch.class);
        if (patch == null) {
            return;
        }

        AnimationPlayer player = patch.getAnimator().getPlayerFor(source.getAnimation());
        // With no animation player for this animation, elapsed time falls back to 0, which usually
        // resolves to the first phase.
        float elapsedTime = player == null ? 0.0F : player.getElapsedTime();
        // The phase order is clamped into [0, phases.length - 1]. For example, with 3 phases a
        // lookup of 5 becomes 2 and a lookup of -1 becomes 0.
        int phase = Math.max(0, Math.min(attack.phases.length - 1, attack.getPhaseOrderByTime(elapsedTime)));
        ResourceLocation animation = source.getAnimation().registryName();
        HitStopProfile profile = HitStopRegistry.find(animation, phase).orElse(null);
        // If no profile is registered for this animation and phase, neither attacker nor target
        // gets hit stop.
        if (profile == null) {
            return;
        }

        // The attacker is slowed only on the first hit of a given animation and phase in one game
        // tick, while every target is always slowed. A sweep hitting three mobs in one tick
        // therefore gives one attacker application and three target applications.
        if (!isDuplicate(attacker, animation, phase)) {
            HitStopStateManager.applyServer(attacker.m_19879_(), profile);
            HitStopNetwork.sendTrackingAndSelf(attacker, new ClientboundHitStopPacket(attacker.m_19879_(), profile));
        }
        HitStopStateManager.applyServer(target.m_19879_(), profile);
        HitStopNetwork.sendTrackingAndSelf(target, new ClientboundHitStopPacket(target.m_19879_(), profile));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so states advance once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            HitStopStateManager.tickServer();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            HitStopStateManager.tickClient();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        HitStopStateManager.clearClient();
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // When m_5776_ is false, the server state and the impact record are dropped; otherwise
        // only the client-side state is removed.
        if (!event.getLevel().m_5776_()) {
            HitStopStateManager.removeServer(event.getEntity().m_19879_());
            LAST_IMPACTS.remove(event.getEntity().m_19879_());
        } else {
            HitStopStateManager.removeClient(event.getEntity().m_19879_());
        }
    }

    /**
     * Always stores the new impact, even when it repeats the previous one. The method returns true
     * only when the previous record has equal game time, animation and phase, which record
     * equality checks field by field; no previous record gives false.
     */
    private static boolean isDuplicate(Entity attacker, ResourceLocation animation, int phase) {
        long time = attacker.m_9236_().m_46467_();
        LastImpact impact = new LastImpact(time, animation, phase);
        LastImpact previous = LAST_IMPACTS.put(attacker.m_19879_(), impact);
        return impact.equals(previous);
    }

    private record LastImpact(long gameTime, ResourceLocation animation, int phase) {
    }
}
