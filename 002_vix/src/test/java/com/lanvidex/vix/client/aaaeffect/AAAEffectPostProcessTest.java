/*
 * Drives the AAA effect post-processing registry against a booted client that records each frame's
 * draws. Tests play emitters, route them to processors by effect or by emitter, tick, and then
 * check the recorded pass sequence, the uniforms, the emitter groups each processor receives,
 * handling of a throwing processor, reload behaviour and the ShaderAAAEffekParticle lifecycle.
 * Teardown removes every route and stops each emitter it played, then ticks once, so no processor
 * or emitter carries over to the next test.
 */
package com.lanvidex.vix.client.aaaeffect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvidex.vix.particles.ShaderAAAEffekParticle;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DrawRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Issue 9: AAA effect post-processing through the AAA frame, and ShaderAAAEffekParticle. */
class AAAEffectPostProcessTest {
    private static final ResourceLocation LOOP = new ResourceLocation("vix", "aaa_loop");
    private static final ResourceLocation OTHER = new ResourceLocation("vix", "aaa_loop_other");
    private static final EffekseerManager WORLD = EffekseerManager.of(ParticleEmitter.Type.WORLD);
    private final List<ParticleEmitter> played = new ArrayList<>();

    @BeforeEach
    void boot() {
        Main.boot();
    }

    @AfterEach
    void cleanUp() {
        played.forEach(emitter -> {
            AAAEffectPostProcessRegistry.unregister(emitter);
            emitter.stop();
        });
        AAAEffectPostProcessRegistry.unregister(LOOP);
        AAAEffectPostProcessRegistry.unregister(OTHER);
        // One tick lets the stopped emitters and removed routes take effect before the next test
        // boots.
        Main.tick(1);
    }

    private ParticleEmitter play(ResourceLocation effect, float x) {
        EffectDefinition definition = EffectRegistry.load(effect).join();
        ParticleEmitter emitter = definition.play();
        emitter.setPosition(x, 0.0F, 0.0F);
        played.add(emitter);
        return emitter;
    }

    // The AAA passes and effekseer draws of the last frame, as "name" or "effekseer@x" per drawn emitter.
    private static List<String> aaaDraws() {
        List<String> draws = new ArrayList<>();
        for (DrawRecorder.Draw draw : DrawRecorder.frame()) {
            if (draw.name().equals("effekseer")) {
                // x is cast to int, so the emitter positions must be whole numbers for the entries
                // to tell them apart.
                draw.vertices().forEach(vertex -> draws.add("effekseer@" + (int) vertex.x()));
            } else if (draw.name().startsWith("vix:aaa")) {
                draws.add(draw.name());
            }
        }
        return draws;
    }

    private static float[] uniform(String program, int index, String name) {
        // Picks the index-th draw of that program in the last frame; if there are fewer draws,
        // orElseThrow fails the test.
        return DrawRecorder.frame().stream().filter(draw -> draw.name().equals(program)).skip(index).findFirst()
                .orElseThrow().uniforms().get(name);
    }

    @Test
    void bloomProcessesItsEffectAloneAndTheOtherIsDrawnAsUsual() {
        ParticleEmitter bloomed = play(LOOP, 1.0F);
        ParticleEmitter plain = play(OTHER, 2.0F);
        AAAEffectPostProcessRegistry.register(LOOP, new AAAEffectBloomPostProcessor()
                .threshold(0.75F).softKnee(-1.0F).intensity(1.5F).blurRadius(40).downsampleScale(1));
        // Reading the error once first clears any error still pending, so the check after the tick
        // covers only that tick.
        GL11.glGetError();
        Main.tick(1);
        assertEquals(GL11.GL_NO_ERROR, GL11.glGetError());

        // The bloomed emitter is drawn alone between two scene copies. Their difference feeds
        // downsample, a horizontal and a vertical blur, and the add pass, and only then is the
        // other emitter drawn as usual.
        assertEquals(List.of("vix:aaa_copy_replace", "effekseer@1", "vix:aaa_copy_replace", "vix:aaa_scene_difference",
                "vix:aaa_bloom_downsample", "vix:aaa_bloom_blur", "vix:aaa_bloom_blur", "vix:aaa_bloom_add",
                "effekseer@2"), aaaDraws());
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        assertEquals(main.f_83915_, uniform("vix:aaa_bloom_downsample", 0, "InSize")[0]);
        assertEquals(0.75F, uniform("vix:aaa_bloom_downsample", 0, "Threshold")[0]);
        // The softKnee of -1 given above is clamped to 0.
        assertEquals(0.0F, uniform("vix:aaa_bloom_downsample", 0, "SoftKnee")[0]);
        // the radius is clamped to 16 and the downsampling to at least 2
        assertArrayEquals(new float[] {1.0F, 0.0F, 16.0F}, new float[] {uniform("vix:aaa_bloom_blur", 0, "BlurDir")[0],
                uniform("vix:aaa_bloom_blur", 0, "BlurDir")[1], uniform("vix:aaa_bloom_blur", 0, "Radius")[0]});
        // With the downsampling raised from 1 to 2, the blur works at half the main width.
        assertEquals(main.f_83915_ / 2, uniform("vix:aaa_bloom_blur", 1, "OutSize")[0]);
        assertEquals(1.0F, uniform("vix:aaa_bloom_blur", 1, "BlurDir")[1]);
        assertEquals(1.5F, uniform("vix:aaa_bloom_add", 0, "BloomIntensive")[0]);
        assertEquals(main.f_83915_, uniform("vix:aaa_bloom_add", 0, "OutSize")[0]);
        assertTrue(bloomed.isVisible() && plain.isVisible());
        // Only the plain emitter is in the world manager's last regular draw, yet both remain
        // visible.
        assertEquals(List.of(plain.handle()), WORLD.lastDrawn());
    }

