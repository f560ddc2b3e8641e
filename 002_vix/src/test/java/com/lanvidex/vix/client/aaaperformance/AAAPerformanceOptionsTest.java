/*
 * Checks that each option in the [aaaparticles] config section changes the work done by the AAA
 * effect passes, and that turning the master switch off cancels it. Each check rewrites the config
 * file through configure, reloads the spec and runs one or more client ticks. It then compares
 * counters read before and after: per-call counts on the world EffekseerManager, depth and
 * background copy counts from RenderUtil, GL sampler bindings or emitter counts on an effect
 * definition. Emitters started through play are collected so cleanUp can stop them and restore
 * shared settings before the next test.
 */
package com.lanvidex.vix.client.aaaperformance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.lanvidex.vix.config.VIXClientConfig;
import com.lanvidex.vix.particles.ShaderAAAEffekParticle;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mod.chloeprime.aaaparticles.api.client.EffectDefinition;
import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.EffekseerManager;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;
import mod.chloeprime.aaaparticles.client.render.EffekRenderer;
import mod.chloeprime.aaaparticles.client.render.RenderUtil;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL33C;

/** Issue 10: the [aaaparticles] performance options, each on and off, through the AAA passes of client frames. */
class AAAPerformanceOptionsTest {
    /**
     * The effect played in most checks; its render requirements are registered per test and
     * removed in cleanUp.
     */
    private static final ResourceLocation LOOP = new ResourceLocation("vix", "aaa_loop");
    /**
     * A second effect, so a test can register requirements that differ from LOOP's and see how the
     * two combine.
     */
    private static final ResourceLocation OTHER = new ResourceLocation("vix", "aaa_loop_other");
    /**
     * Manager for world-type emitters; tests read its calls(name) counter before and after a tick
     * and assert only the difference.
     */
    private static final EffekseerManager WORLD = EffekseerManager.of(ParticleEmitter.Type.WORLD);
    /**
     * The seven keys that configure writes on every call; a key left out of the on list is written
     * false, so no option keeps its value from an earlier test.
     */
    private static final List<String> OPTIONS = List.of("skipEmptyRenderPasses", "skipUnusedDepthCopies",
            "skipUnusedBackgroundCopies", "optimizeSamplerState", "cacheEmitterExists", "deduplicateEmitterTransforms",
            "cleanupDetachedHandEmitters");
    /**
     * Emitters started in the current test. JUnit creates a new instance for each test method, so
     * this list never carries over between tests.
     */
    private final List<ParticleEmitter> played = new ArrayList<>();

    @BeforeEach
    void boot() {
        // Main.boot runs before every test, so each one starts from a booted client.
        Main.boot();
    }

    @AfterEach
    void cleanUp() {
        // Stops every emitter a test started, including ones a test already stopped itself.
        played.forEach(ParticleEmitter::stop);
        AAAEffectRenderRequirements.unregister(LOOP);
        AAAEffectRenderRequirements.unregister(OTHER);
        // Restores the master switch and every option except optimizeSamplerState, so a test that
        // turned options off leaves later tests unaffected.
        configure(true, OPTIONS.stream().filter(option -> !option.equals("optimizeSamplerState")).toArray(String[]::new));
        Main.tick(1);
    }

    // Edits [aaaparticles] of config/vix-client.toml and has the spec read it again: the master switch as given,
    // the named options on and the others off.
    private static void configure(boolean enabled, String... on) {
        Path file = FMLPaths.configDir().resolve("vix-client.toml");
        try (CommentedFileConfig config = CommentedFileConfig.of(file)) {
            config.load();
            config.set("aaaparticles.enabled", enabled);
            // List.of(on) turns the varargs into a list for the membership check; an empty on
            // array writes all seven options false.
            OPTIONS.forEach(option -> config.set("aaaparticles." + option, List.of(on).contains(option)));
            config.save();
        }
        // The file is saved first, then the spec is reloaded from it, so the new values take
        // effect in this process.
        VIXClientConfig.SPEC.load(file);
    }

    private ParticleEmitter play(ResourceLocation effect, ParticleEmitter.Type type) {
        // join blocks until the effect definition has loaded, so the emitter exists when play
        // returns.
        ParticleEmitter emitter = EffectRegistry.load(effect).join().play(type);
        played.add(emitter);
        return emitter;
    }

