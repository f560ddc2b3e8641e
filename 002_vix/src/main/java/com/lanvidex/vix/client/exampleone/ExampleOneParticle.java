/*
 * Defines a small camera-facing dot particle and two helpers that scatter it around a centre
 * point. Each particle gets a random f_107225_ budget, starting f_107224_ and pulse phase when
 * constructed. On every update it recomputes its alpha from a sine pulse faded by progress. On
 * render it writes one textured, full-bright quad at its interpolated position. Drawing goes
 * through a custom render type that reuses the f_107431_ batch setup but binds the dot texture.
 */
package com.lanvidex.vix.client.exampleone;

import com.lanvidex.vix.util.OjangUtils;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ExampleOneParticle extends Particle {

    /** 圆点贴图：UV 0~1 采样整张圆点，而不是整张粒子图集 */
    private static final ResourceLocation DOT_TEXTURE = OjangUtils.newRL("vix:textures/particle/example_one_dot.png");

    /** 半透明粒子批次，只把贴图换成圆点 */
    private static final ParticleRenderType DOT_SHEET = new ParticleRenderType() {
        // Delegates batch setup to f_107431_ and only then binds DOT_TEXTURE to slot 0, so the dot
        // texture is the last one set before drawing.
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            ParticleRenderType.f_107431_.m_6505_(builder, textureManager);
            RenderSystem.setShaderTexture(0, DOT_TEXTURE);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            ParticleRenderType.f_107431_.m_6294_(tesselator);
        }

        @Override
        public String toString() {
            return "vix:example_one_dot";
        }
    };

    /**
     * The alpha given at spawn; the pulse and fade in m_5989_ only scale it down from here.
     */
    private final float baseAlpha;

    /**
     * A random phase in [0, 2π), so particles spawned together do not pulse in step.
     */
    private final float pulseOffset;

    public ExampleOneParticle(ClientLevel level,
                              double x, double y, double z,
                              float r, float g, float b, float alpha) {
        super(level, x, y, z);
        this.baseAlpha = alpha;
        this.f_107227_ = r;
        this.f_107228_ = g;
        this.f_107229_ = b;

        // 10 plus a random int below 10 gives 10 to 19. The next line starts f_107224_ at a random
        // value below that, so a particle may begin partway through its lifeProgress.
        this.f_107225_ = 10 + this.f_107223_.m_188503_(10);
        this.f_107224_ = this.f_107223_.m_188503_(this.f_107225_);

        this.f_107226_ = 0.0f;
        this.f_107217_ = 0.0;
        this.f_107216_ = 0.0;
        this.f_107215_ = 0.0;

        this.pulseOffset = this.f_107223_.m_188501_() * (float)Math.PI * 2f;

        // The fourth colour component starts at 0, so the particle draws nothing until its first
        // update computes a value.
        this.f_107230_ = 0.0f;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        float lifeProgress = (float)this.f_107224_ / (float)this.f_107225_;
        // pulse stays in [0, 1] and runs 1.5 sine cycles as lifeProgress goes from 0 to 1. Scaling
        // by (1 - lifeProgress) fades the alpha out toward the end. For example, with baseAlpha
        // 0.4, lifeProgress 0.5 and pulseOffset 0, sin(1.5π) = -1, so pulse is 0 and alpha is 0;
        // with lifeProgress 0, pulse is 0.5 and alpha is 0.2.
        float pulse = (float)Math.sin(lifeProgress * (float)Math.PI * 3.0f + this.pulseOffset) * 0.5f + 0.5f;
        this.f_107230_ = this.baseAlpha * pulse * (1.0f - lifeProgress);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
        // Particles with alpha at or below 0.01 emit no vertices at all.
        if (this.f_107230_ <= 0.01f) return;

        Vec3 camPos = camera.m_90583_();
        // Each axis is blended by partialTicks between two stored coordinates, then made relative
        // to the camera position.
        float px  = (float)(Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_) - camPos.m_7096_());
        float py  = (float)(Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_) - camPos.m_7098_());
        float pz  = (float)(Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_) - camPos.m_7094_());

        // A fixed square with 0.15 sides, so hw and hh are both 0.075.
        float size = 0.15f;
        float hw = size * 0.5f, hh = size * 0.5f;

        int light = 0xF000F0;   // full bright / emissive

        // Rotating the flat corners by the camera's rotation keeps the quad facing the viewer.
        Quaternionf camRot = camera.m_253121_();

        Vector3f[] corners = new Vector3f[]{
                new Vector3f(-hw, -hh, 0), new Vector3f(+hw, -hh, 0),
                new Vector3f(+hw, +hh, 0), new Vector3f(-hw, +hh, 0)
        };
        // UV pairs in the same order as corners. v is 1 at the two lower corners and 0 at the two
        // upper ones, so the top of the image lands at the top of the quad.
        float[] uvs = {
                0, 1,  1, 1,  1, 0,  0, 0
        };

        for (int i = 0; i < 4; ++i) {
            // The corners are created fresh on every call, so rotating and offsetting them in
            // place carries nothing over between frames.
            Vector3f c = corners[i];
            c.rotate(camRot);
            c.add(px, py, pz);

            int ui = i * 2;
            buffer.m_5483_(c.x(), c.y(), c.z())
                    .m_7421_(uvs[ui], uvs[ui + 1])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_)
                    .m_85969_(light)
                    .m_5752_();
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return DOT_SHEET;
    }

    // ====== 粒子环生成 ======
    public static void spawnRing(ClientLevel level, Vec3 center, float radius, int count) {
        // Despite the name, points land on a sphere shell. theta is spread evenly by index with up
        // to ±0.25 rad of noise. phi = acos(2u - 1) makes dz uniform between -radius and radius.
        // jitter scales the radius by 0.9 to 1.1. A count of 0 spawns nothing, and count 4 gives
        // base theta values of 0, π/2, π and 3π/2.
        for (int i = 0; i < count; ++i) {
            float theta = (float)(2.0 * Math.PI * i / count + (Math.random() - 0.5) * 0.5);
            float phi   = (float)Math.acos(2.0 * Math.random() - 1.0);

            double dx = radius * Math.sin(phi) * Math.cos(theta);
            double dy = radius * Math.sin(phi) * Math.sin(theta);
            double dz = radius * Math.cos(phi);

            double jitter = 1.0 + (Math.random() - 0.5) * 0.2;

            float dist = (float)Math.random();
            // One random dist drives all three channels together, from (0.5, 0.7, 0.8) up to
            // nearly (1, 1, 1). Alpha is drawn separately and ranges from 0.15 to 0.5.
            float r = 0.5f + dist * 0.5f;
            float g = 0.7f + dist * 0.3f;
            float b = 0.8f + dist * 0.2f;
            float a = 0.15f + (float)Math.random() * 0.35f;

            Minecraft.m_91087_().f_91061_.m_107344_(new ExampleOneParticle(
                    level,
                    center.f_82479_ + dx * jitter,
                    center.f_82480_ + dy * jitter,
                    center.f_82481_ + dz * jitter,
                    r, g, b, a));
        }
    }

    /**
     * Places count particles evenly on a circle in the x–z plane, at center y plus yOffset with up
     * to 0.15 of vertical noise, a fixed tint and alpha from 0.2 to 0.5. For example, count 2 puts
     * them at angles 0 and π.
     */
    public static void spawnHorizontalRing(ClientLevel level, Vec3 center, float radius, int count, float yOffset) {
        for (int i = 0; i < count; ++i) {
            float angle = (float)(2.0 * Math.PI * i / count);
            double px = center.f_82479_ + Math.cos(angle) * radius;
            double py = center.f_82480_ + yOffset + (Math.random() - 0.5) * 0.3;
            double pz = center.f_82481_ + Math.sin(angle) * radius;
            float a = 0.2f + (float)Math.random() * 0.3f;

            Minecraft.m_91087_().f_91061_.m_107344_(new ExampleOneParticle(
                    level, px, py, pz, 0.53f, 0.81f, 0.92f, a));
        }
    }
}
