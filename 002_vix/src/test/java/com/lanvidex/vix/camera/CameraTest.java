/*
 * Checks camera shake, FOV animation, the client config file and the camera accessor against a
 * client booted by Main. Main.tick advances whole client ticks and Main.frame draws one frame at a
 * partial tick, so each test can tell tick-driven timing apart from per-frame easing. Each test
 * starts with the view at yaw 30 and pitch 10. Teardown stops every shake and FOV animation,
 * unpauses the client, levels the view and draws one frame, so the next test starts from a plain
 * projection.
 */
package com.lanvidex.vix.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvidex.vix.camera.VIXCameraFOV.Easing;
import com.lanvidex.vix.config.VIXClientConfig;
import com.lanvidex.vix.mixin.accessor.CameraAccessor;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 5: camera shake, FOV animation, the client config and CameraAccessor. */
class CameraTest {
    private static final Path CONFIG = FMLPaths.configDir().resolve("vix-client.toml");
    /**
     * Yaw, pitch and roll all zero. angles() starts from these, so any non-zero value comes from a
     * shake listener.
     */
    private static final List<Float> LEVEL = List.of(0.0F, 0.0F, 0.0F);

    @BeforeEach
    void start() {
        Main.boot();
        Main.look(30.0F, 10.0F);
    }

    @AfterEach
    void end() {
        VIXCameraShake.reset();
        VIXCameraFOV.reset();
        Minecraft.m_91087_().paused = false;
        Main.look(0.0F, 0.0F);
        Main.frame(1.0F);
    }

    private static Camera camera() {
        return Minecraft.m_91087_().f_91063_.m_109153_();
    }

    private static Vec3 nearPlayer(double dx) {
        return Minecraft.m_91087_().f_91074_.m_20182_().m_82549_(new Vec3(dx, 0.0D, 0.0D));
    }