    @Test
    void emptyPassesAreSkipped() {
        // Three cases: both switches on, option off under the master switch, and option on with
        // the master switch off. For example, {false, true} gives skip false, because the master
        // switch overrides the option.
        for (boolean[] enabledAndOn : new boolean[][] {{true, true}, {true, false}, {false, true}}) {
            boolean skip = enabledAndOn[0] && enabledAndOn[1];
            configure(enabledAndOn[0], enabledAndOn[1] ? new String[] {"skipEmptyRenderPasses"} : new String[0]);
            // No emitter is playing yet, so with skipping on the world pass must not call Update
            // at all; otherwise it calls it once per tick.
            int updates = WORLD.calls("Update");
            Main.tick(1);
            assertEquals(skip ? 0 : 1, WORLD.calls("Update") - updates);

            // with a world effect only, the two hand passes (each with its background copy) are left out
            ParticleEmitter emitter = play(LOOP, ParticleEmitter.Type.WORLD);
            int backgrounds = RenderUtil.backgroundCopies();
            Main.tick(1);
            // Each of the three passes makes a background copy. With a world effect only and
            // skipping on, just the world pass runs, so 1 copy instead of 3.
            assertEquals(skip ? 1 : 3, RenderUtil.backgroundCopies() - backgrounds);
            emitter.stop();
            // The emitter is stopped and a tick runs, so the next case again starts with no
            // emitters, which the Update count relies on.
            Main.tick(1);
        }
    }

    /**
     * Applies a config, then asserts how many depth and background copies one tick makes; the
     * message labels show which of the two counts failed.
     */
    private static void assertCopies(int depth, int background, boolean enabled, String... on) {
        configure(enabled, on);
        int depthCopies = RenderUtil.depthCopies();
        int backgroundCopies = RenderUtil.backgroundCopies();
        Main.tick(1);
        assertEquals(depth, RenderUtil.depthCopies() - depthCopies, "depth copies");
        assertEquals(background, RenderUtil.backgroundCopies() - backgroundCopies, "background copies");
    }

    @Test
    void depthAndBackgroundCopiesFollowTheActiveEffectsRequirements() {
        String[] both = {"skipUnusedDepthCopies", "skipUnusedBackgroundCopies"};
        play(LOOP, ParticleEmitter.Type.WORLD);
        // LOOP is registered as needing neither extra copy, so only the skip options decide what
        // is left out.
        AAAEffectRenderRequirements.register(LOOP, false, false);
        // a frame copies depth for the world capture, the hand capture and restore, the world restore and each of the
        // three passes; the hand ones go without hand effects, the world pass's without an effect that needs them
        assertCopies(4, 2, true, both);
        // Only background skipping is on: depth gets all 7 copies (4 capture and restore copies
        // plus one per pass), and background still gets 2.
        assertCopies(7, 2, true, both[1]);
        assertCopies(4, 3, true, both[0]);
        // The master switch is off, so both skip options are ignored and the full 7 and 3 copies
        // return.
        assertCopies(7, 3, false, both);

        play(OTHER, ParticleEmitter.Type.WORLD);
        // OTHER's third flag restores the third background copy while depth stays at 4. A copy is
        // kept when any active effect needs it.
        AAAEffectRenderRequirements.register(OTHER, false, true);
        assertCopies(4, 3, true, both);
        AAAEffectRenderRequirements.unregister(LOOP);
        AAAEffectRenderRequirements.unregister(OTHER);
        // Once neither effect has registered requirements, the world pass copies depth again,
        // giving 5, and background stays at 3.
        assertCopies(5, 3, true, both);
    }

    @Test
    void samplersAreRestoredAroundTheEffekPasses() {
        play(LOOP, ParticleEmitter.Type.WORLD);
        // A sampler is bound to texture unit 0 before the frame; after the tick unit 0 must still
        // hold it, with the sampler option both on and off.
        int sampler = GL33C.glGenSamplers();
        for (String[] on : new String[][] {{"optimizeSamplerState"}, {}}) {
            configure(true, on);
            GL33C.glBindSampler(0, sampler);
            Main.tick(1);
            // GL_SAMPLER_BINDING reports the binding of the active texture unit, so unit 0 is made
            // active before the query.
            GL33C.glActiveTexture(GL33C.GL_TEXTURE0);
            assertEquals(sampler, GL33C.glGetInteger(GL33C.GL_SAMPLER_BINDING));
        }
        // Unit 0 is unbound before the sampler is deleted, so later tests start with no sampler
        // bound there.
        GL33C.glBindSampler(0, 0);
        GL33C.glDeleteSamplers(sampler);
    }

