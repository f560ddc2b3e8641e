/*
 * Drives client decals from spawning to removal and checks the vertices they leave in each frame's
 * entity_translucent draws. Decals come from the /vixtestdecal command or from Decals.spawn, using
 * requests from request: a half-block quad centred on the top face of the anchor block, bound to
 * that block. Main.tick advances game ticks and Main.frame renders one more frame at a given
 * partial tick; drawn reads only the most recent frame. lookDown points the camera down before
 * each test. reset clears all decals, rewrites the anchor block and looks level again, so tests
 * that change these do not affect each other.
 */
package com.lanvidex.vix.client.decal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvidex.vix.api.decal.DecalQuad;
import com.lanvidex.vix.api.decal.DecalStyle;
import com.lanvidex.vix.api.decal.DecalTiming;
import com.lanvidex.vix.client.lib.decal.DecalHandle;
import com.lanvidex.vix.client.lib.decal.DecalRequest;
import com.lanvidex.vix.client.lib.decal.Decals;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DrawRecorder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 6: decals spawned by /vixtestdecal and Decals, faded, removed, anchored and culled. */
class DecalsTest {
    // the player stands on block (0, 63, 0) with its eyes at (0.5, 65.62, 0.5)
    private static final BlockPos ANCHOR = new BlockPos(0, 63, 0);
    /**
     * The texture every test request draws with.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("vix", "textures/effect/tear/scratch_realistic.png");

    @BeforeEach
    void lookDown() {
        Main.look(0.0F, 90.0F);
    }

    @AfterEach
    void reset() {
        Decals.clear();
        // Writes the block state back at the anchor, because one test turns that block into
        // another state.
        Minecraft.m_91087_().f_91073_.m_46597_(ANCHOR, Blocks.f_50069_.m_49966_());
        Main.look(0.0F, 0.0F);
        Main.tick(1);
    }

    @Test
    void commandSpawnsAFadingDecalOnTheLookedAtFace() {
        // Looking straight up no block face is targeted, so the command refuses with a message
        // instead of spawning.
        Main.look(0.0F, -90.0F);
        assertEquals(List.of("[VIX] Look at a block face before using /vixtestdecal."), Main.command("/vixtestdecal"));
        Main.look(0.0F, 90.0F);
        List<String> feedback = Main.command("/vixtestdecal");
        assertEquals(1, feedback.size());
        // The decal number changes from run to run, so only the shape of the message is matched.
        assertTrue(feedback.get(0).matches("\\[VIX] Spawned independent decal #\\d+\\."), feedback.get(0));

        Main.tick(1);
        List<BufferBuilder.Vertex> quad = drawn();
        assertEquals(4, quad.size());
        // camera space, looking straight down: the face lies along -z, its centre on the view axis
        for (BufferBuilder.Vertex vertex : quad) {
            // The eye is 1.62 above the face (65.62 − 64), so z = −1.62 + lift; lift is how far
            // the quad sits off the face, and it must stay between 0.006 and 0.012.
            double lift = 1.62D + vertex.z();
            assertTrue(lift > 0.006D && lift < 0.012D, "depth bias off the top face: " + lift);
            // On the first tick the decal is still fading in, at 2/3 of its 0.92 alpha, about
            // 0.613.
            assertEquals(0.92F * 2.0F / 3.0F, vertex.alpha(), 1.0E-5F);
            assertEquals(15 << 20, vertex.light(), "lit by the sky-lit air in front of the face");
        }
        // The x and y coordinates each sum to zero across the four corners, so the quad is centred
        // on the view axis.
        assertEquals(0.0D, quad.stream().mapToDouble(BufferBuilder.Vertex::x).sum(), 1.0E-4D);
        assertEquals(0.0D, quad.stream().mapToDouble(BufferBuilder.Vertex::y).sum(), 1.0E-4D);
        // Adjacent edges measure 0.28 and 0.90, the size the command gives its decal.
        assertEquals(0.28D, distance(quad.get(0), quad.get(1)), 1.0E-4D);
        assertEquals(0.90D, distance(quad.get(1), quad.get(2)), 1.0E-4D);

        Main.tick(1);
        // One tick later the fade-in is over and the full 0.92 alpha is drawn.
        assertEquals(0.92F, drawn().get(0).alpha(), 1.0E-5F);
    }

    @Test
    void offThreadDecalWaitsOutItsDelayFadesOutAndExpires() throws InterruptedException {
        // Waits 1 tick, lives 4, has no fade-in and fades out over the last 2.
        DecalTiming timing = DecalTiming.builder().delayTicks(1).lifetimeTicks(4).fadeInTicks(0).fadeOutTicks(2).build();
        DecalHandle[] handle = new DecalHandle[1];
        // Spawned from another thread; the one-slot array lets the lambda hand back the handle,
        // and join makes the write visible here.
        Thread thread = new Thread(() -> handle[0] = Decals.spawn(request("timed", timing, 64.0D, true)));
        thread.start();
        thread.join();
        // A frame before any tick draws nothing, because the spawn waits in the game thread's
        // queue.
        Main.frame(1.0F);
        assertTrue(drawn().isEmpty(), "queued until the game thread runs its tasks");

        Main.tick(1);
        Main.frame(0.5F);
        assertTrue(drawn().isEmpty(), "still in its delay");
        Main.tick(1);
        // On the second tick the delay is over, and with no fade-in the decal appears at full
        // alpha.
        assertEquals(1.0F, drawn().get(0).alpha());
        assertEquals(15728880, drawn().get(0).light(), "full bright");
        Main.tick(2);
        // Two ticks later it is halfway through its 2-tick fade-out, at alpha 0.5.
        assertEquals(0.5F, drawn().get(0).alpha(), 1.0E-5F);
        Main.tick(1);
        assertTrue(drawn().isEmpty());
        // Once its lifetime ends it is no longer drawn, but the handle reports removal only one
        // tick later.
        assertFalse(handle[0].isRemoved());
        Main.tick(1);
        assertTrue(handle[0].isRemoved());
    }

    @Test
    void removalByIdHandleClearAndLevelChange() {
        DecalHandle byId = Decals.spawn(request("by_id", DecalTiming.persistent(), 64.0D, false));
        DecalHandle byHandle = Decals.spawn(request("by_handle", DecalTiming.persistent(), 64.0D, false));
        DecalHandle replaced = Decals.spawn(request("replaced", DecalTiming.persistent(), 64.0D, false));
        // This spawn uses the same request id as the one before it, so it replaces that decal and
        // the earlier handle is removed at once.
        DecalHandle replacement = Decals.spawn(request("replaced", DecalTiming.persistent(), 64.0D, false));
        assertTrue(replaced.isRemoved());
        Main.tick(1);
        // Three live decals of four vertices each give 12.
        assertEquals(12, drawn().size());

        Decals.remove(byId.id());
        byHandle.remove();
        // A frame alone, with no tick, is enough for removal by id or by handle to show.
        Main.frame(1.0F);
        assertEquals(4, drawn().size());
        assertTrue(byId.isRemoved() && byHandle.isRemoved() && !replacement.isRemoved());

        Decals.clear();
        Main.frame(1.0F);
        assertTrue(drawn().isEmpty());
        assertTrue(replacement.isRemoved());

        DecalHandle inOldLevel = Decals.spawn(request("old_level", DecalTiming.persistent(), 64.0D, false));
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A new level is swapped in for one tick; finally puts the original back even if the tick
        // throws, so later tests keep their world.
        minecraft.f_91073_ = new ClientLevel();
        try {
            Main.tick(1);
        } finally {
            minecraft.f_91073_ = level;
        }
        assertTrue(inOldLevel.isRemoved());
    }

    @Test
    void anchorFailingTheBlockFilterDropsTheDecal() {
        // This quad sets no size, so it uses the builder's default.
        DecalQuad quad = DecalQuad.builder(new Vec3(0.5D, 64.0D, 0.5D), new Vec3(0.0D, 1.0D, 0.0D), new Vec3(0.0D, 0.0D, 1.0D)).build();
        DecalRequest laddersOnly = DecalRequest.builder(new ResourceLocation("vix", "test/ladders_only"), quad, DecalStyle.builder(TEXTURE).build())
                .anchor(ANCHOR, (level, pos, state) -> state.m_60734_() == Blocks.f_50155_)
                .build();
        assertTrue(Decals.spawn(laddersOnly).isRemoved(), "stone fails the filter at once");

        DecalHandle handle = Decals.spawn(request("anchored", DecalTiming.persistent(), 64.0D, false));
        // The anchor block is replaced with another state; within ten ticks the decal bound to it
        // is removed.
        Minecraft.m_91087_().f_91073_.m_46597_(ANCHOR, Blocks.f_50016_.m_49966_());
        Main.tick(10);
        assertTrue(handle.isRemoved(), "its stone became air");
    }

    @Test
    void decalsBeyondTheirDistanceOrOutsideTheFrustumAreCulled() {
        // A 1.0 render distance is below the 1.62-block distance to the camera, so this decal is
        // culled while the 64-block one is drawn.
        Decals.spawn(request("near", DecalTiming.persistent(), 1.0D, false));
        Decals.spawn(request("far", DecalTiming.persistent(), 64.0D, false));
        Main.tick(1);
        assertEquals(4, drawn().size(), "the camera is 1.62 blocks from both; only the far-reaching one is drawn");
        // Looking straight up puts the quad behind the camera; one frame is enough for frustum
        // culling to drop it.
        Main.look(0.0F, -90.0F);
        Main.frame(1.0F);
        assertTrue(drawn().isEmpty(), "behind the camera");
    }

    private static DecalRequest request(String name, DecalTiming timing, double maxRenderDistance, boolean fullBright) {
        DecalQuad quad = DecalQuad.builder(new Vec3(0.5D, 64.0D, 0.5D), new Vec3(0.0D, 1.0D, 0.0D), new Vec3(0.0D, 0.0D, 1.0D))
                .size(0.5D, 0.5D)
                .build();
        DecalStyle style = DecalStyle.builder(TEXTURE).maxRenderDistance(maxRenderDistance).fullBright(fullBright).build();
        // Each name becomes a vix:test/<name> id, so two calls with the same name make the second
        // request replace the first.
        return DecalRequest.builder(new ResourceLocation("vix", "test/" + name), quad, style).timing(timing).anchor(ANCHOR).build();
    }

    private static List<BufferBuilder.Vertex> drawn() {
        // Flattens the vertices of every entity_translucent draw in the last recorded frame, in
        // draw order.
        return DrawRecorder.frame().stream()
                .filter(draw -> draw.name().equals("entity_translucent"))
                .flatMap(draw -> draw.vertices().stream())
                .toList();
    }

    private static double distance(BufferBuilder.Vertex a, BufferBuilder.Vertex b) {
        return Math.sqrt(Math.pow(a.x() - b.x(), 2) + Math.pow(a.y() - b.y(), 2) + Math.pow(a.z() - b.z(), 2));
    }
}
