/*
 * Checks the hit-stop feature on an Epic Fight attack that runs on the integrated server and the
 * client at once. A two-phase SLASH and a looping IDLE are registered once for the class. Each
 * test registers hit-stop profiles through HitStopAPI and spawns mobs beside the server player. It
 * then plays animations and turns the per-tick change in elapsed animation time into a playback
 * speed. Packets on the hit_stop channel are observed by wrapping NetworkRegistry.sink and
 * forwarding each one. After each test reset removes the registrations and the mobs and lets the
 * attack run out.
 */
package com.lanvidex.vix.hitstop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvidex.vix.api.hitstop.HitStopAPI;
import com.lanvidex.vix.api.hitstop.HitStopProfile;
import com.lanvidex.vix.api.hitstop.HitStopRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Issue 4: a registered hit stop freezes the attacker and the target of an attack phase, on server and client. */
class HitStopTest {
    private static final EntityType<LivingEntity> MOB = new EntityType<>(LivingEntity::new, 0.6F, 1.8F);
    // two phases, hitting when the time passes 0.12 s and 0.62 s
    private static final AnimationManager.AnimationAccessor<AttackAnimation> SLASH = AnimationManager.register(
            ResourceLocation.fromNamespaceAndPath("vixtest", "slash"), accessor -> new AttackAnimation(accessor,
                    new AttackAnimation.Phase(0.0F, 0.12F, 0.2F, 0.5F), new AttackAnimation.Phase(0.5F, 0.62F, 0.7F, 1.0F)));
    private static final AnimationManager.AnimationAccessor<StaticAnimation> IDLE = AnimationManager.register(
            ResourceLocation.fromNamespaceAndPath("vixtest", "idle"), accessor -> new StaticAnimation(accessor, 10.0F, true));

    /**
     * Mobs spawned by the current test; reset discards them.
     */
    private final List<LivingEntity> spawned = new ArrayList<>();

    // the mobs go and the attack plays to its end
    @AfterEach
    void reset() {
        // Registrations are cleared first, so the 25 catch-up ticks run with no freezes.
        HitStopAPI.clear();
        if (!spawned.isEmpty()) {
            spawned.forEach(Entity::m_146870_);
            // 25 ticks is 1.25 s at 20 ticks per second, past the slash's end at 1.0 s.
            Main.tick(25);
        }
    }

    @Test
    void attackPhasesFreezeAndEaseBackAttackerAndTargetOnBothSides() {
        // Phase index 1 gets its own profile of 3 ticks at speed 0.1 with 2 recovery ticks.
        // allPhases(2) gives phase 0 a 2-tick freeze.
        HitStopAPI.animation(SLASH).phase(1, HitStopProfile.builder(3).animationSpeed(0.1F).recoveryTicks(2).build()).allPhases(2).register();
        LivingEntity target = spawn(1.5D);
        // One tick lets the client receive the new mob, so its client copy can be looked up by id.
        Main.tick(1);
        Minecraft minecraft = Minecraft.m_91087_();
        // Order: server attacker, server target, client attacker, client target. Even indices play
        // SLASH and odd ones IDLE.
        LivingEntity[] entities = {Main.serverPlayer(), target, minecraft.f_91074_, (LivingEntity) minecraft.f_91073_.m_6815_(target.m_19879_())};
        // the attack plays on the attacker's both sides (Epic Fight syncs it to the client), the target idles
        for (int i = 0; i < 4; i++) {
            patch(entities[i]).getAnimator().playAnimation(i % 2 == 0 ? SLASH : IDLE, 0.0F);
        }
        float[][] speeds = new float[4][21];
        for (int tick = 0; tick < 21; tick++) {
            float[] before = new float[4];
            for (int i = 0; i < 4; i++) {
                before[i] = elapsed(entities[i], i % 2 == 0 ? SLASH : IDLE);
            }
            Main.tick(1);
            for (int i = 0; i < 4; i++) {
                // Elapsed change divided by 0.05 s per tick gives the speed: 1 is normal and 0 is
                // frozen.
                speeds[i][tick] = (elapsed(entities[i], i % 2 == 0 ? SLASH : IDLE) - before[i]) / 0.05F;
            }
        }

        // phase 0 (tick 3) takes the all-phases default: 2 ticks at 0, 1 recovery tick; phase 1 (tick 15) its own
        // profile: 3 ticks at 0.1, 2 recovery ticks. The server attacker freezes from the tick after its hit; the
        // target, ticking after it, and the client, getting the packet before its tick, from the hit's tick.
        float ease = 0.575F;
        float ease1 = 0.15F + 0.85F * 7.0F / 27.0F;
        float ease2 = 0.15F + 0.85F * 20.0F / 27.0F;
        float[] attacker = {1, 1, 1, 0, 0, ease, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0.1F, 0.1F, 0.1F, ease1, ease2, 1};
        float[] others = {1, 1, 0, 0, 0, ease, 1, 1, 1, 1, 1, 1, 1, 1, 0.1F, 0.1F, 0.1F, 0.1F, ease1, ease2, 1};
        assertArrayEquals(attacker, speeds[0], 1.0E-4F);
        for (int i = 1; i < 4; i++) {
            assertArrayEquals(others, speeds[i], 1.0E-4F, "entity " + i);
        }
        assertEquals(18.0F, target.m_21223_());
    }