    @Test
    void emitterRoutesWinAndGroupsFollowTheProcessorsBatching() {
        ParticleEmitter first = play(LOOP, 1.0F);
        ParticleEmitter second = play(LOOP, 2.0F);
        ParticleEmitter other = play(OTHER, 3.0F);
        Recorder byEffect = new Recorder(false);
        Recorder byEmitter = new Recorder(false);
        Recorder batched = new Recorder(true);
        AAAEffectPostProcessRegistry.register(LOOP, byEffect);
        // An emitter route wins over its effect's route, so byEffect receives only the first
        // emitter.
        AAAEffectPostProcessRegistry.register(second, byEmitter);
        AAAEffectPostProcessRegistry.register(other, byEmitter);
        Main.tick(1);
        assertEquals(List.of(List.of(first)), byEffect.groups);
        // byEmitter does not batch, so its two emitters, from different effects, arrive as two
        // groups; their order is not fixed, hence the set.
        assertEquals(Set.of(List.of(second), List.of(other)), Set.copyOf(byEmitter.groups));

        // Registering again for the same emitters replaces byEmitter with batched.
        AAAEffectPostProcessRegistry.register(second, batched);
        AAAEffectPostProcessRegistry.register(other, batched);
        Main.tick(1);
        assertEquals(1, batched.groups.size());
        assertEquals(Set.of(second, other), Set.copyOf(batched.groups.get(0)));
        // each group is drawn alone between its snapshots; nothing is left for the plain draw
        List<String> draws = aaaDraws();
        // The first group gives copy, effekseer@1, copy and difference (4). The batched group
        // gives copy, effekseer@2, effekseer@3, copy and difference (5), which makes 9.
        assertEquals(9, draws.size());
        assertTrue(draws.containsAll(List.of("effekseer@1", "effekseer@2", "effekseer@3")));
        assertEquals("vix:aaa_scene_difference", draws.get(8));
    }

    @Test
    void aThrowingProcessorIsSkippedUntilResourcesReload() {
        ParticleEmitter emitter = play(LOOP, 1.0F);
        Recorder failing = new Recorder(false);
        failing.failure = new IllegalStateException("broken processor");
        AAAEffectPostProcessRegistry.register(LOOP, failing);
        Main.tick(1);
        Main.tick(1);
        // Two ticks but one call: after the throw the processor is skipped, and the effect is
        // drawn plainly and stays visible.
        assertEquals(1, failing.groups.size());
        assertEquals(List.of("effekseer@1"), aaaDraws());
        assertTrue(emitter.isVisible());

        // A resource reload lifts the skip, so the next tick calls the processor again.
        Minecraft.m_91087_().resourceManager.reload();
        Main.tick(1);
        assertEquals(2, failing.groups.size());
    }