    // the angles a frame's camera event comes out with, from level angles
    private static List<Float> angles() {
        // Posts the angles event with zero angles and a partial tick of 1.0, then reads back what
        // the listeners left in it.
        ViewportEvent.ComputeCameraAngles event = new ViewportEvent.ComputeCameraAngles(camera(), 1.0D, 0.0F, 0.0F, 0.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return List.of(event.getYaw(), event.getPitch(), event.getRoll());
    }

    // the field of view of the last frame's projection
    private static double fov() {
        // A perspective projection has m11 = 1 / tan(fov / 2), so this inverts it; at the game's
        // 70 degrees, m11 is about 1.428 and the result is 70.
        return Math.toDegrees(2.0D * Math.atan(1.0D / RenderSystem.getProjectionMatrix().m11()));
    }

    @Test
    void shakeTurnsTheCameraForItsDurationAndAWeakerOneDoesNotReplaceIt() {
        Camera camera = camera();
        VIXCameraShake.shake(10, 3.0F, nearPlayer(0.0D), 8.0F);
        // its ten ticks do not run down with the frames drawn between two ticks
        for (int i = 0; i < 20; i++) {
            Main.frame(0.5F);
        }
        Main.tick(1);
        assertNotEquals(List.of(30.0F, 10.0F), List.of(camera.m_90590_(), camera.m_90589_()));
        // This shake is weaker and starts 100 blocks off, outside its radius of 8, so it must not
        // replace the running ten-tick shake.
        VIXCameraShake.shake(40, 0.5F, nearPlayer(100.0D), 8.0F);
        Main.tick(8);
        assertNotEquals(List.of(30.0F, 10.0F), List.of(camera.m_90590_(), camera.m_90589_()));
        Main.tick(1);
        // This is the shake's tenth tick (1 + 8 + 1), so the camera is back at the angles the test
        // set.
        assertEquals(List.of(30.0F, 10.0F), List.of(camera.m_90590_(), camera.m_90589_()));
    }

    @Test
    void shakeReachesOnlyWithinItsRadiusAndStopsOnReset() {
        VIXCameraShake.shake(20, 1.0F, nearPlayer(9.0D), 8.0F);
        // Nine blocks from the player lies just outside the radius of 8, so nothing changes; four
        // blocks, further down, lies inside it.
        assertEquals(LEVEL, angles());
        VIXCameraShake.reset();
        VIXCameraShake.shake(20, 1.0F, nearPlayer(4.0D), 8.0F);
        List<Float> shaken = angles();
        assertTrue(shaken.stream().allMatch(angle -> angle != 0.0F), shaken.toString());
        VIXCameraShake.reset();
        assertEquals(LEVEL, angles());
    }

    @Test
    void pauseHoldsTheShakeAndDampingEndsAWeakOneEarly() {
        Minecraft.m_91087_().paused = true;
        // Ticks while paused must not age the shake, so it stays at full strength with its full
        // duration once unpaused.
        VIXCameraShake.shake(40, 0.04F, nearPlayer(0.0D), 8.0F);
        for (int i = 0; i < 5; i++) {
            Main.tick(1);
            assertEquals(LEVEL, angles());
        }
        Minecraft.m_91087_().paused = false;
        // 0.04 decays below 0.03 after 10 ticks, however many frames are drawn
        for (int i = 0; i < 9; i++) {
            Main.tick(1);
            assertNotEquals(LEVEL, angles());
            // Asked twice in the same tick, it is still shaking both times, so reading the angles
            // does not use up the shake.
            assertNotEquals(LEVEL, angles());
        }
        Main.tick(1);
        assertEquals(LEVEL, angles());
        // Without damping, a shake of 0.04 is not cut short at 0.03 and lasts its full 15 ticks:
        // 14 shaken, then level on the 15th.
        VIXCameraShake.shakeNoDamping(15, 0.04F, nearPlayer(0.0D), 8.0F);
        for (int i = 0; i < 14; i++) {
            Main.tick(1);
            assertNotEquals(LEVEL, angles());
        }
        Main.tick(1);
        assertEquals(LEVEL, angles());
    }

    @Test
    void fovAnimationEasesFrameByFrameAndRunsItsCallback() {
        Main.tick(1);
        assertEquals(70.0D, fov(), 1e-3);
        boolean[] finished = {false};
        VIXCameraFOV.startAnimation(110.0D, 4, Easing.LINEAR, () -> finished[0] = true);
        Main.frame(0.5F);
        // Linear from 70 to 110 over 4 ticks: half a tick is 0.5 / 4 = 0.125 of the 40-degree
        // change, which is 5, giving 75.
        assertEquals(75.0D, fov(), 1e-3);
        Main.tick(2);
        assertEquals(100.0D, fov(), 1e-3);
        assertFalse(finished[0]);
        Main.tick(2);
        assertTrue(finished[0]);
        // the zoom holds until it is eased back to the game's FOV, which then leads again
        Main.tick(3);
        assertEquals(110.0D, fov(), 1e-3);
        VIXCameraFOV.zoomByFactor(1.0F, 4, Easing.LINEAR);
        Main.frame(0.5F);
        // A factor of 1.0 eases back to the game's 70 from 110; half a tick of 4 is 0.125 of the
        // 40-degree drop, which gives 105.
        assertEquals(105.0D, fov(), 1e-3);
        Main.tick(5);
        assertEquals(70.0D, fov(), 1e-3);
        // a completion callback's restore eases from the shrunk FOV back to the game's
        VIXCameraFOV.applyHurtPulse(0.5F);
        Main.tick(2);
        assertEquals(47.6D, fov(), 1e-3);
    }

    @Test
    void pulseGoesOutHoldsAndComesBack() {
        Main.tick(1);
        VIXCameraFOV.quickPulse(1.5F, 10);
        Main.frame(1.0F);
        assertEquals(96.25D, fov(), 1e-3);
        Main.tick(4);
        assertEquals(105.0D, fov(), 1e-3);
        Main.tick(4);
        assertEquals(96.25D, fov(), 1e-3);
        VIXCameraFOV.startAnimation(1.0D, 1, Easing.LINEAR);
        Main.frame(1.0F);
        // A 1-degree target over a single tick is expected to come out at 5 degrees, not 1.
        assertEquals(5.0D, fov(), 1e-3);
    }

    @Test
    void easingsStartAtZeroEndAtOneAndSymmetricOnesPassTheMiddle() {
        for (Easing easing : Easing.values()) {
            // Inputs below 0 and above 1 must give the end values, so every easing is checked at
            // -1 and 2 as well as at 0 and 1.
            assertEquals(List.of(0.0F, 0.0F, 1.0F, 1.0F), List.of(easing.apply(-1.0F), easing.apply(0.0F), easing.apply(1.0F), easing.apply(2.0F)), easing.name());
        }
        for (Easing easing : List.of(Easing.LINEAR, Easing.EASE_IN_OUT_SINE, Easing.EASE_IN_OUT_QUAD, Easing.EASE_IN_OUT_CUBIC, Easing.EASE_IN_OUT_BACK)) {
            assertEquals(0.5F, easing.apply(0.5F), 1e-6F, easing.name());
        }
    }

    // the config registration of the mod's start, with vix the mod being loaded
    private static void restart() {
        // Registration is done with vix as the active mod so the config is bound to it. Minecraft
        // is set back afterwards, as the rest of the tests run under it.
        ModLoadingContext.get().setActiveNamespace("vix");
        VIXClientConfig.register();
        ModLoadingContext.get().setActiveNamespace("minecraft");
    }

    @Test
    void editedConfigIsReadOnRestartAndInvalidValuesAreCorrected() throws Exception {
        String original = Files.readString(CONFIG);
        assertTrue(original.contains("#Maximum FOV cap for camera animations.\n\t#Default: 150.0 | Range: [30.0, 99999.0]\n\tmaxFov = 150.0"), original);
        assertTrue(original.contains("[aaaparticles]\n\t#Master switch for VIX AAA Particles optimizations.\n\tenabled = true"), original);
        try {
            Files.writeString(CONFIG, original.replace("maxFov = 150.0", "maxFov = 100.0").replace("skipEmptyRenderPasses = true", "skipEmptyRenderPasses = false"));
            restart();
            assertFalse(VIXClientConfig.AAA_SKIP_EMPTY_RENDER_PASSES.get());
            VIXCameraFOV.startAnimation(200.0D, 1, Easing.LINEAR);
            Main.frame(1.0F);
            // The 200-degree target is capped by the edited maxFov of 100.
            assertEquals(100.0D, fov(), 1e-3);
            // out of range: corrected to the nearest bound and written back so; of the wrong type: the default
            Files.writeString(CONFIG, original.replace("maxFov = 150.0", "maxFov = 10.0"));
            restart();
            Main.frame(1.0F);
            assertEquals(30.0D, fov(), 1e-3);
            // Ten is below the range [30, 99999], so it is raised to 30, and the file on disk now
            // reads 30 too.
            assertEquals(original.replace("maxFov = 150.0", "maxFov = 30.0"), Files.readString(CONFIG));
            Files.writeString(CONFIG, original.replace("maxFov = 150.0", "maxFov = \"wide\""));
            restart();
            Main.frame(1.0F);
            assertEquals(150.0D, fov(), 1e-3);
            // A string where a number belongs falls back to the default of 150, and the file is
            // written back to its original text.
            assertEquals(original, Files.readString(CONFIG));
        } finally {
            // The original file is restored and registered again, so later tests see the default
            // values even if an assertion failed.
            Files.writeString(CONFIG, original);
            restart();
        }
    }

    @Test
    void cameraAccessorSetsThePosition() {
        CameraAccessor accessor = (CameraAccessor) camera();
        accessor.setPositionRaw(new Vec3(1.0D, 2.0D, 3.0D));
        assertEquals(new Vec3(1.0D, 2.0D, 3.0D), camera().m_90583_());
        accessor.invokeSetPosition(4.0D, 5.0D, 6.0D);
        assertEquals(new Vec3(4.0D, 5.0D, 6.0D), camera().m_90583_());
    }
}
