/*
 * Covers screen effects end to end: the /exampleone post chain and its uniforms, timed runs, a
 * chain that cannot load, particles routed through a post-effect pipeline's own target, geometry
 * effects queued through ScreenEffectEngine, and ring drawing helpers. Checks read
 * DrawRecorder.frame for the names and vertices of the last frame's draws, and query GL directly
 * for framebuffers, pixels and samplers. boot registers a single AFTER_PARTICLES listener.
 * tickDrawing sets stageDraw for exactly one tick, so that listener draws into the main buffer
 * source and flushes it within that frame. COPY is the pipeline both the custom particle pipeline
 * and the Effect class post through.
 */
package com.lanvidex.vix.client.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.opengl.GL30.GL_COLOR_BUFFER_BIT;
import static org.lwjgl.opengl.GL30.GL_FLOAT;
import static org.lwjgl.opengl.GL30.GL_FRAMEBUFFER_BINDING;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER_BINDING;
import static org.lwjgl.opengl.GL30.GL_RGBA;
import static org.lwjgl.opengl.GL30.glBindFramebuffer;
import static org.lwjgl.opengl.GL30.glClear;
import static org.lwjgl.opengl.GL30.glClearColor;
import static org.lwjgl.opengl.GL30.glGetInteger;
import static org.lwjgl.opengl.GL30.glReadPixels;

import com.lanvidex.vix.client.event.ScreenEffectEngine;
import com.lanvidex.vix.client.exampleone.ExampleOneParticle;
import com.lanvidex.vix.client.exampleone.ExampleOneRenderer;
import com.lanvidex.vix.client.pipeline.PostEffectPipelines;
import com.lanvidex.vix.client.pipeline.PostParticleRenderType;
import com.lanvidex.vix.client.renderer.WorldGeometryRenderer;
import com.lanvidex.vix.client.screeneffect.ScreenEffectBase;
import com.lanvidex.vix.client.targets.TargetManager;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DrawRecorder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 8: post-chain screen effects (/exampleone), geometry screen effects, post-effect pipelines, geometry helpers. */
public class ScreenEffectsTest {
    /**
     * The one client instance shared by every test and helper here.
     */
    private static final Minecraft MC = Minecraft.m_91087_();
    // a pipeline whose post pass only copies what was drawn onto the main target
    public static final ResourceLocation COPY = new ResourceLocation("vix", "aaa_copy_replace");
    /**
     * Null except during tickDrawing, so the listener draws nothing in any other frame.
     */
    private static Consumer<MultiBufferSource.BufferSource> stageDraw;
    /**
     * Static flag so that calling boot again never registers a second listener, which would draw
     * each stage twice.
     */
    private static boolean listening;

    // Boots the game; a stage draw runs after the particles of each frame, as a renderer would draw.
    @BeforeAll
    public static void boot() {
        Main.boot();
        if (!listening) {
            listening = true;
            MinecraftForge.EVENT_BUS.register(new Object() {
                @SubscribeEvent
                public void onStage(RenderLevelStageEvent event) {
                    if (stageDraw != null && event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
                        stageDraw.accept(MC.m_91269_().m_110104_());
                        // Flushes the batched geometry straight away, so the stage draw is
                        // recorded as part of the same frame.
                        MC.m_91269_().m_110104_().m_109911_();
                    }
                }
            });
        }
    }

    public static void tickDrawing(Consumer<MultiBufferSource.BufferSource> draw) {
        stageDraw = draw;
        try {
            Main.tick(1);
        } finally {
            // Cleared even if the tick throws, so later frames do not keep running the draw.
            stageDraw = null;
        }
    }

    public static List<String> drawn() {
        // Names of the last frame's draws, in the order they were recorded.
        return DrawRecorder.frame().stream().map(DrawRecorder.Draw::name).toList();
    }

    @SuppressWarnings("unchecked")
    private static float[] uniform(String name) throws ReflectiveOperationException {
        Field passes = PostChain.class.getDeclaredField("f_110009_");
        Field values = Uniform.class.getDeclaredField("values");
        passes.setAccessible(true);
        values.setAccessible(true);
        PostPass pass = ((List<PostPass>) passes.get(ExampleOneRenderer.getInstance().postChain)).get(0);
        return (float[]) values.get(pass.m_110074_().m_108960_(name));
    }

