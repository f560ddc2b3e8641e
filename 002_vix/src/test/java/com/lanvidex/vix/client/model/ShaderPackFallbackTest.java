/*
 * Checks that vix drops its own rendering paths when a shader pack is active or a shadow pass is
 * being drawn. A ShaderSkinnedMesh is built with a shader supplier that throws, so any bind of its
 * own shader under a pack fails the test at once. The test then sets the IrisApi flags and checks
 * which render type is chosen and which draws DrawRecorder sees. A decal and a tear are spawned by
 * command and confirmed to draw normally, and then the shadow-pass flag must leave only the
 * Effekseer draw. The IrisApi flags, the emitter, the decals and the tears are all shared state,
 * so each is reset in a finally block.
 */
package com.lanvidex.vix.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvidex.vix.client.aaaeffect.AAAEffectBloomPostProcessor;
import com.lanvidex.vix.client.aaaeffect.AAAEffectPostProcessRegistry;
import com.lanvidex.vix.client.compat.oculus.OculusShaderCompat;
import com.lanvidex.vix.client.lib.ScreenEffectsTest;
import com.lanvidex.vix.client.lib.decal.Decals;
import com.lanvidex.vix.client.lib.tear.TearEffects;
import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

/** With the stand-in mod oculus loaded (own JVM), a shader pack or shadow pass switches vix to its fallbacks. */
class ShaderPackFallbackTest {
    @Test
    void aShaderPackOrShadowPassTurnsToTheFallbacks() {
        ScreenEffectsTest.boot();
        // The fallback branches below depend on oculus being reported as loaded.
        assertTrue(ModList.get().isLoaded("oculus"));
        // Baseline with neither IrisApi flag set, so that the later assertTrue can only come from
        // the shadow-pass flag.
        assertFalse(OculusShaderCompat.shouldUseShaderPackPipeline());
        ShaderSkinnedMesh mesh = new ShaderSkinnedMesh(ShaderSkinnedMeshTest.triangle(), () -> {
            throw new AssertionError("the mesh's shader is bound under a shader pack");
        });
        // Without a pack the mesh gets its own type, which must differ from the vanilla one.
        // Otherwise the assertSame under the pack would prove nothing.
        RenderType custom = mesh.renderType("vix_mesh", ShaderSkinnedMeshTest.TEXTURE, false);
        RenderType vanilla = RenderType.m_110458_(ShaderSkinnedMeshTest.TEXTURE);
        assertNotSame(vanilla, custom);

        IrisApi iris = IrisApi.getInstance();
        // The public field is set directly to make a pack count as in use. The finally block
        // clears it again, because the decal and tear checks below expect no pack.
        iris.shaderPackInUse = true;
        try {
            // Under a pack the mesh hands back the very same vanilla instance, so its custom
            // shader is never bound.
            assertSame(vanilla, mesh.renderType("vix_mesh", ShaderSkinnedMeshTest.TEXTURE, false));
            PostEffectPipelines.Pipeline pipeline = new PostEffectPipelines.Pipeline(ScreenEffectsTest.COPY);
            // The mesh is asked for a pipeline draw with its custom type, yet under a pack only
            // one vanilla draw is recorded. Unlike ShaderSkinnedMeshTest, no pass named after the
            // pipeline's program appears.
            ScreenEffectsTest.tickDrawing(buffers -> mesh.drawPostProcessed(new PoseStack(), buffers, custom, 0xF000F0,
                    1.0F, 1.0F, 1.0F, 1.0F, 0, ShaderSkinnedMeshTest.ARMATURE, ShaderSkinnedMeshTest.POSES, pipeline));
            assertEquals(List.of("entity_cutout_no_cull_triangulated"), ScreenEffectsTest.drawn());
        } finally {
            iris.shaderPackInUse = false;
        }

        // Pitch 90 looks straight down, so the decal and the tear land on the floor under the
        // player.
        Main.look(0.0F, 90.0F);
        Main.command("/vixtestdecal");
        Main.command("/vixtesttear");
        Main.tick(20);
        // With no pack and no shadow pass, the decal and the tear each record one
        // entity_translucent draw.
        assertEquals(List.of("entity_translucent", "entity_translucent"), ScreenEffectsTest.drawn());
        // The shadow-pass flag alone, with no pack, is enough to make shouldUseShaderPackPipeline
        // true.
        iris.renderingShadowPass = true;
        // join waits for the effect to finish loading before play starts an emitter.
        ParticleEmitter emitter = EffectRegistry.load(new ResourceLocation("vix", "aaa_loop")).join().play();
        // The bloom post-processor would normally route this emitter through post-processing. The
        // assertion below shows that step is skipped in a shadow pass.
        AAAEffectPostProcessRegistry.register(emitter, new AAAEffectBloomPostProcessor());
        try {
            assertTrue(OculusShaderCompat.shouldUseShaderPackPipeline());
            Main.tick(1);
            // nor decals and tears; the AAA effect is drawn as it is, without its post-processing
            assertEquals(List.of("effekseer"), ScreenEffectsTest.drawn());
        } finally {
            // Cleanup restores every global touched here, so later tests in the same JVM start
            // without the flag, the emitter, the decals or the tears.
            iris.renderingShadowPass = false;
            AAAEffectPostProcessRegistry.unregister(emitter);
            emitter.stop();
            Decals.clear();
            TearEffects.clear();
        }
    }
}