    @Test
    void attackerStopsOncePerTickAndStatesGoWithTheirEntityOrTheWorld() {
        // One freeze length is given for the whole animation; the profile is asked of no specific
        // phase.
        HitStopAPI.register(SLASH, 4);
        LivingEntity first = spawn(1.5D);
        LivingEntity second = spawn(-1.5D);
        int attacker = Main.serverPlayer().m_19879_();
        List<Integer> sentFor = new ArrayList<>();
        // The original sink is kept, forwarded to so delivery is unchanged, and restored in
        // finally.
        NetworkRegistry.PacketSink host = NetworkRegistry.sink;
        NetworkRegistry.sink = (channel, target, data) -> {
            if (channel.equals(ResourceLocation.fromNamespaceAndPath("vix", "hit_stop"))) {
                sentFor.add(((Entity) target.argument()).m_19879_());
            }
            host.send(channel, target, data);
        };
        try {
            patch(Main.serverPlayer()).playAnimationSynchronized(SLASH, 0.0F);
            // Three ticks reach the first phase's hit at 0.12 s.
            Main.tick(3);
        } finally {
            NetworkRegistry.sink = host;
        }
        // one phase hit two targets in one tick: the attacker's stop is applied and sent once
        assertEquals(List.of(attacker, first.m_19879_(), second.m_19879_()), sentFor);

        first.m_146870_();
        // Two ticks after being discarded, the first mob has no state on either side (speed 1),
        // while the second is still frozen (speed 0).
        Main.tick(2);
        for (boolean client : new boolean[] {false, true}) {
            assertEquals(1.0F, HitStopStateManager.getAnimationSpeed(first.m_19879_(), client));
            assertEquals(0.0F, HitStopStateManager.getAnimationSpeed(second.m_19879_(), client));
        }
        // Logging out clears only the client-side states; the server still holds the second mob
        // frozen.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(1.0F, HitStopStateManager.getAnimationSpeed(second.m_19879_(), true));
        assertEquals(1.0F, HitStopStateManager.getAnimationSpeed(attacker, true));
        assertEquals(0.0F, HitStopStateManager.getAnimationSpeed(second.m_19879_(), false));
    }

    @Test
    void registrationRejectsBadPhasesAndProfilesAndPrefersPhaseProfiles() {
        AttackAnimation slash = SLASH.get();
        // Negative phase indices throw IllegalArgumentException. Index 2 on the two-phase
        // animation object is out of bounds. A builder with no phases cannot register.
        assertThrows(IllegalArgumentException.class, () -> HitStopAPI.register(SLASH, -1, 2));
        assertThrows(IllegalArgumentException.class, () -> HitStopAPI.animation(SLASH).phase(-1, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> HitStopAPI.register(slash, 2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> HitStopAPI.animation(slash).phase(2, 2));
        assertThrows(IllegalStateException.class, () -> HitStopAPI.animation(SLASH).register());
        // A profile needs at least one freeze tick, a speed within 0..1 and non-negative recovery.
        assertThrows(IllegalArgumentException.class, () -> HitStopProfile.builder(0));
        assertThrows(IllegalArgumentException.class, () -> HitStopProfile.builder(1).animationSpeed(1.5F));
        assertThrows(IllegalArgumentException.class, () -> HitStopProfile.builder(1).animationSpeed(-0.1F));
        assertThrows(IllegalArgumentException.class, () -> HitStopProfile.builder(1).recoveryTicks(-1));
        assertTrue(HitStopRegistry.find(SLASH.registryName(), 0).isEmpty());

        // default recovery: min(3, ceil(freeze / 2))
        HitStopProfile strong = HitStopProfile.ofTicks(8);
        // 8 freeze ticks: min(3, ceil(8 / 2)) = min(3, 4) = 3.
        assertEquals(3, strong.recoveryTicks());
        HitStopAPI.animation(SLASH).allPhases(2).phase(5, strong).register();
        // An explicit phase profile is returned as the very instance given.
        assertSame(strong, HitStopRegistry.find(SLASH.registryName(), 5).orElseThrow());
        // Phase 1 falls back to allPhases(2): min(3, ceil(2 / 2)) = 1 recovery tick.
        assertEquals(1, HitStopRegistry.find(SLASH.registryName(), 1).orElseThrow().recoveryTicks());
        // Unregistering by the animation object removes all of its phase profiles.
        HitStopAPI.unregister(slash);
        assertTrue(HitStopRegistry.find(SLASH.registryName(), 5).isEmpty());
    }

    private LivingEntity spawn(double dx) {
        // Boots the client before each spawn, because the tests begin with spawn.
        Main.boot();
        LivingEntity mob = MOB.m_20615_(Main.serverLevel());
        // Places the mob dx blocks along x from the server player, at the same height and z.
        mob.m_6034_(Main.serverPlayer().m_20185_() + dx, Main.serverPlayer().m_20186_(), Main.serverPlayer().m_20189_());
        Main.serverLevel().m_7967_(mob);
        spawned.add(mob);
        return mob;
    }

    private static LivingEntityPatch<?> patch(LivingEntity entity) {
        // Epic Fight's living-entity patch for the entity, whose animator plays and times the
        // animations.
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    private static float elapsed(LivingEntity entity, AnimationManager.AnimationAccessor<?> animation) {
        // Elapsed time in seconds of the entity's player for that animation.
        return patch(entity).getAnimator().getPlayerFor(animation).getElapsedTime();
    }
}