    @Test
    void exampleOneTogglesAndFeedsThePlayersAndCamerasPositions() throws Exception {
        // The player is moved to a known spot so the position uniforms can be compared exactly;
        // the end of the test moves it back.
        MC.f_91074_.m_6034_(3.5D, 64.0D, -2.25D);
        assertEquals(List.of("§7[§bVIX§7] Example One → §aON"), Main.command("/exampleone"));
        Main.tick(1);
        // The effect's own pass draws first, followed by the COPY post pass.
        assertEquals(List.of("vix:example_one", "vix:aaa_copy_replace"), drawn());
        assertTrue(ExampleOneRenderer.getInstance().isActive());
        Vec3 eye = MC.f_91063_.m_109153_().m_90583_();
        assertArrayEquals(new float[] {3.5F, 64.0F, -2.25F}, uniform("PlayerPosition"));
        // The camera shares the player's x and z; only its y comes from the eye position.
        assertArrayEquals(new float[] {3.5F, (float) eye.f_82480_, -2.25F}, uniform("CameraPosition"));
        // new Matrix4f copies the projection first, because JOML's invert changes the matrix it is
        // called on.
        assertArrayEquals(new Matrix4f(RenderSystem.getProjectionMatrix()).invert().get(new float[16]), uniform("InverseTransformMatrix"));

        assertEquals(List.of("§7[§bVIX§7] Example One → §cOFF"), Main.command("/exampleone"));
        Main.tick(1);
        // Once switched off, the chain draws nothing on the next tick.
        assertEquals(List.of(), drawn());
        assertEquals(List.of("§7[§bVIX§7] Example One → §aON", "§7[§bVIX§7] Example One → §cOFF"),
                List.of(Main.command("/exampleone on").get(0), Main.command("/exampleone off").get(0)));
        MC.f_91074_.m_6034_(0.5D, 64.0D, 0.5D);
    }

    @Test
    void aTimedRunEndsAfterItsSecondsAndZeroSecondsIsRefused() {
        // The seconds argument has a minimum of 1, so 0 is rejected by the command parser before
        // the effect runs.
        assertTrue(Main.command("/exampleone test 0").get(0).startsWith("Integer must not be less than 1"));
        assertEquals(List.of("§7[§bVIX§7] §a释放 Example One → 1 秒"), Main.command("/exampleone test 1"));
        // One second is 20 ticks: the effect is still drawn after 19 ticks and gone after the
        // 20th.
        Main.tick(19);
        assertTrue(drawn().contains("vix:example_one"));
        Main.tick(1);
        assertEquals(List.of(), drawn());
    }

    @Test
    void aChainThatCannotLoadStaysNotReadyAndDrawsNothing() {
        // Its chain points at a file that does not exist; applyUniforms throws, so the test fails
        // if any pass were ever fed.
        AbstractPostChainScreenEffect missing = new AbstractPostChainScreenEffect() {
            private boolean on;

            @Override
            protected ResourceLocation getPostChainLocation() {
                return new ResourceLocation("vix", "shaders/post/missing.json");
            }

            @Override
            protected boolean isEnabled() {
                return on;
            }

            @Override
            protected void setEnabled(boolean enabled) {
                on = enabled;
            }

            @Override
            protected void applyUniforms(Minecraft mc, float partialTick, Matrix4f projMatrix, PoseStack poseStack, List<PostPass> passes) {
                throw new AssertionError("no passes to feed");
            }
        };
        PostChainScreenEffectRegistry.register(missing);
        try {
            missing.enable();
            Main.tick(1);
            assertFalse(missing.isChainReady());
            assertFalse(missing.isActive());
            assertEquals(List.of(), drawn());
        } finally {
            // Unregistered in finally, so the effect never stays in the registry for other tests.
            PostChainScreenEffectRegistry.unregister(missing);
        }
    }

    // The alpha of the target's corner pixel, as GL holds it.
    private static float alpha(RenderTarget target) {
        // Saves the current read framebuffer, reads one float RGBA pixel from the target's
        // framebuffer and binds the saved one again, so GL state is left as it was.
        int read = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        float[] pixel = new float[4];
        glBindFramebuffer(GL_READ_FRAMEBUFFER, target.f_83920_);
        glReadPixels(0, 0, 1, 1, GL_RGBA, GL_FLOAT, pixel);
        glBindFramebuffer(GL_READ_FRAMEBUFFER, read);
        return pixel[3];
    }