    @Test
    void reloadTellsEveryProcessorAndDropsTheCaptureTargets() {
        play(LOOP, 1.0F);
        Recorder recorder = new Recorder(false);
        AAAEffectPostProcessRegistry.register(LOOP, recorder);
        Main.tick(1);
        RenderTarget before = recorder.before;
        // A positive value in this field shows the capture target is live after the first
        // processed frame; after the reload it reads -1, as the target has been released.
        assertTrue(before.f_83920_ > 0);

        Minecraft.m_91087_().resourceManager.reload();
        assertSame(Minecraft.m_91087_().m_91098_(), recorder.reloadedWith);
        assertEquals(-1, before.f_83920_);
        Main.tick(1);
        // After the reload a new capture target is made rather than the released one being reused.
        assertNotSame(before, recorder.before);
        assertTrue(recorder.before.f_83920_ > 0);
    }

    @Test
    void theParticlePlaysFollowsAndReleasesItsEmitter() {
        Minecraft minecraft = Minecraft.m_91087_();
        Recorder recorder = new Recorder(false);
        Probe moving = new Probe(LOOP, 0.5);
        moving.withPostProcessor(recorder);
        minecraft.f_91061_.m_107344_(moving);
        ParticleEmitter emitter = moving.getEmitter().orElseThrow();
        Main.tick(2);
        assertEquals(List.of(emitter), recorder.groups.get(1));
        // The emitter follows the moving particle: from x = 1.0, one step at speed 0.5 puts it at
        // 1.5.
        assertEquals(1.5F, WORLD.transform(emitter.handle())[0][0], 1.0E-4F);
        moving.m_107274_();
        assertFalse(emitter.exists());
        // Removing the particle stops its emitter and drops the emitter's route from the registry.
        assertNull(AAAEffectPostProcessRegistry.find(LOOP, emitter));

        // made through the deprecated constructor, it lasts as long as its effect, not a particle's short default
        ShaderAAAEffekParticle lasting = new ShaderAAAEffekParticle(minecraft.f_91073_, LOOP, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, true);
        minecraft.f_91061_.m_107344_(lasting);
        ParticleEmitter looping = lasting.getEmitter().orElseThrow();
        for (int tick = 0; tick < 45; tick++) {
            minecraft.f_91061_.tick();
        }
        assertTrue(looping.exists());
        lasting.m_107274_();

        Probe shortLived = new Probe(new ResourceLocation("vix", "aaa_short"), 0.0);
        shortLived.withPostProcessor(recorder);
        minecraft.f_91061_.m_107344_(shortLived);
        ParticleEmitter ending = shortLived.getEmitter().orElseThrow();
        Main.tick(4);
        assertTrue(shortLived.removed());
        // When the effect ends on its own, the particle is removed and the emitter's route goes
        // with it.
        assertNull(AAAEffectPostProcessRegistry.find(null, ending));

        Probe waiting = new Probe(new ResourceLocation("vix", "aaa_missing"), 0.0);
        minecraft.f_91061_.m_107344_(waiting);
        // the engine takes it in at the first tick; it gives up once it has waited over 100 ticks
        for (int tick = 0; tick < 103; tick++) {
            assertFalse(waiting.removed());
            minecraft.f_91061_.tick();
        }
        assertTrue(waiting.removed());
    }

    private static final class Probe extends ShaderAAAEffekParticle {
        private Probe(ResourceLocation effect, double speed) {
            super(Minecraft.m_91087_().f_91073_, effect, 1.0, 0.0, 0.0, speed, 0.0, 0.0);
        }

        private boolean removed() {
            // Exposes the inherited particle flag that the test reads as removed.
            return f_107220_;
        }
    }

    private static final class Recorder implements AAAEffectPostProcessor {
        private final boolean batch;
        private final List<List<ParticleEmitter>> groups = new ArrayList<>();
        private RuntimeException failure;
        private RenderTarget before;
        private Object reloadedWith;

        private Recorder(boolean batch) {
            this.batch = batch;
        }

        @Override
        public boolean batchAcrossEffectDefinitions() {
            return batch;
        }

        @Override
        public void processScene(AAAEffectPostProcessContext context, RenderTarget sceneBeforeTarget,
                                 RenderTarget sceneAfterTarget, RenderTarget isolatedTarget, RenderTarget sceneTarget) {
            groups.add(context.emitters());
            before = sceneBeforeTarget;
            if (failure != null) {
                // Throwing comes after the group and target are recorded, so even a failing call
                // is counted in groups.
                throw failure;
            }
        }

        @Override
        public void onResourceReload(net.minecraft.server.packs.resources.ResourceManager resourceManager) {
            reloadedWith = resourceManager;
        }
    }
}
