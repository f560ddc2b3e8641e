/*
 * Drives the tear effect through the booted client: the /vixtesttear command, the projector
 * registry, and the life of spawned tears from fade-in to removal. Draws are read from
 * DrawRecorder's current frame and filtered by render type name. The first test maps vertices back
 * to world space to check they lie on the floor's top faces. Requests come from the helpers at the
 * bottom, which zero every timing and opacity variation, so results depend only on the style, the
 * projector and the seed. Tears are global state, so each test removes or clears what it spawned.
 */
package com.lanvidex.vix.client.tear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvidex.vix.api.tear.TearCullingMode;
import com.lanvidex.vix.api.tear.TearPlane;
import com.lanvidex.vix.api.tear.TearRevealMode;
import com.lanvidex.vix.api.tear.TearStyle;
import com.lanvidex.vix.client.lib.tear.TearDecal;
import com.lanvidex.vix.client.lib.tear.TearEffectHandle;
import com.lanvidex.vix.client.lib.tear.TearEffectRequest;
import com.lanvidex.vix.client.lib.tear.TearEffects;
import com.lanvidex.vix.client.lib.tear.TearProjectorRegistry;
import com.lanvidex.vix.client.lib.tear.TearSurfaceProjector;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DrawRecorder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Issue 7: voxel surface tears and /vixtesttear. */
class TearEffectsTest {
    /**
     * Render type under which ordinary revealing tears are recorded.
     */
    private static final String TRANSLUCENT = "entity_translucent";
    /**
     * Render type recorded for the stable emissive style; its name carries the scratch texture's
     * path.
     */
    private static final String STABLE = "vix_tear_stable_emissive_vix_textures_effect_tear_scratch_realistic.png";
    /**
     * Every request built by request() uses this id, so remove(ID) and the projector checks all
     * act on effects under the same id.
     */
    private static final ResourceLocation ID = new ResourceLocation("vix", "test_tear");

    @Test
    void testTearCommandScratchesTheFloorTopFaces() {
        Main.boot();
        Main.look(0.0F, 90.0F);
        assertEquals(List.of("[VIX] Projected a voxel surface tear."), Main.command("/vixtesttear"));
        Main.frame(1.0F);
        List<BufferBuilder.Vertex> revealing = drawn(TRANSLUCENT);
        // the game time is the seed: the same time gives the same scratches, the next tick others
        Main.command("/vixtesttear");
        Main.frame(1.0F);
        // A second command in the same game tick uses the same seed, so the frame holds exactly
        // the same vertices.
        assertEquals(revealing, drawn(TRANSLUCENT));
        Main.tick(1);
        Main.command("/vixtesttear");
        Main.frame(1.0F);
        assertNotEquals(revealing, drawn(TRANSLUCENT));

        // Twelve more ticks let the reveal spread from the centre, so more vertices are drawn than
        // in the first frame.
        Main.tick(12);
        List<BufferBuilder.Vertex> revealed = drawn(TRANSLUCENT);
        assertTrue(revealed.size() > revealing.size(), "the tear reveals from its centre");
        Vec3 eye = Minecraft.m_91087_().f_91074_.m_146892_();
        // Undoes the camera rotation for pitch 90 (rotateX by 90°) and yaw 0 (rotateY by π).
        // Rotating a view-space vertex back and adding the eye position gives its world point.
        Matrix4f viewToWorld = new Matrix4f().rotateX((float) Math.toRadians(90.0)).rotateY((float) Math.PI).invert();
        for (BufferBuilder.Vertex vertex : revealed) {
            Vector3f world = viewToWorld.transformPosition(new Vector3f(vertex.x(), vertex.y(), vertex.z())).add(
                    (float) eye.f_82479_, (float) eye.f_82480_, (float) eye.f_82481_);
            assertEquals(64.0F, world.y, 0.02F, "on the floor's top faces");
            // x within 0..1 keeps the scratches on block column x = 0. The z tolerance of 5.1
            // around 0.5 bounds how far along z they reach.
            assertEquals(0.5F, world.x, 0.5F);
            assertEquals(0.5F, world.z, 5.1F);
            // 15 << 20 is the packed light value for full sky light and zero block light.
            assertEquals(15 << 20, vertex.light(), "lit by the sky above the floor");
        }

        assertEquals(List.of("[VIX] Projected a stable emissive voxel surface tear."), Main.command("/vixtesttear stable"));
        Main.tick(12);
        assertFalse(drawn(STABLE).isEmpty());
        // clear drops every tear. A level look and a fresh frame then show no draw of either type.
        TearEffects.clear();
        Main.look(0.0F, 0.0F);
        Main.frame(1.0F);
        assertTrue(drawn(TRANSLUCENT).isEmpty() && drawn(STABLE).isEmpty());
    }

