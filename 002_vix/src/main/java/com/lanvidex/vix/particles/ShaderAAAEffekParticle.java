/*
 * Wraps an effect emitter that loads asynchronously in a client particle, so the emitter follows
 * the particle's interpolated position and is stopped when the particle ends. The constructors
 * start the load, and its callback stores the emitter and registers any post processor that
 * withPostProcessor supplied earlier. Each tick ends the particle when its age passes the
 * lifetime, when loading takes too long, or when the emitter no longer exists. m_107274_
 * unregisters and stops the emitter. Both fields are volatile because the load callback may run on
 * a different thread from the tick.
 */
package com.lanvidex.vix.particles;

import com.lanvidex.vix.client.aaaeffect.AAAEffectPostProcessRegistry;
import com.lanvidex.vix.client.aaaeffect.AAAEffectPostProcessor;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Objects;
import java.util.Optional;

import mod.chloeprime.aaaparticles.api.client.EffectRegistry;
import mod.chloeprime.aaaparticles.api.client.effekseer.ParticleEmitter;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@OnlyIn(Dist.CLIENT)
public class ShaderAAAEffekParticle extends Particle {
    /**
     * Lifetime cap in ticks, 20 * 60 * 30 = 36000, stored in f_107225_ by both constructors.
     */
    private static final int MAX_LIFE_TIME = 20 * 60 * 30;
    /**
     * Ticks to wait for the emitter; if it is still null once age passes 100, the particle ends.
     */
    private static final int MAX_WAIT_TIME = 100;

    /**
     * Own tick counter, copied into the parent's f_107224_ on every tick the particle keeps
     * running.
     */
    private int age;
    private volatile @Nullable ParticleEmitter emitter;
    private volatile @Nullable AAAEffectPostProcessor postProcessor;

    public ShaderAAAEffekParticle(
            ClientLevel level, ResourceLocation effek,
            double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
        this.f_107219_ = false;
        this.f_107225_ = MAX_LIFE_TIME;
        loadEmitter(effek);
    }

    @Deprecated
    public ShaderAAAEffekParticle(
            ClientLevel level, ResourceLocation effek,
            double x, double y, double z, double dx, double dy, double dz,
            boolean doNotSetToOffthread) {
        super(level, x, y, z, dx, dy, dz);
        this.f_107219_ = false;
        this.f_107225_ = MAX_LIFE_TIME;
        loadEmitter(effek);
    }


    public Optional<ParticleEmitter> getEmitter() {
        return Optional.ofNullable(emitter);
    }

    public ShaderAAAEffekParticle withPostProcessor(AAAEffectPostProcessor processor) {
        this.postProcessor = Objects.requireNonNull(processor);
        if (this.f_107220_) {
            // No action required if the particle has been removed
            return this;
        }
        // Read the volatile field once, so the null check and the registry calls use the same
        // emitter.
        var currentEmitter = this.emitter;
        if (currentEmitter == null) {
            return this;
        }
        AAAEffectPostProcessRegistry.unregister(currentEmitter);
        AAAEffectPostProcessRegistry.register(currentEmitter, processor);
        return this;
    }

    @Override
    public void m_107274_() {
        // With this guard, repeated calls unregister and stop the emitter only once.
        if (!this.f_107220_) {
            super.m_107274_();
            var currentEmitter = this.emitter;
            if (currentEmitter != null) {
                AAAEffectPostProcessRegistry.unregister(currentEmitter);
                currentEmitter.stop();
            }
        }
    }

    // Only updates the emitter position; nothing is drawn here
    @Override
    public void m_5744_(@NotNull VertexConsumer vertexConsumer, @NotNull Camera camera, float partialTicks) {
        if (emitter == null || !emitter.exists()) {
            return;
        }
        // Linear interpolation between the previous and current coordinate; partialTicks 0.5 with
        // 10 and 12 gives 11.
        float x = (float) (Mth.m_14139_(partialTicks, this.f_107209_, this.f_107212_));
        float y = (float) (Mth.m_14139_(partialTicks, this.f_107210_, this.f_107213_));
        float z = (float) (Mth.m_14139_(partialTicks, this.f_107211_, this.f_107214_));
        emitter.setPosition(x, y, z);
    }

    @Override
    public void m_5989_() {
        if (this.f_107220_) {
            return;
        }
        var currentEmitter = this.emitter;
        // Checks run in order: lifetime, load timeout, then a vanished emitter; e.g. a null
        // emitter at age 101 ends the particle.
        if (this.age > this.f_107225_) {
            m_107274_();
        } else if (currentEmitter == null && this.age > MAX_WAIT_TIME) {
            m_107274_();
        } else if (currentEmitter != null && !currentEmitter.exists()) {
            m_107274_();
        } else {
            // The post-increment stores the old age in f_107224_ before the counter grows.
            super.f_107224_ = this.age++;
        }
        super.m_5989_();
    }

    @Override
    public @NotNull ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107433_;
    }

    private void loadEmitter(ResourceLocation effek) {
        // play() starts a new emitter once the definition has loaded.
        EffectRegistry.load(effek).thenAccept(definition -> {
            var currentEmitter = definition.play();
            if (this.f_107220_) {
                // The particle was removed before loading finished; stop the emitter right away
                currentEmitter.stop();
                return;
            }

            this.emitter = currentEmitter;
            // A processor set before the emitter existed made withPostProcessor return early, so
            // it is registered here.
            var currentPostProcessor = this.postProcessor;
            if (currentPostProcessor != null) {
                AAAEffectPostProcessRegistry.register(currentEmitter, currentPostProcessor);
            }
            if (this.f_107220_) {
                // The particle may have been removed while the emitter was being set up.
                AAAEffectPostProcessRegistry.unregister(currentEmitter);
                currentEmitter.stop();
            }
        });
    }
}
