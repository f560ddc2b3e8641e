// Stand-in for Minecraft 1.20.1's net.minecraft.client.particle.ParticleRenderType: begins and ends the batch of
// the particles of one render type.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    // PARTICLE_SHEET_TRANSLUCENT: blended quads
    ParticleRenderType f_107431_ = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textures) {
            // The textures argument goes unused in this stub; Minecraft also binds the particle
            // atlas to texture unit 0 in this step.
            RenderSystem.depthMask(true);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
        }

        @Override
        public String toString() {
            return "PARTICLE_SHEET_TRANSLUCENT";
        }
    };

    // CUSTOM: the particles draw by themselves
    ParticleRenderType f_107433_ = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder builder, TextureManager textures) {
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
        }

        @Override
        public String toString() {
            return "CUSTOM";
        }
    };

    // begin
    void m_6505_(BufferBuilder builder, TextureManager textures);

    // end
    void m_6294_(Tesselator tesselator);
}