    @Test
    void projectorRegistryRules() {
        Main.boot();
        // The default id resolves to the built-in voxel projector, and registering anything under
        // that id again throws.
        TearSurfaceProjector voxel = TearProjectorRegistry.find(TearProjectorRegistry.DEFAULT_PROJECTOR_ID).orElseThrow();
        assertThrows(IllegalStateException.class,
                () -> TearProjectorRegistry.register(TearProjectorRegistry.DEFAULT_PROJECTOR_ID, voxel));

        ResourceLocation projectorId = new ResourceLocation("vix", "test_projector");
        List<TearEffectRequest> asked = new ArrayList<>();
        // This projector records each request it is asked about and returns no decals.
        TearSurfaceProjector empty = (level, request) -> {
            asked.add(request);
            return List.of();
        };
        TearProjectorRegistry.register(projectorId, empty);
        // A taken id throws on register even with a different projector. replace, used below, is
        // the way to swap one in.
        assertThrows(IllegalStateException.class, () -> TearProjectorRegistry.register(projectorId, voxel));
        TearEffectRequest request = request(style().build(), projectorId, 7L);
        // With no decals the effect is dropped at once, so the handle spawn returns is already
        // removed.
        assertTrue(TearEffects.spawn(request).isRemoved(), "a tear projected onto nothing is dropped");
        assertEquals(List.of(request), asked);

        TearProjectorRegistry.replace(projectorId, voxel);
        TearEffectHandle handle = TearEffects.spawn(request);
        assertFalse(handle.isRemoved());
        // After the replace the voxel projector answers, so the old empty projector is not asked
        // again.
        assertEquals(1, asked.size());

        // unregister returns the projector that was registered under the id.
        assertSame(voxel, TearProjectorRegistry.unregister(projectorId).orElseThrow());
        assertTrue(TearEffects.spawn(request).isRemoved(), "an unknown projector drops the request");
        // Dropping a request for an unknown projector leaves the earlier live effect under the
        // same ID untouched. It is removed by hand next.
        assertFalse(handle.isRemoved(), "the dropped request leaves the effect under its id alone");
        handle.remove();

        // the style decides the branches and micro scratches around each main stroke
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Both projections use seed 7, and the branched list is indexed with the plain list's
        // indices. So both must yield the same three decals, one per floor block.
        List<TearDecal> plain = voxel.project(level, request(style().maxBranches(0).maxMicroScratches(0).build(),
                TearProjectorRegistry.DEFAULT_PROJECTOR_ID, 7L));
        List<TearDecal> branched = voxel.project(level, request(style().branchChance(1.0).microScratchChance(1.0).build(),
                TearProjectorRegistry.DEFAULT_PROJECTOR_ID, 7L));
        assertEquals(3, plain.size());
        for (int i = 0; i < plain.size(); i++) {
            assertEquals(Direction.UP, plain.get(i).face());
            // With no branches or micro scratches allowed, each decal holds only its main stroke.
            // With both chances at 1.0 there are more than two strokes.
            assertEquals(1, plain.get(i).strokes().size());
            assertTrue(branched.get(i).strokes().size() > 2);
        }
    }

