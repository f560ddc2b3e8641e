/*
 * Registers the client command /vixtestdecal, which places a scratch decal where the crosshair
 * hits a block face. The hit point, the face normal and a chosen up axis build the quad. A serial
 * number from an atomic counter varies the rotation and texture cell and names the request. The
 * request then gets fixed timing and an anchor on the hit block, and is passed to Decals.spawn.
 */
package com.lanvidex.vix.client.exampledecal;

import com.lanvidex.vix.api.decal.DecalColor;
import com.lanvidex.vix.api.decal.DecalQuad;
import com.lanvidex.vix.api.decal.DecalStyle;
import com.lanvidex.vix.api.decal.DecalTextureRegion;
import com.lanvidex.vix.api.decal.DecalTiming;
import com.lanvidex.vix.client.lib.decal.DecalRequest;
import com.lanvidex.vix.client.lib.decal.Decals;
import com.lanvidex.vix.util.OjangUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "vix", value = Dist.CLIENT)
public final class DecalExampleCommands {

    private static final ResourceLocation SCRATCH_TEXTURE = OjangUtils.newRL("vix", "textures/effect/tear/scratch_realistic.png");
    /**
     * Starts at 0 and is incremented before use, so the first decal is serial 1.
     */
    private static final AtomicLong NEXT_DECAL_ID = new AtomicLong();

    private DecalExampleCommands() {}

    @SubscribeEvent
    public static void registerClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("vixtestdecal")
                .executes(context -> {
                    Minecraft minecraft = Minecraft.m_91087_();
                    // Returns 0 without any message when either client field is null.
                    if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
                        return 0;
                    }
                    HitResult hitResult = minecraft.f_91077_;
                    // Only a block hit counts; any other result falls through to the error message
                    // and returns 0.
                    if (hitResult instanceof BlockHitResult blockHitResult && blockHitResult.m_6662_() == HitResult.Type.BLOCK) {
                        long serial = NEXT_DECAL_ID.incrementAndGet();
                        // The hit face's direction becomes an axis-aligned normal, used both for
                        // the quad and for choosing the up axis.
                        Vec3 surfaceNormal = Vec3.m_82528_(blockHitResult.m_82434_().m_122436_());
                        // Rotation advances 47 degrees per serial: serial 1 gives 47, and serial 8
                        // gives 376 % 360 = 16.
                        DecalQuad quad = DecalQuad.builder(blockHitResult.m_82450_(), surfaceNormal, chooseUpAxis(minecraft, surfaceNormal))
                                .size(0.90D, 0.28D) //宽度 高度
                                .rotationDegrees((serial * 47L) % 360L) //旋转 度
                                .build();
                        // The row index (serial - 1) % 4 cycles through 0, 1, 2, 3, so serials 1
                        // and 5 use the same cell.
                        DecalStyle style = DecalStyle.builder(DecalTextureRegion.grid(SCRATCH_TEXTURE, 0, (int) ((serial - 1L) % 4L), 1, 4)) //轮换贴图
                                .color(new DecalColor(0.95f, 0.95f, 0.95f, 0.92f))  //颜色 alpha
                                .surfaceOffset(0.008D)  //表面偏移，防止z交
                                .maxRenderDistance(64.0D)
                                .build();
                        DecalTiming timing = DecalTiming.builder() //贴花生命周期
                                .lifetimeTicks(200)
                                .fadeInTicks(3)
                                .fadeOutTicks(40)
                                .build();
                        // The ID includes the serial, so each decal spawned in a session gets a
                        // distinct name.
                        DecalRequest request = DecalRequest.builder(OjangUtils.newRL("vix", "example/decal_" + serial), quad, style) //贴花请求
                                .timing(timing)
                                .anchor(blockHitResult.m_82425_())
                                .build();
                        Decals.spawn(request);

                        context.getSource().m_288197_(() -> Component.m_237113_("[VIX] Spawned independent decal #" + serial + "."), false);
                        return 1;
                    }
                    context.getSource().m_81352_(Component.m_237113_("[VIX] Look at a block face before using /vixtestdecal."));
                    return 0;
                }));
    }

    /**
     * Picks an up axis that is not parallel to the normal. Side faces, whose normal y component is
     * under 0.9 in magnitude, use world up. Faces with a vertical normal use the player's view
     * direction flattened to the horizontal plane.
     */
    private static Vec3 chooseUpAxis(Minecraft minecraft, Vec3 surfaceNormal) {
        if (Math.abs(surfaceNormal.f_82480_) < 0.9D) {
            return new Vec3(0.0D, 1.0D, 0.0D);
        }
        Vec3 viewDirection = minecraft.f_91074_.m_20252_(1.0f);
        Vec3 horizontalView = new Vec3(viewDirection.f_82479_, 0.0D, viewDirection.f_82481_);
        // If the flattened view is nearly zero (m_82556_ at or below 1e-8), +Z is used instead, so
        // the quad builder never gets a degenerate axis.
        return horizontalView.m_82556_() > 1.0e-8D
                ? horizontalView
                : new Vec3(0.0D, 0.0D, 1.0D);
    }
}
