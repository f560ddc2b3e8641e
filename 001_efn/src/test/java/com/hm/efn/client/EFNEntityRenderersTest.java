/*
 * Spawns each of efn's eight skill-effect entity types in a row on the server and renders one
 * frame. It then checks the recorded draws whose names start with entity_. Each entity must give a
 * cutout model draw lit by the level, followed by a translucent emissive glow draw over the same
 * vertex positions at light 15728880. Excalibur's client copy is scaled to 2.5 and the others stay
 * one block. The same frame must also run the bloom passes once, in a fixed order.
 */
package com.hm.efn.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hm.efn.entity.geoEntity.Excalibur;
import com.hm.efn.registries.EFNEntityRegistry;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DrawRecorder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** Issue 15: efn's eight skill-effect entities drawn by their GeckoLib renderers. */
class EFNEntityRenderersTest {

    @Test
    void eachEntityIsDrawnAtItsScaleAsModelThenFullBrightGlow() {
        Main.boot();
        Main.look(0.0F, 0.0F);
        // spawned on the server in a row ahead of the player; the client mirrors them
        List<RegistryObject<? extends EntityType<?>>> types = List.of(EFNEntityRegistry.EXCALIBUR, EFNEntityRegistry.HF_BLADE_CHARGING,
                EFNEntityRegistry.HF_BLADE_SLASH, EFNEntityRegistry.JUDGEMENT_CUT_NORMAL, EFNEntityRegistry.JUDGEMENT_CUT_PERFECT,
                EFNEntityRegistry.MURASAMA_CHARGING, EFNEntityRegistry.MURASAMA_SLASH, EFNEntityRegistry.SOUL_HUNT_LIGHTNING);
        List<Entity> spawned = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            Entity entity = types.get(i).get().m_20615_(Main.serverLevel());
            // x = 2i - 7 spreads the eight entities from -7 to 7, two blocks apart, at y 64 and z
            // 12.
            entity.m_6034_(2.0D * i - 7.0D, 64.0D, 12.0D);
            Main.serverLevel().m_7967_(entity);
            spawned.add(entity);
        }
        // One tick before the client level is searched for the first entity by id.
        Main.tick(1);
        try {
            ((Excalibur) Minecraft.m_91087_().f_91073_.m_6815_(spawned.get(0).m_19879_())).setScale(2.5F);
            Main.frame(1.0F);
            List<DrawRecorder.Draw> draws = DrawRecorder.frame().stream().filter(draw -> draw.name().startsWith("entity_")).toList();
            // Eight entities with a model draw and a glow draw each make 16.
            assertEquals(16, draws.size());
            // Light is sampled at the first entity's position, and every model vertex of every
            // entity must equal it.
            int levelLight = LevelRenderer.m_109541_(Minecraft.m_91087_().f_91073_, spawned.get(0).m_20183_());
            // Draws are taken in pairs, model then glow, in list order, so the pair at i == 0 is
            // Excalibur's.
            for (int i = 0; i < draws.size(); i += 2) {
                DrawRecorder.Draw model = draws.get(i);
                DrawRecorder.Draw glow = draws.get(i + 1);
                assertEquals("entity_cutout_no_cull", model.name());
                assertEquals("entity_translucent_emissive", glow.name());
                assertEquals(24, model.vertexCount());
                // the one-block cube, Excalibur's scaled by 2.5
                float size = i == 0 ? 2.5F : 1.0F;
                assertEquals(size, model.max().x - model.min().x, 1.0E-4F);
                assertEquals(size, model.max().y - model.min().y, 1.0E-4F);
                // Only positions are compared, since the two draws differ in light.
                assertEquals(model.vertices().stream().map(v -> List.of(v.x(), v.y(), v.z())).toList(),
                        glow.vertices().stream().map(v -> List.of(v.x(), v.y(), v.z())).toList());
                assertTrue(model.vertices().stream().allMatch(v -> v.light() == levelLight));
                assertTrue(glow.vertices().stream().mapToInt(BufferBuilder.Vertex::light).allMatch(light -> light == 15728880));
            }
            // Judgement Cut Normal went through efn's bloom pipeline: vix's bloom passes run once, after the level
            assertEquals(List.of("vix:aaa_bloom_downsample", "vix:aaa_bloom_blur", "vix:aaa_bloom_blur", "vix:aaa_bloom_add"),
                    DrawRecorder.frame().stream().map(DrawRecorder.Draw::name).filter(name -> name.startsWith("vix:aaa_bloom")).toList());
        } finally {
            // Removal runs in finally so a failed assertion still clears the entities, with one
            // more tick after.
            spawned.forEach(Entity::m_146870_);
            Main.tick(1);
        }
    }
}