    @Test
    void existenceIsAskedOncePerTickAndUnchangedTransformsAreDropped() {
        for (boolean on : new boolean[] {true, false}) {
            configure(true, on ? new String[] {"cacheEmitterExists", "deduplicateEmitterTransforms"} : new String[0]);
            // Zero velocity keeps the particle still, so its position is the same each tick and
            // deduplication can drop the updates.
            ShaderAAAEffekParticle particle = new ShaderAAAEffekParticle(Minecraft.m_91087_().f_91073_, LOOP,
                    1.0, 2.0, 3.0, 0.0, 0.0, 0.0);
            Minecraft.m_91087_().f_91061_.m_107344_(particle);
            ParticleEmitter emitter = particle.getEmitter().orElseThrow();
            // One tick passes before the counters are read, so the particle's first position
            // update is not counted.
            Main.tick(1);
            int exists = WORLD.calls("Exists");
            int positions = WORLD.calls("SetEffectPosition");
            // each tick the particle's tick and frame and the world pass ask; the still particle sets its position
            Main.tick(3);
            // Three ticks times three askers gives 9 Exists calls without the cache; with the
            // cache, one call per tick gives 3.
            assertEquals(on ? 3 : 9, WORLD.calls("Exists") - exists);
            assertEquals(on ? 0 : 3, WORLD.calls("SetEffectPosition") - positions);

            int rotations = WORLD.calls("SetEffectRotation");
            int scales = WORLD.calls("SetEffectScale");
            // The same rotation and scale are set twice. Deduplication sends only the first of
            // each, so 1 instead of 2 calls.
            for (int i = 0; i < 2; i++) {
                emitter.setRotation(0.0F, 1.0F, 0.0F);
                emitter.setScale(2.0F, 2.0F, 2.0F);
            }
            assertEquals(on ? 1 : 2, WORLD.calls("SetEffectRotation") - rotations);
            assertEquals(on ? 1 : 2, WORLD.calls("SetEffectScale") - scales);
            particle.m_107274_();
            // Checked before any tick: removing the particle must end its emitter at once.
            assertFalse(emitter.exists());
            Main.tick(1);
        }
    }

    @Test
    void finishedHandEmittersAreRemovedEveryTwentyPassesWithoutWorldEmitters() {
        EffectDefinition definition = EffectRegistry.load(LOOP).join();
        // Runs the world effect pass on its own, outside a full frame, so the test controls
        // exactly how many passes run.
        Runnable pass = () -> EffekRenderer.renderWorldEffeks(1.0F, false, Minecraft.m_91087_().f_91063_.f_109055_);
        for (boolean on : new boolean[] {true, false}) {
            configure(true, on ? new String[] {"cleanupDetachedHandEmitters"} : new String[0]);
            ParticleEmitter world = play(LOOP, ParticleEmitter.Type.WORLD);
            ParticleEmitter hand = play(LOOP, ParticleEmitter.Type.FIRST_PERSON_MAINHAND);
            // One pass runs while both emitters are playing, then both emitters are stopped.
            pass.run();
            world.stop();
            hand.stop();
            // the finished world emitter still counts until the first of these passes drops it
            for (int i = 0; i < 20; i++) {
                pass.run();
            }
            // After these passes the finished hand emitter is still counted, with the option both
            // on and off.
            assertEquals(1, definition.emitters(ParticleEmitter.Type.FIRST_PERSON_MAINHAND).count());
            pass.run();
            // One more pass removes the finished hand emitter only when
            // cleanupDetachedHandEmitters is on; with it off, the emitter stays.
            assertEquals(on ? 0 : 1, definition.emitters(ParticleEmitter.Type.FIRST_PERSON_MAINHAND).count());
        }
    }
}
