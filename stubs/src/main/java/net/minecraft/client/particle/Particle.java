// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.Particle: a client-side particle with position,
// motion, colour, age and lifetime.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected double f_107209_; // xo
    protected double f_107210_; // yo
    protected double f_107211_; // zo
    protected double f_107212_; // x
    protected double f_107213_; // y
    protected double f_107214_; // z
    protected double f_107215_; // xd
    protected double f_107216_; // yd
    protected double f_107217_; // zd
    protected boolean f_107219_ = true; // hasPhysics (the stand-in's particles pass through blocks either way)
    protected boolean f_107220_; // removed
    protected final RandomSource f_107223_ = RandomSource.m_216327_(); // random
    protected int f_107224_; // age
    protected int f_107225_; // lifetime
    protected float f_107226_; // gravity
    protected float f_107227_ = 1.0F; // rCol
    protected float f_107228_ = 1.0F; // gCol
    protected float f_107229_ = 1.0F; // bCol
    protected float f_107230_ = 1.0F; // alpha
    protected float f_172258_ = 0.98F; // friction

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.f_107209_ = this.f_107212_ = x;
        this.f_107210_ = this.f_107213_ = y;
        this.f_107211_ = this.f_107214_ = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        // Motion is set as given; Minecraft's constructor first adds a random spread.
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    // tick: age out at the lifetime, otherwise fall by gravity, move and slow down by friction
    public void m_5989_() {
        f_107209_ = f_107212_;
        f_107210_ = f_107213_;
        f_107211_ = f_107214_;
        if (f_107224_++ >= f_107225_) {
            m_107274_();
            return;
        }
        f_107216_ -= 0.04D * f_107226_;
        f_107212_ += f_107215_;
        f_107213_ += f_107216_;
        f_107214_ += f_107217_;
        // No ground check; Minecraft also scales horizontal motion by 0.7 on the ground.
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    // render
    public abstract void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks);

    // getRenderType
    public abstract ParticleRenderType m_7556_();

    // remove
    public void m_107274_() {
        f_107220_ = true;
    }
}
