/*
 * Registers a client-only command that spawns a sample surface tear in front of the player. The
 * command handler builds a TearPlane and a TearStyle, wraps them in a TearEffectRequest and passes
 * it to TearEffects.spawn. A "stable" subcommand runs the same path but turns on stable emissive
 * rendering and uses its own effect id.
 */
package com.lanvidex.vix.client.exampletear;

import com.lanvidex.vix.api.tear.TearColor;
import com.lanvidex.vix.api.tear.TearPlane;
import com.lanvidex.vix.api.tear.TearRevealMode;
import com.lanvidex.vix.api.tear.TearStyle;
import com.lanvidex.vix.client.lib.tear.TearEffectRequest;
import com.lanvidex.vix.client.lib.tear.TearEffects;
import com.lanvidex.vix.util.OjangUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the client event bus only, so the command never exists on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "vix", value = Dist.CLIENT)
public final class TearExampleCommands {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private TearExampleCommands() {
    }

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event) {
        // The bare "vixtesttear" runs the normal variant, and "vixtesttear stable" passes true
        // instead.
        event.getDispatcher().register(Commands.m_82127_("vixtesttear")
                .executes(context -> spawnExample(context.getSource(), false))
                .then(Commands.m_82127_("stable")
                        .executes(context -> spawnExample(context.getSource(), true))));
    }

    /**
     * Returns 1 after spawning, or 0 with no message when the player or level is missing.
     */
    private static int spawnExample(CommandSourceStack source, boolean stableRendering) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Both fields are read below, the first for direction and position and the second for the
        // seed, so neither may be null.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return 0;
        }

        Vec3 forward = minecraft.f_91074_.m_20252_(1.0f).m_82541_();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // The plane normal is perpendicular to both the view direction and the vertical axis.
        Vec3 planeNormal = forward.m_82537_(up);
        if (planeNormal.m_82556_() < 1.0E-6) {
            // Looking straight up or down: fall back to the X axis.
            planeNormal = new Vec3(1.0, 0.0, 0.0);
        }
        // The default center sits 4.0 units along the unit forward vector from the player point
        // given by m_146892_.
        Vec3 center = minecraft.f_91074_.m_146892_().m_82549_(forward.m_82490_(4.0));

        // A block hit of type BLOCK replaces the default center with the hit location, so the tear
        // lands on the targeted surface.
        if (minecraft.f_91077_ instanceof BlockHitResult blockHit && blockHit.m_6662_() == HitResult.Type.BLOCK) {
            center = blockHit.m_82450_();
        }

        // The plane uses the same up vector that produced the normal, and it is 6.0 long and 10.0
        // broad.
        TearPlane plane = TearPlane.builder(center, planeNormal, up)
                .length(6.0)
                .breadth(10.0)
                .build();

        // The builder stays unbuilt so the stable flag can still change it before build() is
        // called.
        TearStyle.Builder style = TearStyle.builder()
                .textureAtlas(TearStyle.DEFAULT_TEXTURE, 1, 4)
                .coreColor(new TearColor(0.020f, 0.000f, 0.040f, 0.95f))
                .edgeColor(new TearColor(0.650f, 0.180f, 1.000f, 0.72f))
                .coreWidth(0.030)
                .edgeWidth(0.110)
                .surfaceOffset(0.008)
                .jaggedness(0.055)
                .pointWidthVariation(0.34)
                .taperStrength(0.90)
                .scratchWidthVariation(0.28)
                .scratchOpacityVariation(0.18)
                .branchChance(0.68)
                .maxBranches(2)
                .microScratchChance(0.78)
                .maxMicroScratches(2)
                .lifetimeTicks(100)
                .fadeInTicks(2)
                .fadeOutTicks(25)
                .delayVariationTicks(6)
                .lifetimeVariationTicks(16)
                .fadeOutVariationTicks(7)
                .revealTicks(12)
                .revealMode(TearRevealMode.FROM_CENTER);
        if (stableRendering) {
            style.stableEmissiveRendering();
        }

        // Separate ids keep the stable and normal samples apart.
        TearEffectRequest request = TearEffectRequest.builder(
                        OjangUtils.newRL("vix", stableRendering ? "example_surface_tear_stable" : "example_surface_tear"),
                        plane)
                .style(style.build())
                .seed(minecraft.f_91073_.m_46467_())
                .build();

        TearEffects.spawn(request);
        source.m_288197_(() -> Component.m_237113_(stableRendering
                ? "[VIX] Projected a stable emissive voxel surface tear."
                : "[VIX] Projected a voxel surface tear."), false);
        // Reports success to the command dispatcher.
        return 1;
    }
}