    @Test
    void pipelineParticlesDrawIntoThePipelineTargetThenArePostedOnceAfterTheLevel() {
        // the target's alpha when the pipeline starts and when its post pass runs, frame after frame
        List<Float> alphas = new ArrayList<>();
        PostEffectPipelines.Pipeline pipeline = new PostEffectPipelines.Pipeline(COPY) {
            @Override
            public void process() {
                // Records the target's alpha when the post pass begins; the values are checked in
                // order against those recorded when drawing starts.
                alphas.add(alpha(TargetManager.getTarget(COPY)));
                super.process();
            }
        };
        int[] bound = new int[2];
        ParticleRenderType type = new PostParticleRenderType(new ResourceLocation("vix", "test_post"), new ResourceLocation("vix", "textures/none.png")) {
            @Override
            public PostEffectPipelines.Pipeline getPipeline() {
                return pipeline;
            }

            // the stand-in records draws without rasterising them, so the frame's drawing is painted here
            @Override
            public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
                super.m_6505_(builder, textureManager);
                // Alpha 0 here shows the pipeline target was cleared before drawing. Clearing it
                // to white then makes the later process step see alpha 1.
                alphas.add(alpha(TargetManager.getTarget(COPY)));
                glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
                glClear(GL_COLOR_BUFFER_BIT);
            }

            @Override
            public void m_6294_(Tesselator tesselator) {
                super.m_6294_(tesselator);
                // Records the framebuffer bound once drawing ends; it must be the main target
                // again.
                bound[1] = glGetInteger(GL_FRAMEBUFFER_BINDING);
            }
        };
        List<Particle> sparks = List.of(spark(type, bound), spark(type, bound));
        sparks.forEach(MC.f_91061_::m_107344_);
        try {
            Main.tick(1);
            assertEquals(List.of("vix:test_post", "vix:aaa_copy_replace"), drawn());
            // Two sparks of four vertices each gives 8, all in a single draw.
            assertEquals(8, DrawRecorder.frame().get(0).vertexCount());
            // a second frame in the same tick starts from an empty target and still posts what it drew
            Main.frame(0.5F);
            // Each of the two frames adds 0 at draw start and 1 at process time, so the target is
            // cleared and posted once per frame.
            assertEquals(List.of(0.0F, 1.0F, 0.0F, 1.0F), alphas);
            assertEquals(TargetManager.getTarget(COPY).f_83920_, bound[0]);
            assertEquals(MC.m_91385_().f_83920_, bound[1]);
        } finally {
            // The sparks are removed and a tick runs even on failure, so no particle of this type
            // outlives the test.
            sparks.forEach(Particle::m_107274_);
            Main.tick(1);
        }
        assertEquals(List.of(), drawn());
    }

    private static Particle spark(ParticleRenderType type, int[] bound) {
        return new Particle(MC.f_91073_, 0.5D, 65.0D, 3.0D) {
            @Override
            public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
                // Records the framebuffer bound while the particle draws; it must be the
                // pipeline's target.
                bound[0] = glGetInteger(GL_FRAMEBUFFER_BINDING);
                for (int i = 0; i < 4; i++) {
                    // i % 2 and i / 2 give the corners (0,0), (1,0), (0,1) and (1,1) of a unit
                    // square at z = 3.
                    buffer.m_5483_(i % 2, i / 2, 3.0D).m_7421_(0.0F, 0.0F).m_85950_(1.0F, 1.0F, 1.0F, 1.0F).m_85969_(0).m_5752_();
                }
            }

            @Override
            public ParticleRenderType m_7556_() {
                return type;
            }
        };
    }

    /**
     * A geometry effect with fixed visibility. checks counts shouldPost calls, and partialTicks
     * keeps the value its pipeline last processed with; −1 means the pipeline never ran.
     */
    static final class Effect extends ScreenEffectBase {
        private final boolean visible;
        int checks;
        float partialTicks = -1.0F;
        private final SE_Pipeline pipeline = new SE_Pipeline(COPY) {
            @Override
            public void process() {
                Effect.this.partialTicks = this.partialTicks;
                super.process();
            }
        };

        /**
         * The id is created in the vix namespace; lifetime is passed to the base class unchanged.
         */
        Effect(String id, int lifetime, boolean visible) {
            super(new ResourceLocation("vix", id), lifetime);
            this.visible = visible;
        }

        @Override
        public boolean shouldPost(Camera camera, Frustum frustum) {
            checks++;
            return visible;
        }

        @Override
        public PostEffectPipelines.Pipeline getPipeline() {
            return pipeline;
        }
    }

    @Test
    void geometryEffectsAreReplacedByIdQueuedWhileVisibleAndDroppedAtTheirLifetime() {
        Effect replaced = new Effect("a", 5, true);
        Effect a = new Effect("a", 5, true);
        Effect hidden = new Effect("b", 5, false);
        Effect shortLived = new Effect("b", 2, true);
        ScreenEffectEngine.pushGeometryEffect(replaced);
        // Pushing a second effect with id a replaces the first, which is never checked; adding
        // effects with the same id b keeps both.
        ScreenEffectEngine.pushGeometryEffect(a);
        ScreenEffectEngine.addGeometryEffect(hidden);
        ScreenEffectEngine.addGeometryEffect(shortLived);
        Main.tick(1);
        Main.frame(0.25F);
        // Tick and frame each check every live effect once, so 2 checks each. Only the two visible
        // effects post, giving two COPY draws.
        assertEquals(List.of(0, 2, 2, 2), List.of(replaced.checks, a.checks, hidden.checks, shortLived.checks));
        assertEquals(List.of("vix:aaa_copy_replace", "vix:aaa_copy_replace"), drawn());
        assertEquals(0.25F, a.partialTicks);
        // The hidden effect is checked but never posted, so its pipeline never ran.
        assertEquals(-1.0F, hidden.partialTicks);
        Main.tick(1);
        // The short-lived effect reached its 2-tick lifetime and is no longer checked, so only a
        // is posted.
        assertEquals(List.of(3, 3, 2), List.of(a.checks, hidden.checks, shortLived.checks));
        assertEquals(List.of("vix:aaa_copy_replace"), drawn());
        ScreenEffectEngine.removeGeometryEffect(a);
        ScreenEffectEngine.removeGeometryEffect(hidden);
        Main.tick(1);
        // Removed effects are neither checked nor drawn afterwards.
        assertEquals(List.of(3, 3), List.of(a.checks, hidden.checks));
        assertEquals(List.of(), drawn());
    }

    @Test
    void exampleRingsAndWorldShapesAreDrawnAroundTheirCentre() {
        Vec3 centre = new Vec3(0.5D, 65.0D, 4.5D);
        // Spawns the ring's dot particles around centre; the next tick gives them their first
        // frame before the geometry is drawn.
        ExampleOneParticle.spawnHorizontalRing(MC.f_91073_, centre, 2.0F, 8, 1.0F);
        Main.tick(1);
        // A stage draw with the pose translated by (1, 2, 3) records a 16-segment band as an
        // immediate draw.
        tickDrawing(buffers -> {
            PoseStack pose = new PoseStack();
            pose.m_85837_(1.0D, 2.0D, 3.0D);
            WorldGeometryRenderer.renderHorizontalRing(pose, new Vector3f(), 2.0F, 0.5F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 16);
        });
        List<DrawRecorder.Draw> frame = DrawRecorder.frame();
        assertEquals(List.of("vix:example_one_dot", "immediate"), drawn());
        Vec3 eye = MC.f_91063_.m_109153_().m_90583_();
        List<BufferBuilder.Vertex> ring = frame.get(0).vertices();
        // The dots make up at most eight quads of four vertices.
        assertTrue(!ring.isEmpty() && ring.size() <= 32 && ring.size() % 4 == 0);
        for (BufferBuilder.Vertex v : ring) {
            // Vertices are relative to the camera, so adding the eye position gives world x and z;
            // each lies 2 ± 0.11 from the centre horizontally.
            double distance = Math.hypot(v.x() + eye.f_82479_ - centre.f_82479_, v.z() + eye.f_82481_ - centre.f_82481_);
            assertEquals(2.0D, distance, 0.11D);
            assertEquals(0xF000F0, v.light());
        }
        DrawRecorder.Draw band = frame.get(1);
        // 34 vertices for 16 segments, and the band's x and z extents reach 2.25 on either side of
        // the translated (1, 3), all at y 3.
        assertEquals(34, band.vertexCount());
        assertEquals(new Vector3f(-1.25F, 3.0F, 0.75F), band.min());
        assertEquals(new Vector3f(3.25F, 3.0F, 5.25F), band.max());
        Main.tick(20);
        // After 20 more ticks the dots are gone and nothing is drawn.
        assertEquals(List.of(), drawn());
    }
}