    @Test
    void tearsAreCulledFadeByTheirTimingAndAreRemoved() {
        Main.boot();
        // behind the camera, the frustum culls a tear unless its style culls by distance only
        Main.look(180.0F, 0.0F);
        // Lifetime 10 ticks, fading in over the first 2 and out over the last 4.
        TearStyle.Builder style = style().lifetimeTicks(10).fadeInTicks(2).fadeOutTicks(4);
        TearEffects.spawn(request(style.build(), TearProjectorRegistry.DEFAULT_PROJECTOR_ID, 3L));
        Main.frame(1.0F);
        assertTrue(drawn(TRANSLUCENT).isEmpty());
        // The same tear drawn with distance-only culling shows up even behind the camera.
        TearEffectRequest request = request(style.cullingMode(TearCullingMode.DISTANCE_ONLY).build(),
                TearProjectorRegistry.DEFAULT_PROJECTOR_ID, 3L);
        TearEffectHandle handle = TearEffects.spawn(request);
        Main.frame(1.0F);
        float fadingIn = maxAlpha();
        Main.tick(3);
        float full = maxAlpha();
        // Once fully faded in, the brightest vertex is the main stroke's core at the default core
        // colour's alpha.
        assertEquals(TearStyle.defaults().coreColor().alpha(), full, 1.0E-4F, "the core of a main stroke, fully in");
        Main.tick(4);
        // Both readings are half of full, counting the frame's partial tick: one tick into the
        // two-tick fade-in, and two ticks left of the four-tick fade-out.
        assertEquals(0.5F * full, fadingIn, 1.0E-4F);
        assertEquals(0.5F * full, maxAlpha(), 1.0E-4F);
        Main.tick(2);
        // At the very end of its lifetime nothing is drawn, but the handle is only removed one
        // tick later.
        assertTrue(drawn(TRANSLUCENT).isEmpty());
        assertFalse(handle.isRemoved());
        Main.tick(1);
        assertTrue(handle.isRemoved(), "the tear ends with its lifetime");

        handle = TearEffects.spawn(request);
        handle.remove();
        Main.frame(1.0F);
        // A tear removed before any frame is never drawn.
        assertTrue(handle.isRemoved() && drawn(TRANSLUCENT).isEmpty());

        ResourceLocation otherId = new ResourceLocation("vix", "other_tear");
        handle = TearEffects.spawn(request);
        TearEffectHandle other = TearEffects.spawn(TearEffectRequest.builder(otherId, request.plane()).style(request.style()).build());
        // remove(ID) removes only effects under that id; the one under otherId survives until
        // clear.
        TearEffects.remove(ID);
        assertTrue(handle.isRemoved());
        assertFalse(other.isRemoved());
        TearEffects.clear();
        assertTrue(other.isRemoved());

        // a change of level drops the tears of the old one
        handle = TearEffects.spawn(request);
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A new ClientLevel is swapped in and a client END tick is posted, so TearEffects sees a
        // level change and drops its tears. The old level is put back so later ticks run on it.
        minecraft.f_91073_ = new ClientLevel();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        minecraft.f_91073_ = level;
        assertTrue(handle.isRemoved());
        // Puts the view and tick back in order for later tests in the same client.
        Main.look(0.0F, 0.0F);
        Main.tick(1);
    }

    private static TearStyle.Builder style() {
        // Instant reveal and zero variation in delay, lifetime, fades and opacity make the timings
        // exact, which the 1e-4 alpha checks depend on.
        return TearStyle.builder().revealMode(TearRevealMode.INSTANT).delayVariationTicks(0).lifetimeVariationTicks(0)
                .fadeInVariationTicks(0).fadeOutVariationTicks(0).scratchOpacityVariation(0.0);
    }

    // A tear across the floor blocks x = 0, z = 9..11, ahead of the player.
    private static TearEffectRequest request(TearStyle style, ResourceLocation projector, long seed) {
        TearPlane plane = TearPlane.builder(new Vec3(0.5, 64.0, 10.5), new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 1.0, 0.0))
                .length(2.0).breadth(2.5).build();
        // Every request uses ID, so a new spawn and remove(ID) act on the same effect slot.
        return TearEffectRequest.builder(ID, plane).style(style).projector(projector).seed(seed).build();
    }

    private static List<BufferBuilder.Vertex> drawn(String renderType) {
        // Vertices of every draw in the current frame with this name, flattened in draw order.
        return DrawRecorder.frame().stream().filter(draw -> draw.name().equals(renderType))
                .flatMap(draw -> draw.vertices().stream()).toList();
    }

    private static float maxAlpha() {
        // Highest vertex alpha among the translucent draws, or 0 when none were drawn.
        return (float) drawn(TRANSLUCENT).stream().mapToDouble(BufferBuilder.Vertex::alpha).max().orElse(0.0);
    }
}
