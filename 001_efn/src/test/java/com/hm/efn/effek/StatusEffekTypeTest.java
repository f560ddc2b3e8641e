/*
 * Checks StatusEffekType, which maps a mob effect to the effek shown on an entity, reports whether
 * that effek is active on the entity and gives its scale. The first test applies each mapped
 * effect in turn to a wide, low entity in the client world and removes it again. The second turns
 * off the config entry for one vanilla effect and checks that only that effect stops showing.
 */
package com.hm.efn.effek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hm.efn.EFNClientConfig;
import com.hm.efn.registries.EFNMobEffectRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

/** Issue 14: which status effek an entity in the client world shows, and at what scale, per efn-client.toml. */
class StatusEffekTypeTest {

    @Test
    void entityShowsTheEffekOfEachEffectAtItsScale() throws Exception {
        Main.boot();
        // The strength entry must start on, or ATTACK_DAMAGE would not show for
        // MobEffects.f_19600_ below.
        assertTrue(Files.readString(Path.of("config/efn-client.toml")).contains("strengthEffectVfx = true"));
        // 2.4 wide, 0.9 high: the width rules, 0.5 * (2.4 / 0.6) * 1.25
        LivingEntity entity = new EntityType<>(LivingEntity::new, 2.4F, 0.9F).m_20615_(Minecraft.m_91087_().f_91073_);
        Minecraft.m_91087_().f_91073_.m_7967_(entity);
        try {
            // Before any effect is applied, no type may be active.
            for (StatusEffekType type : StatusEffekType.values()) {
                assertFalse(type.isActiveOn(entity));
            }
            // Two effects map to ATTACK_DAMAGE and two to DAMAGE_REDUCTION; each is removed before
            // the next is applied, so Map.of's unordered iteration does not matter.
            Map<MobEffect, StatusEffekType> expected = Map.of(
                    EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get(), StatusEffekType.ATTACK_DAMAGE,
                    MobEffects.f_19600_, StatusEffekType.ATTACK_DAMAGE,
                    EFNMobEffectRegistry.ATTACK_SPEED_INCREASE.get(), StatusEffekType.ATTACK_SPEED,
                    EFNMobEffectRegistry.DAMAGE_REDUCTION.get(), StatusEffekType.DAMAGE_REDUCTION,
                    MobEffects.f_19606_, StatusEffekType.DAMAGE_REDUCTION);
            expected.forEach((effect, type) -> {
                entity.m_7292_(new MobEffectInstance(effect, 100, 0));
                StatusEffekType shown = StatusEffekType.from(effect);
                assertEquals(type, shown);
                assertTrue(shown.isActiveOn(entity));
                // The scale depends on the entity's size alone, so it is 2.5 for every type here.
                assertEquals(2.5F, shown.scaleFor(entity), 1.0E-5F);
                entity.m_21195_(effect);
                assertFalse(shown.isActiveOn(entity));
            });
            // An effect with no mapping gives null, not a default type.
            assertNull(StatusEffekType.from(new MobEffect(MobEffectCategory.HARMFUL, 0)));
        } finally {
            entity.m_146870_();
        }
    }

    @Test
    void switchedOffEntryHidesOnlyItsOwnEffect() {
        Main.boot();
        LivingEntity player = Minecraft.m_91087_().f_91074_;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0));
        EFNClientConfig.STRENGTH_EFFECT_VFX.set(false);
        try {
            assertFalse(StatusEffekType.ATTACK_DAMAGE.isActiveOn(player));
            // EFN's own attack damage effect still shows the same effek
            player.m_7292_(new MobEffectInstance(EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get(), 100, 0));
            assertTrue(StatusEffekType.ATTACK_DAMAGE.isActiveOn(player));
        } finally {
            // Restored in finally because the config value outlives the test, and other tests
            // expect the file's on setting.
            EFNClientConfig.STRENGTH_EFFECT_VFX.set(true);
            player.m_21195_(MobEffects.f_19600_);
            player.m_21195_(EFNMobEffectRegistry.ATTACK_DAMAGE_INCREASE.get());
        }
    }
}
